/*
 * Sends app usage events to Flurry, and sends purchase-related events to Parse as well.
 * onActivityStart opens a Flurry session and records an app open with Parse; onActivityStop ends
 * the Flurry session, so the two are called in pairs around an activity's life. Each log method
 * builds a fresh parameter map and passes it through logEvent to Flurry. The restore, buy-clicked,
 * buy-success and buy-fail events also post the same map with
 * ParseAnalytics.trackEventInBackground. Every public method checks GATHER_ANALYTICS first.
 */
package lv.synelor.pf.util.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.flurry.android.FlurryAgent;
import com.parse.ParseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lv.synelor.pf.R;

public final class AnalyticsAdapter
{

	/**
	 * Compile-time constant; setting it to false turns every public method into a no-op.
	 */
	public static final boolean GATHER_ANALYTICS = true;

	/**
	 * Maps the MASK_ACTION_* codes to the strings sent as the "action" parameter. The constants
	 * below can be used here before their declaration because they are compile-time constants and
	 * get inlined.
	 */
	private static final SparseArray<String> MASK_ACTIONS_RESOLVER = new SparseArray<String>()
	{

		{
			put(MASK_ACTION_COPY, "copy");
			put(MASK_ACTION_REMOVE, "remove");
			put(MASK_ACTION_SEND_TO_BACK, "sendtoback");
			put(MASK_ACTION_FLIP, "flip");
		}
	};

	/**
	 * These codes are the keys of MASK_ACTIONS_RESOLVER; a new action needs an entry there too.
	 */
	public static final int MASK_ACTION_COPY = 0;

	public static final int MASK_ACTION_REMOVE = 1;

	public static final int MASK_ACTION_FLIP = 2;

	public static final int MASK_ACTION_SEND_TO_BACK = 3;

	public static final void onActivityStart(Activity context)
	{

		if (GATHER_ANALYTICS) {

			// Turns off Flurry's own reporting of uncaught exceptions.
			FlurryAgent.setCaptureUncaughtExceptions(false);
			// 40 seconds is 40000 ms; a session restarted within that gap after an end continues
			// the same Flurry session.
			FlurryAgent.setContinueSessionMillis(TimeUnit.SECONDS.toMillis(40));
			// The Flurry session uses the application context, with the app id read from string
			// resources.
			FlurryAgent.onStartSession(context.getApplicationContext(), context.getString(R.string.flurry_app_id));

			// Parse records an app open for each activity start, using the intent that launched
			// the activity.
			ParseAnalytics.trackAppOpened(context.getIntent());
		}
	}

	/**
	 * Ends the Flurry session opened by onActivityStart; a start without a matching stop leaves
	 * that session open.
	 */
	public static final void onActivityStop(Context context)
	{

		if (GATHER_ANALYTICS) {

			FlurryAgent.onEndSession(context);
		}
	}

	/**
	 * Events without details still pass an empty map to Flurry.
	 */
	public static final void logPickGallery()
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			logEvent("PhotoLibraryTouch", parameters);
		}
	}

	public static final void logPickCamera()
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			logEvent("CameraTouch", parameters);
		}
	}

	public static final void logEffectPackOpen(String name)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("section", name);
			logEvent("EffectPackOpen", parameters);
		}
	}

	/**
	 * Purchase events go to both Flurry and Parse with the same map, so both report the same
	 * "section".
	 */
	public static final void logEffectPackPurchaseRestored(String name)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("section", name);
			logEvent("EffectPackPurchaseRestored", parameters);
			ParseAnalytics.trackEventInBackground("EffectPackPurchaseRestored", parameters);
		}
	}

	public static final void logEffectPackBuyClicked(String name)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("section", name);
			logEvent("EffectPackBuyClicked", parameters);
			ParseAnalytics.trackEventInBackground("EffectPackBuyClicked", parameters);
		}
	}

	public static final void logEffectPackBuySuccess(String name)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("section", name);
			logEvent("EffectPackBuySuccess", parameters);
			ParseAnalytics.trackEventInBackground("EffectPackBuySuccess", parameters);
		}
	}

	public static final void logEffectPackBuyFail(String name)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("section", name);
			logEvent("EffectPackBuyFail", parameters);
			ParseAnalytics.trackEventInBackground("EffectPackBuyFail", parameters);
		}
	}

	public static final void logMaskPackOpen(String maskPackName)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("section", maskPackName);
			logEvent("MasksPackOpen", parameters);
		}
	}

	public static final void logMaskPackPurchaseRestored(String maskPackName)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("section", maskPackName);
			logEvent("MasksPackPurchaseRestored", parameters);
			ParseAnalytics.trackEventInBackground("MasksPackPurchaseRestored", parameters);
		}
	}

	public static final void logMaskPackBuyClicked(String maskPackName)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("section", maskPackName);
			logEvent("MaskPackBuyClicked", parameters);
			ParseAnalytics.trackEventInBackground("MaskPackBuyClicked", parameters);
		}
	}

	public static final void logMaskPackBuySuccess(String maskPackName)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("section", maskPackName);
			logEvent("MaskPackBuySuccess", parameters);
			ParseAnalytics.trackEventInBackground("MaskPackBuySuccess", parameters);
		}
	}

	public static final void logMaskPackBuyFail(String maskPackName)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("section", maskPackName);
			logEvent("MaskPackBuyFail", parameters);
			ParseAnalytics.trackEventInBackground("MaskPackBuyFail", parameters);
		}
	}

	/**
	 * The index is sent as a decimal string, e.g. 7 becomes "7" under "num".
	 */
	public static final void logMaskSelected(String maskPackName, int maskIndex)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("section", maskPackName);
			parameters.put("num", String.valueOf(maskIndex));
			logEvent("MaskSelected", parameters);
		}
	}

	public static final void logMaskAction(int action)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			// Code 3 sends "sendtoback". An unknown code makes SparseArray.get return null, so the
			// map holds a null "action" value.
			parameters.put("action", MASK_ACTIONS_RESOLVER.get(action));
			logEvent("EditToolbarTouch", parameters);
		}
	}

	public static final void logFilterSelected(int filterIndex)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("num", String.valueOf(filterIndex));
			logEvent("FilterKey", parameters);
		}
	}

	public static final void logEffectSelected(int effectIndex)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("num", String.valueOf(effectIndex));
			logEvent("EffectKey", parameters);
		}
	}

	public static final void logFrameSelected(int frameIndex)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("num", String.valueOf(frameIndex));
			logEvent("FrameKey", parameters);
		}
	}

	public static final void logSaveToDevice()
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			logEvent("SaveToLibrary", parameters);
		}
	}

	public static final void logStartShare(String where)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			// String.valueOf turns a null network into the text "null" rather than a null value.
			parameters.put("network", String.valueOf(where));
			logEvent("StatsStartShareSocialKey", parameters);
		}
	}

	public static final void logSuccessShare(String where)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("network", String.valueOf(where));
			logEvent("StatsFinishShareSocialKey", parameters);
		}
	}

	public static final void logPackAdRequested()
	{

		if (GATHER_ANALYTICS) {

			final Map<String, String> parameters = new HashMap<String, String>();
			logEvent("PackAdRequested", parameters);
		}
	}

	public static final void logRegularAdRequested()
	{

		if (GATHER_ANALYTICS) {

			final Map<String, String> parameters = new HashMap<String, String>();
			logEvent("RegularAdRequested", parameters);
		}
	}

	public static final void logVideoAdServed(String provider)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			// Unlike the share events, provider is stored as passed, so null stays null.
			parameters.put("provider", provider);
			logEvent("VideoAdServed", parameters);
		}
	}

	public static final void logRegularAdServed(String provider)
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("provider", provider);
			logEvent("RegularAdServed", parameters);
		}
	}

	public static final void logNoAdServed()
	{

		if (GATHER_ANALYTICS) {

			Map<String, String> parameters = new HashMap<String, String>();
			logEvent("NoAdServed", parameters);
		}
	}

	/**
	 * Sends to Flurry only; callers wanting Parse as well call trackEventInBackground themselves,
	 * as the purchase methods do.
	 */
	public static final void logEvent(String eventId, Map<String, String> parameters)
	{

		if (GATHER_ANALYTICS) {

			FlurryAgent.logEvent(eventId, parameters);
		}
	}
}
