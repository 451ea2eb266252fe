package lv.synelor.tools.util;

import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtil {

	/**
	 * Closes the stream if there is one; a failure to close is ignored.
	 */
	public static void closeSilently(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static void closePFDSilently(ParcelFileDescriptor pfd) {
		closeSilently(pfd);
	}
}
