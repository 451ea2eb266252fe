/*
 * Fetches the remote mask-pack store and broadcasts it, with a six-hour file cache in front of the
 * network call. A SharedPreferences timestamp decides whether the cache is fresh; if it is, the
 * serialized list is read from a file in the app cache directory. When the cache is stale, missing
 * or unreadable, the Parse cloud function getStore is called with the device language and a fixed
 * version tag. Its maskpacks and translations go to StoreParser, and the parsed list is written
 * back to the cache. Either way one local broadcast follows, echoing the request extras.
 */
package lv.synelor.pf.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.parse.ParseCloud;
import com.parse.ParseObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.util.decoration.StoreParser;
import lv.synelor.tools.util.IOUtil;

public class GetRemoteMasksHandler extends IntentHandler {

    public static final String RESULT_ACTION_SUCCESS =
            "lv.synelor.pf.handler.remote.packs.get.success";

    public static final String RESULT_ACTION_FAILED =
            "lv.synelor.pf.handler.remote.packs.get.failed";

    public static final String KEY_REQUEST =
            "lv.synelor.pf.handler.remote.packs.get.request";

    public static final String KEY_MASK_PACKS =
            "lv.synelor.pf.handler.remote.packs.get.maskpacks";

    private static final String KEY_CACHED =
            "packs_cached";

    private static final long CACHE_TIMEOUT =
            TimeUnit.HOURS.toMillis(6);

    private static final String LOGTAG =
            GetRemoteMasksHandler.class.getSimpleName();

    private static final String VERSION =
            "ANDROID_20";

    public GetRemoteMasksHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(Intent intent) {
        Intent result = new Intent();
        Bundle data = new Bundle();
        ArrayList<MaskPack> packs = null;
        try {
            //check package cache
            if(hasCachedPacks()) {
                packs = getCachedPacks();
            }
            if(packs == null) {
                //get store
                Map<String, Object> params = new HashMap<>();
                // Only the language part of the default locale is sent, lowercased, for example
                // "en" on an English-US device.
                params.put("lang", Locale.getDefault().getLanguage().toLowerCase());
                params.put("version", VERSION);
                Map<String, Object> smap = ParseCloud.callFunction("getStore", params);
                // If either value is not a List, the cast throws and the catch sends the failed
                // action.
                List<Map<String, Object>> smpacks = (List<Map<String, Object>>)smap.get("maskpacks");
                List<ParseObject> stranslations = (List<ParseObject>)smap.get("translations");
                //parse store
                packs = StoreParser.parseMaskPacks(smpacks, stranslations);
                // Caching errors are handled inside cachePacks, so a failed write still lets this
                // fetch report success.
                cachePacks(packs);
            }
            //compose result
            result.setAction(RESULT_ACTION_SUCCESS);
            Contract.setMaskPacks(data, packs);
        } catch (Exception exc) {
            Log.e(LOGTAG, "Unable to get store", exc);
            //compose result
            result.setAction(RESULT_ACTION_FAILED);
        }

        //return request data in all cases
        Contract.setRequest(data, intent.getExtras());
        result.putExtras(data);
        sendLocalBroadcast(result);
    }

    private void cachePacks(ArrayList<MaskPack> packs) {
        ObjectOutputStream out = null;
        try {
            File cache = getContext().getCacheDir();
            File file = new File(cache, "packs");
            if (!file.exists()) {
                file.createNewFile();
            }

            // Serializing the ArrayList serializes each MaskPack, so MaskPack and everything it
            // holds must be Serializable, or this throws and the error is only logged.
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(packs);
            out.flush();
            out.close();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The timestamp is stored only after the file has been written and closed, so a failed
            // write never marks the cache fresh; commit() writes synchronously on the calling
            // thread.
            prefs.edit().putLong(KEY_CACHED, System.currentTimeMillis()).commit();
        } catch (Exception exc) {
            Log.e(LOGTAG, "Unable to cache store", exc);
        } finally {
            IOUtil.closeSilently(out);
        }
    }

    private boolean hasCachedPacks() {
        //check if cache exists
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (prefs.contains(KEY_CACHED)) {
            long when = prefs.getLong(KEY_CACHED, 0);
            // Fresh means strictly less than six hours: with a timestamp stored at 10:00, a call
            // at 15:59 reads the cache and one at 16:00 fetches again.
            if ((System.currentTimeMillis() - when) < CACHE_TIMEOUT) {
                return true;
            }
        }
        return false;
    }

    private ArrayList<MaskPack> getCachedPacks() {
        ArrayList<MaskPack> result = null;
        ObjectInputStream in = null;
        try {
            File cache = getContext().getCacheDir();
            File file = new File(cache, "packs");
            in = new ObjectInputStream(new FileInputStream(file));
            Object obj = in.readObject();
            in.close();
            // The file holds whatever cachePacks last wrote, and a missing file or a failed read
            // leaves result null.
            result = (ArrayList<MaskPack>) obj;
        } catch (Exception exc) {
            Log.e(LOGTAG, "Unable to load cached store", exc);
        } finally {
            IOUtil.closeSilently(in);
        }
        return result;
    }

    public static final class Contract {

        public static void setRequest(Bundle dest, Bundle request) {
            dest.putBundle(KEY_REQUEST, request);
        }

        public static void setMaskPacks(Bundle dest, ArrayList<MaskPack> packs) {
            dest.putParcelableArrayList(KEY_MASK_PACKS, packs);
        }

        public static ArrayList<MaskPack> getMaskPacks(Bundle dest) {
            return dest.getParcelableArrayList(KEY_MASK_PACKS);
        }

        public static Bundle getRequest(Bundle dest) {
            return dest == null ? null : dest.getBundle(KEY_REQUEST);
        }

    }
}
