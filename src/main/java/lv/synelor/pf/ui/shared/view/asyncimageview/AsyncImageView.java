/*
 * Image view that fills itself from a memory lookup or, when that misses, from an ImageLoader run
 * on the executor given by setExecutorService. Subclasses supply the source through three hooks:
 * tryGetFromMemory for an immediate hit, getImageLoader for the background job, and
 * isCurrentImageLoaderValid to say whether the current loader still matches what should be shown.
 * A load check runs on every layout, and loading is cancelled on detach. Results from the worker
 * thread are posted to the UI thread before setImageBitmap.
 */
package lv.synelor.pf.ui.shared.view.asyncimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Asynchronously loads images from specified image loader.
 * 
 */
public abstract class AsyncImageView extends ImageView implements
		ImageLoader.ImageLoaderListener {

	/**
	 * Must be set before a layout that misses memory, because submit is called on it without a
	 * null check.
	 */
	private ExecutorService mExecutorService;

	/**
	 * The current loader; null means none, so the next layout starts a new lookup.
	 */
	private ImageLoader mImageLoader;

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context) {
		super(context);
	}

	protected void loadImageIfNecessary(boolean postToRedraw) {
		int width = getWidth();
		int height = getHeight();

		// Skipped only when both sides are 0, as before the first layout; a single zero side still
		// loads.
		if (width == 0 && height == 0) {
			return;
		}

		if (mImageLoader == null
				|| !isCurrentImageLoaderValid(mImageLoader)) {

			// The old loader is cancelled so its late result is not delivered; ImageLoader.run
			// checks the cancel flag before calling back.
			cancelLoading();

			Bitmap bitmap = tryGetFromMemory();

			if (bitmap != null) {
				// onLayout passes true, so the bitmap is posted rather than set during layout.
				if (postToRedraw) {
					postImageBitmap(bitmap);
				} else {
					setImageBitmap(bitmap);
				}
			} else {
				
				// Clears the previous picture so a stale image is not shown while the new one
				// loads.
				setImageBitmap(null);

				mImageLoader = getImageLoader();
				if (mImageLoader != null) {
					// The listener is attached before submit, so even a very fast load has someone
					// to report to.
					mImageLoader.setImageLoaderListener(this);
					Future<?> future = mExecutorService.submit(mImageLoader);
					mImageLoader.setExecutorFuture(future);
				}
			}
		}
	}

	@Override
	public void onImageLoaded(Bitmap bitmap) {

		// Called on the executor thread, so the bitmap is handed to the UI thread through post.
		postImageBitmap(bitmap);
		
	}

	private void postImageBitmap(final Bitmap bitmap) {
		post(new Runnable() {
			@Override
			public void run() {
				setImageBitmap(bitmap);
			}
		});
	}

	/**
	 * On failure the image cleared before loading stays empty.
	 */
	@Override
	public void onImageLoadFailed() {

	}

	protected void cancelLoading() {
		if (mImageLoader != null) {
			mImageLoader.cancel();
			mImageLoader = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		loadImageIfNecessary(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelLoading();
	}

	public final void setExecutorService(ExecutorService executorService) {
		mExecutorService = executorService;
	}

	protected abstract boolean isCurrentImageLoaderValid(ImageLoader imageLoader);
	
	protected abstract ImageLoader getImageLoader();

	protected abstract Bitmap tryGetFromMemory();
}
