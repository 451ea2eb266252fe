package lv.synelor.tools.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class DeviceUtil {

	/**
	 * Check if current os is above or equals minSDK
	 * 
	 * @param minSDK
	 * @return
	 */
	public static final boolean isMinSDK(int minSDK) {
		// Inclusive: passing the running API level returns true.
		return Build.VERSION.SDK_INT >= minSDK;
	}

	/**
	 * Fetch MemoryInfo object
	 * 
	 * @param context
	 * @return
	 */
	public static final ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Each call builds a fresh MemoryInfo snapshot, so values do not update afterwards.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		return mi;
	}

	/**
	 * Fetch memory class in bytes
	 * 
	 * @param context
	 * @return
	 */
	public static final int getMemoryClassBytes(Context context) {
		// Converts MB to bytes, e.g. 64 -> 67,108,864. The result fits in an int only for memory
		// classes below 2048 MB.
		return getMemoryClass(context) * 1024 * 1024;
	}

	/**
	 * Fetch memory class in MB
	 * 
	 * @param context
	 * @return
	 */
	public static final int getMemoryClass(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getMemoryClass();

	}
}
