#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes) and makes R and the resources APK with aapt.
set -e
mkdir -p target/classes && cd target/aars
res=()
for f in *.aar; do
  d=${f%.aar}; mkdir -p "$d"; (cd "$d" && unzip -q -o "../$f")
  [ -f "$d/classes.jar" ] && (cd ../classes && unzip -q -o "../aars/$d/classes.jar")
  [ -d "$d/res" ] && res+=(-S "target/aars/$d/res")
done
cd ../..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.recyclerview:android.support.compat:android.support.coreui:android.support.fragment:lv.synelor.vkontakte \
  -F target/resources.ap_
