/*
 * Base for background image jobs. run() calls the subclass's loadImage and, unless cancel() was
 * called meanwhile, reports a bitmap through onImageLoaded or a null result through
 * onImageLoadFailed. The Future returned by submit is handed back through setExecutorFuture, so
 * cancel() can also interrupt the running task.
 */
package lv.synelor.pf.ui.shared.view.asyncimageview;

import android.graphics.Bitmap;

import java.util.concurrent.Future;

/**
 * Adaptable to {@link java.util.concurrent.ExecutorService} class.
 * 
 */
public abstract class ImageLoader implements Runnable {

	private ImageLoaderListener mImageLoaderListener;
	/**
	 * volatile because cancel() is called on one thread while run() reads the flag on a worker.
	 */
	private volatile boolean mCanceled;
	private Future<?> mExecutorFuture;

	public interface ImageLoaderListener {

		void onImageLoaded(Bitmap bitmap);

		void onImageLoadFailed();

	}

	@Override
	public final void run() {
		Bitmap result = loadImage();
		// The flag is checked after loadImage returns, so a cancelled load may still finish, but
		// its result is dropped.
		if (!mCanceled) {
			if (mImageLoaderListener != null) {
				if (result == null) {
					mImageLoaderListener.onImageLoadFailed();
				} else {
					mImageLoaderListener.onImageLoaded(result);
				}
			}
		}
	}

	protected abstract Bitmap loadImage();

	public final void cancel() {
		mCanceled = true;
		if (mExecutorFuture != null) {
			// true interrupts the task if it is running; before setExecutorFuture is called, only
			// the flag is set.
			mExecutorFuture.cancel(true);
		}
	}

	public void setExecutorFuture(Future<?> executorFuture) {
		mExecutorFuture = executorFuture;
	}

	public void setImageLoaderListener(ImageLoaderListener imageLoaderListener) {
		this.mImageLoaderListener = imageLoaderListener;
	}
}
