package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit, which can't be had here: started through Fabric, it reports
 * nothing.
 */
public class Crashlytics {
}
