/*
 * Sets up the process once per start: crash reporting, Parse, a reminder alarm, the decoration
 * manager and bitmap cache, then the shared service objects that screens reach through App.get.
 * Each start also adds one to a launch counter kept in the default SharedPreferences.
 * Parse.initialize runs before ParseManager is built because that manager talks to Parse from its
 * constructor.
 */
package lv.synelor.pf.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.parse.Parse;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import lv.synelor.pf.R;
import lv.synelor.pf.ad.Ads;
import lv.synelor.pf.util.decoration.DecorationManager;
import lv.synelor.pf.util.graphics.cache.BitmapLruDoubleCache;
import lv.synelor.tools.util.Logger;

@SuppressLint("NewApi")
public class App extends MultiDexApplication {

	private static final String KEY_LAUNCHES_COUNT = "launches.count";

	private ParseManager mParseManager;

	private DecorationsCache mDecorationsCache;

	private Picasso mPicasso;

	private Ads mAds;

	/**
	 * Casts the application context, so this works only while App is the process's Application
	 * class; otherwise the cast throws ClassCastException.
	 */
	public static final App get(Context context) {
		return (App) context.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		/* Install Multi Dex. */
		MultiDex.install(this);

		/* Initialize Crashlytics. */
		Fabric.with(this, new Crashlytics());

		/* Initialize Logging. */
		Logger.LOGGING = false;

		/* Initialize Parse. */
		Parse.initialize(this, getString(R.string.parse_app_id), getString(R.string.parse_client_key));

		/* Schedule local reminder receiver. */
		LocalReminderBroadcastReceiver.scheduleReminder(this);

		/* Initialize decoration manager. */
		try {
			// Both calls share one try, so if the decoration manager fails the bitmap cache is
			// never created; the error is only logged and onCreate carries on.
			DecorationManager.createInstance(this);

			/* Create bitmap cache. */
			BitmapLruDoubleCache.createSharedCache(this);
		}
		catch (Exception ex) {
			Log.e("Application", "Error init decoration manager", ex);
		}

		/* Create singletons. */
		mPicasso = Picasso.with(this);
		mParseManager = new ParseManager(this);
		// Building these starts work at once: DecorationsCache registers receivers and sends its
		// pack requests, and ParseManager starts its background thread and config fetch.
		mDecorationsCache = new DecorationsCache(this);
		mAds = new Ads(this);

		/* Count number of launches. */
		updateLaunchesCount();
	}

	private void updateLaunchesCount() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		int count = sp.getInt(KEY_LAUNCHES_COUNT, 0);
		// commit writes synchronously, so getLaunchesCount sees the new value right away; on a
		// fresh install the missing key reads as 0 and 1 is written.
		sp.edit().putInt(KEY_LAUNCHES_COUNT, count + 1).commit();
	}

	public int getLaunchesCount() {
		return PreferenceManager.getDefaultSharedPreferences(this).getInt(KEY_LAUNCHES_COUNT, 0);
	}

	public ParseManager getParseManager() {
		return mParseManager;
	}

	public DecorationsCache getDecorationsCache() {
		return mDecorationsCache;
	}

	public Picasso getPicasso() {
		return mPicasso;
	}

	public Ads getAds() {
		return mAds;
	}

}
