package lv.synelor.tools.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts what has been read so a saved position can be returned to, as long as no more than the
 * read limit was read after saving it.
 */
public class MarkableInputStream extends InputStream {

	private final InputStream mIn;
	private long mPosition;
	private long mSavedPosition = -1;

	public MarkableInputStream(InputStream in) {
		mIn = in.markSupported() ? in : new BufferedInputStream(in);
	}

	public long savePosition(int readLimit) {
		mIn.mark(readLimit);
		mSavedPosition = mPosition;
		return mPosition;
	}

	public void reset(long token) throws IOException {
		if (token != mSavedPosition) {
			throw new IOException("Position " + token + " was not saved");
		}
		mIn.reset();
		mPosition = token;
	}

	@Override
	public int read() throws IOException {
		int b = mIn.read();
		if (b != -1) {
			mPosition++;
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int n = mIn.read(buffer, offset, count);
		if (n > 0) {
			mPosition += n;
		}
		return n;
	}

	@Override
	public long skip(long count) throws IOException {
		long n = mIn.skip(count);
		mPosition += n;
		return n;
	}

	@Override
	public int available() throws IOException {
		return mIn.available();
	}

	@Override
	public void close() throws IOException {
		mIn.close();
	}
}
