package lv.synelor.tools.ui.util;

import android.os.Handler;
import android.os.Looper;

public final class UIThreadUtil {

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Runs at once when called on the main thread, otherwise posts to it.
	 */
	public static void executeOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			sMainHandler.post(runnable);
		}
	}

	/**
	 * Always posts, so the runnable runs on a later pass of the main loop even from the main thread.
	 */
	public static void queueOnMain(Runnable runnable, long delayMillis) {
		sMainHandler.postDelayed(runnable, delayMillis);
	}
}
