/*
 * Loads the MarkerFelt font from the assets once and keeps it in a static instance, so later
 * callers reuse the same Typeface.
 */
package lv.synelor.pf.util;

import android.content.Context;
import android.graphics.Typeface;

public class FunTypefaceProvider
{

	private static FunTypefaceProvider sInstance;

	private final Typeface mFunTypeface;

	public static final FunTypefaceProvider getInstance(Context context)
	{

		// Only the first call's context is used to load the font; contexts passed later are
		// ignored.
		if (null == sInstance) {
			sInstance = new FunTypefaceProvider(context);
		}

		return sInstance;
	}

	private FunTypefaceProvider(Context context)
	{

		mFunTypeface = Typeface.createFromAsset(context.getAssets(), "font/MarkerFelt.ttf");
	}

	public final Typeface getFunTypeface()
	{

		return mFunTypeface;
	}

}
