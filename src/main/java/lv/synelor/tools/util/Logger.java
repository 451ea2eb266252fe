package lv.synelor.tools.util;

import android.util.Log;

/**
 * Custom logging class made especially for Debug and Release separation.
 * <p/>
 * You can keep all your logging out of the production versions of the application
 */
public final class Logger {

	/**
	 * All logging calls will mute / unleash if this flag is toggled
	 */
	public static boolean LOGGING = true;

	/**
	 * Private constructor to prevent instantiation
	 */
	private Logger() {
	}

	/**
	 * Send a verbose log message.
	 *
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *            the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void v(String tag, String msg) {
		// The flag is read on every call, so toggling it at runtime takes effect at once. The
		// caller still builds the message string even when logging is muted.
		if (LOGGING) {
			Log.v(tag, msg);
		}
	}

	/**
	 * Send a verbose log message and log the exception.
	 *
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *            the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr  An exception to log
	 */
	public static void v(String tag, String msg, Throwable tr) {
		if (LOGGING) {
			Log.v(tag, msg, tr);
		}
	}

	/**
	 * Send a debug log message.
	 *
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *            the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void d(String tag, String msg) {
		if (LOGGING) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Send a debug log message and log the exception.
	 *
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *            the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr  An exception to log
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if (LOGGING) {
			Log.d(tag, msg, tr);
		}
	}

	/**
	 * Send an info log message.
	 *
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *            the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void i(String tag, String msg) {
		if (LOGGING) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Send an info log message and log the exception.
	 *
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *            the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr  An exception to log
	 */
	public static void i(String tag, String msg, Throwable tr) {
		if (LOGGING) {
			Log.i(tag, msg, tr);
		}
	}

	/**
	 * Send a warning log message.
	 *
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *            the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void w(String tag, String msg) {
		if (LOGGING) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Send a warning log message and log the exception.
	 *
	 * @param msg The message you would like logged.
	 * @param tr  An exception to log
	 */
	public static void w(String tag, String msg, Throwable tr) {
		if (LOGGING) {
			Log.w(tag, msg, tr);
		}
	}

	/**
	 * Log the exception as a warning.
	 *
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *            the class or activity where the log call occurs.
	 * @param tr  An exception to log
	 */
	public static void w(String tag, Throwable tr) {
		if (LOGGING) {
			Log.w(tag, tr);
		}
	}

	/**
	 * Send an error log message.
	 *
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *            the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void e(String tag, String msg) {
		if (LOGGING) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Send an error log message and log the exception.
	 *
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *            the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr  An exception to log
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (LOGGING) {
			Log.e(tag, msg, tr);
		}
	}

	/**
	 * Logs at error level with a "WTF *** " tag prefix rather than through Log.wtf, so the
	 * platform's wtf handling is never triggered. Like every other method here, it is muted when
	 * LOGGING is false.
	 */
	public static void wtf(String tag, String msg) {
		if (LOGGING) {
			Log.e("WTF *** " + tag, msg);
		}
	}

	/**
	 * Same as above, with the throwable's trace attached.
	 */
	public static void wtf(String tag, String msg, Throwable tr) {
		if (LOGGING) {
			Log.e("WTF *** " + tag, msg, tr);
		}
	}

	/**
	 * Helper function for quick log tag generation
	 */
	public static final String makeLogTag(Class<?> clazz) {
		// The simple name drops the package and any enclosing class, so two nested classes with
		// the same name share a tag.
		return clazz.getSimpleName();
	}
}
