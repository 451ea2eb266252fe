/*
 * Extends MaskImageView to show a photo in four stages chosen by setDrawState. The stages are:
 * masks drawn live over the base bitmap, a baked snapshot of the masked image, and the
 * GPU-filtered image with an optional frame faded in or out over that snapshot. Entering
 * TRANSIT_TO_EFFECTS bakes the masks into a copy of the photo, then a background thread runs the
 * copy through the current filter and effect with GPUImage. The set and clear methods for filter
 * and effect rebuild the same result on the caller's thread. Each state draws the shadow first and
 * fills the area inside the padding. trim and recycle release bitmaps, and recycle also clears
 * every selection.
 */
package lv.synelor.pf.ui.shared.view.decoration;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.Effect;
import lv.synelor.pf.model.decoration.Filter;
import lv.synelor.pf.model.decoration.Frame;
import lv.synelor.pf.ui.main.effect.GPUFilter;
import lv.synelor.pf.ui.shared.view.mask.MaskImageView;
import lv.synelor.pf.util.analytics.AnalyticsAdapter;
import lv.synelor.tools.ui.util.animation.SimpleAnimatorListener;
import lv.synelor.tools.util.VMRuntimeHack;

/**
 * Masked and decorated view.
 * 
 */
public class DecoratableView extends MaskImageView {

	/**
	 * Bitmap handling follows the cycle MASKS, TRANSIT_TO_EFFECTS, FILTER, TRANSIT_TO_MASKS,
	 * MASKS. The masked bitmap is built on entering TRANSIT_TO_EFFECTS and freed on entering
	 * MASKS.
	 */
	public static final int DRAW_STATE_MASKS = 0;
	public static final int DRAW_STATE_TRANSIT_TO_EFFECTS = 1;
	public static final int DRAW_STATE_FILTER = 2;
	public static final int DRAW_STATE_TRANSIT_TO_MASKS = 3;

	/**
	 * The draw rect minus padding, recorded when the masked bitmap is baked; getMaskAreaRect
	 * returns this same instance.
	 */
	private final Rect mMaskAreaRect = new Rect();

	/**
	 * Fills the whole draw rect; the padding set in onCreate is where it shows around the image.
	 */
	private Drawable mShadowDrawable;

	private Effect mEffect;
	/**
	 * Effect and filter each keep their model object, which setters compare by identity, and the
	 * GPU filter built from it, which rebuildFilterDrawable applies.
	 */
	private GPUImageFilter mCurrentEffectFilter;

	private Filter mFilter;
	private GPUImageFilter mCurrentFilterFilter;

	private Frame mFrame;

	private int mDrawState;

	private GPUImage mGPUImage;

	/**
	 * Base is the photo, masked is a copy with masks drawn in, filtered is the GPU output (or the
	 * masked bitmap itself when nothing is applied), and frame is the overlay.
	 */
	private BitmapDrawable mBaseBitmapDrawable;
	private BitmapDrawable mMaskedBitmapDrawable;
	private BitmapDrawable mFilteredBitmapDrawable;
	private BitmapDrawable mFrameBitmapDrawable;
	/**
	 * The latest fade; draw checks isRunning to keep the lower layer visible while alpha changes.
	 */
	private ValueAnimator mStateChangeAnimator;

	public DecoratableView(Context context) {
		super(context);
	}

	public DecoratableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DecoratableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mShadowDrawable = getContext().getResources().getDrawable(
				R.drawable.image_shadow);

		int padding = getContext().getResources().getDimensionPixelSize(
				R.dimen.image_shadow_padding);

		setPadding(padding, padding, padding, padding);

		mGPUImage = new GPUImage(getContext());

	}

	/**
	 * Copies the base bitmap as mutable and replays the mask drawing onto it in bitmap pixel
	 * space, so the masks become part of the image.
	 */
	private final void populateMaskedBitmap() {
		if (mBaseBitmapDrawable != null) {
			Bitmap sourceBitmap = mBaseBitmapDrawable.getBitmap();

			final Bitmap maskedBitmap = sourceBitmap.copy(
					sourceBitmap.getConfig(), true);

			final Canvas canvas = new Canvas(maskedBitmap);

			// Bitmap pixels per on-screen pixel of the inner area. Example: a 1200 px bitmap in a
			// 640 px rect with 20 px padding on each side gives 1200/600 = 2. The translate then
			// moves the inner top-left corner to the origin.
			float scale = sourceBitmap.getWidth()
					/ (float) (mDrawRect.width() - getPaddingLeft() - getPaddingRight());

			canvas.scale(scale, scale);
			canvas.translate(-mDrawRect.left - getPaddingLeft(), -mDrawRect.top
					- getPaddingTop());

			drawMasks(canvas);
			
			mMaskedBitmapDrawable = new BitmapDrawable(maskedBitmap);

			// Recorded here so getMaskAreaRect matches the bitmap just baked.
			mMaskAreaRect.left = mDrawRect.left + getPaddingLeft();
			mMaskAreaRect.top = mDrawRect.top + getPaddingTop();
			mMaskAreaRect.right = mDrawRect.right - getPaddingRight();
			mMaskAreaRect.bottom = mDrawRect.bottom - getPaddingBottom();

		}
	}

	private synchronized void rebuildFilterDrawable() {

		// Requires the masked bitmap, built when entering TRANSIT_TO_EFFECTS. Once MASKS has freed
		// it there is nothing to filter. Synchronized, as the masks state frees it and the GPU image
		// is shared by the threads that rebuild.
		if (mMaskedBitmapDrawable == null) {
			return;
		}
		Bitmap resultBitmap = mMaskedBitmapDrawable.getBitmap();
		// The filter is applied first, then the effect to its output. oneStepDone marks that
		// resultBitmap is an intermediate made here, so only that is recycled and the masked
		// bitmap never is.
		boolean oneStepDone = false;
		long allocate = 0;
		if (mCurrentFilterFilter != null) {
			// Each GPU pass is bracketed by VMRuntimeHack calls of 600000; the sum is passed to
			// allocate afterwards, for example 1200000 when both passes run.
			VMRuntimeHack.getInstance().free(600000);
			allocate += 600000;
			mGPUImage.setImage(resultBitmap);
			mGPUImage.setFilter(mCurrentFilterFilter);
			resultBitmap = mGPUImage.getBitmapWithFilterApplied();
			oneStepDone = true;
		}
		if (mCurrentEffectFilter != null) {
			VMRuntimeHack.getInstance().free(600000);
			allocate += 600000;
			mGPUImage.setImage(resultBitmap);
			mGPUImage.setFilter(mCurrentEffectFilter);
			Bitmap newBitmap = mGPUImage.getBitmapWithFilterApplied();
			if (oneStepDone) {
				resultBitmap.recycle();
			}
			resultBitmap = newBitmap;
		}

		if (allocate > 0) {
			VMRuntimeHack.getInstance().allocate(allocate);
		}

		// The previous filtered drawable is replaced without recycling its bitmap.
		mFilteredBitmapDrawable = new BitmapDrawable(resultBitmap);
	}

	@Override
	protected void draw(Canvas canvas, Rect drawRect) {
		if (getVisibility() == VISIBLE) {
			drawShadow(canvas, drawRect);
			switch (mDrawState) {
			// Masks are drawn live over the unbaked photo.
			case DRAW_STATE_MASKS:
				drawFillDrawable(mBaseBitmapDrawable, canvas, drawRect);
				drawMasks(canvas, drawRect);
				break;
			case DRAW_STATE_TRANSIT_TO_EFFECTS:
				drawFillDrawable(mMaskedBitmapDrawable, canvas, drawRect);
				break;
			// While fading in, the masked image stays underneath so the partly transparent
			// filtered layer blends over it; after the fade, only the filtered image and frame are
			// drawn.
			case DRAW_STATE_FILTER:
				if (mStateChangeAnimator != null
						&& mStateChangeAnimator.isRunning()) {
					drawFillDrawable(mMaskedBitmapDrawable, canvas, drawRect);
				}
				drawFillDrawable(mFilteredBitmapDrawable, canvas, drawRect);
				drawFillDrawable(mFrameBitmapDrawable, canvas, drawRect);
				break;
			// The reverse of FILTER: the masked image is the base, and the filtered layers are
			// drawn only while they fade out.
			case DRAW_STATE_TRANSIT_TO_MASKS:
				drawFillDrawable(mMaskedBitmapDrawable, canvas, drawRect);
				if (mStateChangeAnimator != null
						&& mStateChangeAnimator.isRunning()) {
					drawFillDrawable(mFilteredBitmapDrawable, canvas, drawRect);
					drawFillDrawable(mFrameBitmapDrawable, canvas, drawRect);
				}
				break;
			}

		}
	}

	private void drawShadow(Canvas canvas, Rect drawRect) {

		mShadowDrawable.setBounds(drawRect);
		mShadowDrawable.draw(canvas);
	}

	private void drawMasks(Canvas canvas, Rect drawRect) {

		canvas.save();
		// REPLACE discards any clip the caller set and limits mask drawing to the inner area;
		// restore removes the clip again.
		canvas.clipRect(drawRect.left + getPaddingLeft(), drawRect.top
				+ getPaddingTop(),
				drawRect.right - getPaddingRight(), drawRect.bottom
						- getPaddingBottom(), Region.Op.REPLACE);
		super.draw(canvas, drawRect);
		canvas.restore();
	}

	private void drawFillDrawable(BitmapDrawable drawable, Canvas canvas,
			Rect drawRect) {

		// Missing or recycled bitmaps are skipped, because drawing a recycled bitmap throws.
		if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
			drawable.setBounds(drawRect.left + getPaddingLeft(), drawRect.top
					+ getPaddingTop(),
					drawRect.right - getPaddingRight(), drawRect.bottom
							- getPaddingBottom());
			drawable.draw(canvas);
		}

	}

	/**
	 * A null bitmap clears the photo; an already baked masked bitmap is not rebuilt here.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		if(bitmap == null) {
			mBaseBitmapDrawable = null;
		} else {
			mBaseBitmapDrawable = new BitmapDrawable(bitmap);
		}
		
		postInvalidate();
	}

	public final void setDrawState(int drawState) {
		if (mDrawState != drawState) {
			mDrawState = drawState;

			switch (mDrawState) {
			case DRAW_STATE_MASKS:
				// Locks the same monitor as rebuildFilterDrawable, so the masked bitmap is not
				// recycled while a rebuild is reading it.
				synchronized (this) {
					if (mMaskedBitmapDrawable != null) {
						mMaskedBitmapDrawable.getBitmap().recycle();
						mMaskedBitmapDrawable = null;
					}
				}
				break;
			case DRAW_STATE_TRANSIT_TO_EFFECTS:
				// The snapshot is baked on the calling thread before the thread starts, so the
				// rebuild always finds it; a redraw is posted when the GPU work ends.
				populateMaskedBitmap();
				new Thread() {
					public void run() {
						rebuildFilterDrawable();
						postInvalidate();
					};
				}.start();

				break;
			case DRAW_STATE_FILTER:
				// FILTER fades the filtered image and frame in from alpha 0 to 255, and
				// TRANSIT_TO_MASKS fades them out.
				animateFilterBitmapAlpha(0, 255);
				break;
			case DRAW_STATE_TRANSIT_TO_MASKS:
				animateFilterBitmapAlpha(255, 0);
				break;
			}

			mDrawState = drawState;
			postInvalidate();
		}
	}

	protected final void animateFilterBitmapAlpha(int startValue, int endValue) {

		// With neither layer present there is nothing to fade, and no new animator is created.
		if (mFilteredBitmapDrawable != null || mFrameBitmapDrawable != null) {

			mStateChangeAnimator = ValueAnimator.ofInt(startValue, endValue);
			mStateChangeAnimator.setDuration(getContext().getResources()
					.getInteger(R.integer.animation_duration_normal));
			mStateChangeAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							int alpha = (Integer) animation.getAnimatedValue();
							if (mFilteredBitmapDrawable != null) {
								mFilteredBitmapDrawable.setAlpha(alpha);
							}
							if (mFrameBitmapDrawable != null) {
								mFrameBitmapDrawable.setAlpha(alpha);
							}
							postInvalidate();
						}
					});
			mStateChangeAnimator.addListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {

					// Filtered and frame bitmaps are freed only if the view has already reached
					// MASKS when the fade ends; a fade that ends in TRANSIT_TO_MASKS keeps them.
					if (mDrawState == DRAW_STATE_MASKS) {
						if (mFilteredBitmapDrawable != null) {
							mFilteredBitmapDrawable.getBitmap().recycle();
							mFilteredBitmapDrawable = null;
						}
						if (mFrameBitmapDrawable != null) {
							mFrameBitmapDrawable.getBitmap().recycle();
							mFrameBitmapDrawable = null;
						}
					}
				}
			});
			mStateChangeAnimator.start();
		}
	}

	/**
	 * Passing the same effect object does nothing. The rebuild runs on the caller's thread and
	 * returns at once if no masked bitmap exists yet.
	 */
	public final void setEffect(Effect effect, Bitmap lutBitmap) {

		if (mEffect != effect) {
			mEffect = effect;
			mCurrentEffectFilter = mEffect.getGPUFilter().createFilter(
					lutBitmap);
			rebuildFilterDrawable();
			postInvalidate();
			
			AnalyticsAdapter.logEffectSelected(mEffect.getIndex());
		}
	}

	public final void clearEffect() {
		mEffect = null;
		mCurrentEffectFilter = null;
		rebuildFilterDrawable();
		postInvalidate();
	}

	public final void setFilter(Filter filter, Bitmap lutBitmap) {

		if (mFilter != filter) {
			mFilter = filter;
			// Every filter uses the lookup filter type; only the LUT bitmap differs.
			mCurrentFilterFilter = GPUFilter.LOOKUP_FILTER.createFilter(lutBitmap);
			rebuildFilterDrawable();
			postInvalidate();
			
			AnalyticsAdapter.logFilterSelected(mFilter.getIndex());
		}
	}

	public final void clearFilter() {
		mFilter = null;
		mCurrentFilterFilter = null;
		rebuildFilterDrawable();
		postInvalidate();
	}

	public final void setFrame(Frame frame, Bitmap frameBitmap) {

		if (mFrame != frame) {
			mFrame = frame;
			mFrameBitmapDrawable = new BitmapDrawable(frameBitmap);
			postInvalidate();
			
			AnalyticsAdapter.logFrameSelected(mFrame.getIndex());
		}
	}

	/**
	 * Drops the reference without recycling the frame bitmap.
	 */
	public final void clearFrame() {
		mFrame = null;
		mFrameBitmapDrawable = null;
		postInvalidate();
	}

	public Effect getEffect() {
		return mEffect;
	}

	public Filter getFilter() {
		return mFilter;
	}

	public final Frame getFrame() {
		return mFrame;
	}

	public int getDrawingSize() {
		return mDrawRect.width();
	}

	public Rect getDrawRect() {
		return mDrawRect;
	}

	/**
	 * Returns the live rect, so changes made by a caller affect the view's own copy.
	 */
	public Rect getMaskAreaRect() {
		return mMaskAreaRect;
	}

	/**
	 * In FILTER state, frees every bitmap except those on screen, the filtered one and the frame.
	 * The identity checks matter because the filtered drawable may share the masked bitmap.
	 */
	public final void trim() {
		super.recycle();
		mGPUImage.setImage((Bitmap) null);
		
		if(mDrawState == DRAW_STATE_FILTER) {
			if(mFilteredBitmapDrawable != null) {
				if(mMaskedBitmapDrawable != null && mMaskedBitmapDrawable.getBitmap() != null && mMaskedBitmapDrawable.getBitmap() != mFilteredBitmapDrawable.getBitmap() ) {
					mMaskedBitmapDrawable.getBitmap().recycle();
					mMaskedBitmapDrawable = null;
				}
				if(mBaseBitmapDrawable != null && mBaseBitmapDrawable.getBitmap() != null && mBaseBitmapDrawable.getBitmap() != mFilteredBitmapDrawable.getBitmap() ) {
					// The base bitmap is recycled, but the drawable is kept; drawFillDrawable
					// skips it until setImageBitmap supplies a new one.
					mBaseBitmapDrawable.getBitmap().recycle();
				}
			}
		}
	}

	@Override
	public void recycle() {
		// The state is set directly, not through setDrawState, so no fade or rebuild starts.
		// GPUImage is replaced with a fresh instance, and all four bitmaps are recycled.
		mDrawState = DRAW_STATE_MASKS;
		super.recycle();
		mEffect = null;
		mCurrentEffectFilter = null;
		mFilter = null;
		mCurrentFilterFilter = null;
		mFrame = null;
		mGPUImage.setImage((Bitmap) null);
		mGPUImage = new GPUImage(getContext());
		
		if(mBaseBitmapDrawable != null ) {
			mBaseBitmapDrawable.getBitmap().recycle();
		}
		if(mFrameBitmapDrawable != null ) {
			mFrameBitmapDrawable.getBitmap().recycle();
			mFrameBitmapDrawable = null;
		}
		if(mMaskedBitmapDrawable != null ) {
			mMaskedBitmapDrawable.getBitmap().recycle();
			mMaskedBitmapDrawable = null;
		}
		if(mFilteredBitmapDrawable != null ) {
			mFilteredBitmapDrawable.getBitmap().recycle();
			mFilteredBitmapDrawable = null;
		}
		postInvalidate();
	}
}
