/*
 * Draws a logo from two drawables, a fixed text image and a mustache image that is rotated by
 * mRotation around a pivot point. The mustache is spun either by calling spin() or by dragging it
 * with a finger. Every animator writes its value into mRotation through onAnimationUpdate, which
 * asks for a redraw. onSizeChanged scales both drawables to the smaller side of the view and
 * derives the pivot from resource dimensions scaled by the same factor. When a drag ends, an
 * overshoot animation brings the rotation back to 0.
 */
package lv.synelor.pf.ui.shared.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import lv.synelor.pf.R;

/**
 * Custom view to show logo.
 * 
 */
public class PFLogoView extends View implements ValueAnimator.AnimatorUpdateListener {

	/**
	 * Durations in milliseconds for the four phases of spin(); the whole sequence takes 200 + 340
	 * + 200 + 80 = 820 ms.
	 */
	private static final int SPIN_TO_LEFT_DUR = 340;
	private static final int SPIN_TO_RIGHT_DUR = 200;
	private static final int SPIN_ANTICIPATE_DUR = 200;
	private static final int SPIN_TO_POS_DUR = 80;

	/**
	 * Angles in degrees passed to Canvas.rotate, where positive turns clockwise; spin() goes from
	 * the current angle to 20, then -14, then 8, then 0.
	 */
	private static final float ANGLE_TO_LEFT = -14;
	private static final float ANGLE_TO_RIGHT = 8;
	private static final float ANGLE_ANTICIPATE = 20;

	/**
	 * Current mustache angle in degrees. Animators and drags write it, and onDraw reads it.
	 */
	private float mRotation;
	private Drawable mLogoTextDrawable;
	private Drawable mLogoMustacheDrawable;
	private Animator mRotationAnimator;
	/**
	 * Pivot offsets in pixels for the unscaled mustache image; recalculateBounds scales them into
	 * mPivotX and mPivotY.
	 */
	private int mMustachePivotX;
	private int mMustachePivotY;
	/**
	 * Pivot in view coordinates, which stays at 0 until the first size change.
	 */
	private float mPivotX;
	/**
	 * Set by a down event on an opaque mustache pixel and cleared on up, cancel or outside; move
	 * events are ignored while it is false.
	 */
	private boolean mDragging;
	/**
	 * Previous touch point, used as the start of the next angle delta.
	 */
	private float mLatestX;
	private float mLatestY;
	private float mPivotY;

	public PFLogoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate();
	}

	public PFLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate();
	}

	public PFLogoView(Context context) {
		super(context);
		onCreate();
	}

	/**
	 * Called from all three constructors, so the drawables and pivot dimensions are loaded before
	 * the first size change.
	 */
	public void onCreate() {
		mLogoTextDrawable = getResources().getDrawable(R.drawable.ic_logo_text);
		mLogoMustacheDrawable = getResources().getDrawable(
				R.drawable.ic_logo_mustache);
		mMustachePivotX = getResources().getDimensionPixelSize(
				R.dimen.mustache_pivot_x);
		mMustachePivotY = getResources().getDimensionPixelSize(
				R.dimen.mustache_pivot_y);
	}

	public final void spin() {

		// Cancelling first stops an earlier spin or spring-back from writing mRotation at the same
		// time as the new one.
		if (mRotationAnimator != null) {
			mRotationAnimator.cancel();
		}

		// to 20
		ValueAnimator animator0 = ValueAnimator.ofFloat(mRotation,
				ANGLE_ANTICIPATE);
		// The first phase starts from the current angle rather than 0, so a spin started
		// mid-motion does not jump.
		animator0.setDuration(SPIN_ANTICIPATE_DUR);
		animator0.addUpdateListener(this);

		// to left
		ValueAnimator animator1 = ValueAnimator.ofFloat(ANGLE_ANTICIPATE,
				ANGLE_TO_LEFT);
		animator1.setDuration(SPIN_TO_LEFT_DUR);
		animator1.addUpdateListener(this);

		// to right
		ValueAnimator animator2 = ValueAnimator.ofFloat(ANGLE_TO_LEFT,
				ANGLE_TO_RIGHT);
		animator2.setDuration(SPIN_TO_RIGHT_DUR);
		animator2.addUpdateListener(this);

		// to center
		ValueAnimator animator3 = ValueAnimator.ofFloat(ANGLE_TO_RIGHT, 0);
		animator3.setDuration(SPIN_TO_POS_DUR);
		animator3.addUpdateListener(this);

		// Kept in the field so a later spin() or touch can cancel the whole sequence.
		mRotationAnimator = new AnimatorSet();
		((AnimatorSet) mRotationAnimator).playSequentially(animator0, animator1,
				animator2, animator3);
		mRotationAnimator.start();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// ofFloat animators deliver Float values; postInvalidate schedules the redraw.
		mRotation = (Float) animation.getAnimatedValue();
		postInvalidate();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The cheap bounds check runs first, so pixels are sampled only for touches inside the
			// mustache rectangle.
			if (mLogoMustacheDrawable.getBounds().contains((int) event.getX(),
					(int) event.getY())) {
				if (isTouchingMustache(event.getX(), event.getY())) {
					if (mRotationAnimator != null) {
						mRotationAnimator.cancel();
					}
					mLatestX = event.getX();
					mLatestY = event.getY();
					mDragging = true;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				// Signed change in degrees between the previous and current touch points, measured
				// around the pivot.
				float deltaRot = (float) angleBetween(mPivotX, mPivotY,
						mLatestX, mLatestY, event.getX(), event.getY());
				// Subtracted because of how angleBetween measures angles. Example: pivot (0,0),
				// previous (0,10) below it, current (10,0) to its right; the delta is 90, so
				// mRotation drops by 90 and the mustache turns counterclockwise, following the
				// finger from bottom to right.
				mRotation -= deltaRot;
				mLatestX = event.getX();
				mLatestY = event.getY();
				invalidate();
			}
			break;
		// Any end of the gesture springs back to 0; an overshoot tension of 2.5 makes the mustache
		// swing past 0 before it settles.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mRotationAnimator = ValueAnimator.ofFloat(mRotation, 0);

				mRotationAnimator.setInterpolator(new OvershootInterpolator(2.5f));
				((ValueAnimator) mRotationAnimator).addUpdateListener(this);
				mRotationAnimator.start();
				mDragging = false;
			}
			break;
		}
		// Returns true even for a down that misses the mustache, so the view keeps getting the
		// rest of the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The text is drawn unrotated; save and restore limit the rotation to the mustache.
		mLogoTextDrawable.draw(canvas);

		canvas.save();
		canvas.rotate(mRotation, mPivotX, mPivotY);
		mLogoMustacheDrawable.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		recalculateBounds();
	}

	private void recalculateBounds() {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// Example: a 300×400 view gives size 300; with a text width of 150, scale is 2, a 40 px
		// mustache becomes 80 px with bounds (0,220,300,300), and pivot dimensions (75,20) become
		// the pivot (150,260).
		int size = Math.min(width, height);

		mLogoTextDrawable.setBounds(0, 0, size, size);

		float scale = (float) size / mLogoTextDrawable.getIntrinsicWidth();

		int mustacheHeight = (int) (mLogoMustacheDrawable.getIntrinsicHeight() * scale);
		mLogoMustacheDrawable.setBounds(0, size - mustacheHeight, size, size);

		mPivotX = mMustachePivotX * scale;
		mPivotY = (size - mustacheHeight) + (mMustachePivotY * scale);

	}

	private double angleBetween(float centerX, float centerY, float previousX,
			float previousY, float currentX, float currentY) {
		// atan2 is given (dx, dy), so angles are measured from the downward axis. Example of the
		// wrap: previous at -170°, current at 170°; the raw 340 becomes (340+540)%360-180 = -20.
		double angle1 = Math.atan2(currentX - centerX, currentY - centerY);
		double angle2 = Math.atan2(previousX - centerX, previousY - centerY);
		// Wrapped into -180..180, so crossing the line above the pivot is no turn.
		return (Math.toDegrees(angle1 - angle2) + 540) % 360 - 180;
	}

	/**
	 * Maps a view point into mustache bitmap pixels and counts a hit only on a fully opaque pixel,
	 * so transparent areas of the image do not start a drag. The cast requires the mustache
	 * resource to be a BitmapDrawable.
	 */
	private boolean isTouchingMustache(float touchX, float touchY) {
		Bitmap bitmap = ((BitmapDrawable) (mLogoMustacheDrawable))
				.getBitmap();
		// A single ratio, taken from the widths, is used for both axes. Example: bounds width 300
		// and bitmap width 150 give 2, so touch (100,250) with top 220 maps to pixel (50,15).
		float scaleRatio = (float) mLogoMustacheDrawable.getBounds().width()
				/ (float) bitmap.getWidth();
		int mappedX = (int) ((touchX - mLogoMustacheDrawable.getBounds().left) / scaleRatio);
		int mappedY = (int) ((touchY - mLogoMustacheDrawable.getBounds().top) / scaleRatio);
		int pixel = bitmap.getPixel(mappedX, mappedY);

		// Partly transparent edge pixels, with alpha below 255, count as misses.
		return Color.alpha(pixel) == 255;
	}
}
