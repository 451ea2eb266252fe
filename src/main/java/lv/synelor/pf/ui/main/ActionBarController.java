/*
 * Fills an action bar view with at most two text buttons, a left one on the back background and a
 * right one on the yellow background, each built from an ActionBarItem's text resource and click
 * listener. Without animation the bar is cleared and the new buttons are added at once. With
 * animation the new buttons are added beside the old children. The old ones slide and fade out
 * while the new ones slide and fade in across the bar's width, and a posted task then removes
 * every child that is not a new button and enables the new ones. The bar can also be shown or
 * hidden with an optional slide, and its buttons enabled or disabled by child position.
 */
package lv.synelor.pf.ui.main;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import lv.synelor.pf.R;
import lv.synelor.pf.ui.shared.view.ActionBarView;
import lv.synelor.pf.ui.shared.view.FunTextView;
import lv.synelor.tools.ui.util.animation.SimpleAnimationListener;

public final class ActionBarController
{
	private final UIHelper mUIHelper;
	private final ActionBarView mActionBarView;
	
	public ActionBarController(ActionBarView actionBarView, UIHelper uiHelper)
	{
		mUIHelper = uiHelper;
		mActionBarView = actionBarView;
	}
	
	/**
	 * Replaces the buttons at once, with no animation.
	 */
	public final void update(final ActionBarItems items)
	{
		update(items, false, -1);
	}
	
	/**
	 * Animated replacement. DIRECTION_TO_RIGHT reverses the slide, and any other value uses the
	 * default direction.
	 */
	public final void update(final ActionBarItems items, int animationDirection)
	{
		update(items, true, animationDirection);
	}
	
	private void update(final ActionBarItems items, boolean fun, int animationDirection)
	{
		if (!fun)
		{
			// Only the plain path clears here. The animated path keeps the old children so they
			// can slide out, and removes them when the slide-in ends.
			mActionBarView.removeAllViews();
		}
		
		FunTextView leftItemButton = null;
		if (items.mLeftItem != null)
		{
			leftItemButton = (FunTextView) createViewForItem(items.mLeftItem);
			leftItemButton.setBackgroundResource(R.drawable.bg_btn_back_sl);
		}
		
		FunTextView rightItemButton = null;
		if (items.mRightItem != null)
		{
			rightItemButton = (FunTextView) createViewForItem(items.mRightItem);
			rightItemButton.setBackgroundResource(R.drawable.bg_btn_yellow_sl);
		}
		
		if (leftItemButton != null)
		{
			if (fun)
			{
				// New buttons stay disabled while they slide in, and the end task enables them
				// again.
				leftItemButton.setEnabled(false);
			}
			
			leftItemButton.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
			mActionBarView.addView(leftItemButton, createLayoutParams(mActionBarView.getContext(), RelativeLayout.ALIGN_PARENT_LEFT,
					leftItemButton.getResources()));
		}
		
		if (rightItemButton != null)
		{
			if (fun)
			{
				rightItemButton.setEnabled(false);
			}
			
			mActionBarView.addView(rightItemButton, createLayoutParams(mActionBarView.getContext(),
					RelativeLayout.ALIGN_PARENT_RIGHT, rightItemButton.getResources()));
		}
		
		if (fun)
		{
			Animation animOut;
			Animation animIn;
			final View f_leftItemButton = leftItemButton;
			final View f_rightItemButton = rightItemButton;
			
			// The offset is the bar's measured width. DIRECTION_TO_RIGHT negates it, so with a width
			// of 480 the new buttons start at -480. Any other direction uses +480.
			int translate_by = mActionBarView.getMeasuredWidth();
			if (animationDirection == UIHelper.DIRECTION_TO_RIGHT)
			{
				translate_by = -translate_by;
			}
			
			// Old children move from 0 to the negated offset, the opposite way from the new ones.
			// With width 480 and DIRECTION_TO_RIGHT they end at +480 while the new buttons come in
			// from -480.
			animOut = mUIHelper.getTranslateScreenAnimation(0, -translate_by, UIHelper.ALPHA_OUT);
			
			animIn = mUIHelper.getTranslateScreenAnimation(translate_by, 0, UIHelper.ALPHA_IN);
			
			// Only the incoming animation has a listener, and it runs only on the new buttons, so
			// the cleanup below hangs on a new button being animated.
			animIn.setAnimationListener(new SimpleAnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					ActionBarController.this.mActionBarView.post(new Runnable()
					{
						@Override
						public void run()
						{
							for (int i = 0; i < ActionBarController.this.mActionBarView.getChildCount(); i++)
							{
								
								View child = ActionBarController.this.mActionBarView.getChildAt(i);
								if ((child != f_leftItemButton) && (child != f_rightItemButton))
								{
									ActionBarController.this.mActionBarView.removeView(child);
									// Removing a child shifts later children down by one, so the
									// index steps back to read the child that moved into slot i.
									i--;
								}
							}
							if (f_leftItemButton != null)
							{
								f_leftItemButton.clearAnimation();
								f_leftItemButton.setEnabled(true);
							}
							
							if (f_rightItemButton != null)
							{
								f_rightItemButton.clearAnimation();
								f_rightItemButton.setEnabled(true);
							}
						}
					});
				}
			});
			
			// Every child gets one of the two shared animations: the new buttons slide in, and
			// everything else slides out.
			int cc = mActionBarView.getChildCount();
			for (int j = 0; j < cc; j++)
			{
				View c = mActionBarView.getChildAt(j);
				if ((c == f_leftItemButton) || (c == f_rightItemButton))
				{
					c.startAnimation(animIn);
				}
				else
				{
					c.startAnimation(animOut);
				}
			}
		}
	}
	
	private final View createViewForItem(final ActionBarItem item)
	{
		// The inflated layout's root must be a FunTextView, as the casts here and in update
		// require.
		final FunTextView actionBtn = (FunTextView) LayoutInflater.from(mActionBarView.getContext()).inflate(R.layout.view_actionbar_btn, null, false);
		actionBtn.setText(item.getTextRes());
		actionBtn.setOnClickListener(item.getOnClickListener());
		
		return actionBtn;
	}
	
	private RelativeLayout.LayoutParams createLayoutParams(Context context, int alignRule, Resources res)
	{
		// Buttons are 36dp high with wrap-content width, aligned to one side of the parent, with a
		// padding_small margin on that side.
		final RelativeLayout.LayoutParams lay_par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
				context.getResources().getDisplayMetrics()));
		lay_par.addRule(alignRule);
		lay_par.topMargin = res.getDimensionPixelSize(R.dimen.padding_small);
		if (alignRule == RelativeLayout.ALIGN_PARENT_LEFT)
		{
			lay_par.leftMargin = res.getDimensionPixelSize(R.dimen.padding_small);
		}
		else
		{
			lay_par.rightMargin = res.getDimensionPixelSize(R.dimen.padding_small);
		}
		
		lay_par.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
		
		return lay_par;
	}
	
	/**
	 * Either side may be left null, and update then adds no button there. isEmpty reports when
	 * both are null.
	 */
	public static final class ActionBarItems
	{
		private ActionBarItem mLeftItem;
		private ActionBarItem mRightItem;
		
		public ActionBarItems setLeftItem(ActionBarItem leftItem)
		{
			mLeftItem = leftItem;
			return this;
		}
		
		public ActionBarItems setRightItem(ActionBarItem rightItem)
		{
			mRightItem = rightItem;
			return this;
		}
		
		public final boolean isEmpty()
		{
			return (mLeftItem == null) && (mRightItem == null);
		}
	}
	
	public final void show(boolean fun, Runnable onEndRunnable)
	{
		changeActionBarVisibility(fun, onEndRunnable, View.VISIBLE, R.anim.slide_from_top);
	}
	
	public final void hide(boolean fun, Runnable onEndRunnable)
	{
		changeActionBarVisibility(fun, onEndRunnable, View.INVISIBLE, R.anim.slide_to_top);
	}
	
	/**
	 * With animation, visibility is set and the optional runnable run only when the slide ends.
	 * Without animation both happen at once.
	 */
	public final void changeActionBarVisibility(boolean fun, final Runnable onEndRunnable, final int visibility, int animationId)
	{
		if (fun)
		{
			Animation anim = AnimationUtils.loadAnimation(mActionBarView.getContext(), animationId);
			anim.setAnimationListener(new SimpleAnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					mActionBarView.setVisibility(visibility);
					if (onEndRunnable != null)
					{
						onEndRunnable.run();
					}
				}
			});
			
			mActionBarView.startAnimation(anim);
		}
		else
		{
			mActionBarView.setVisibility(visibility);
			if (onEndRunnable != null)
			{
				onEndRunnable.run();
			}
		}
	}
	
	public final void setLeftItemEnabled(boolean enabled) {
		// Children are read by position. Index 0 is the left button only if one was added; with no
		// left item, index 0 is the right button and index 1 is empty.
		View v = mActionBarView.getChildAt(0);
		if (v != null) {
			setEnabled(v, enabled);
		}
	}
		
	public final void setRightItemEnabled(boolean enabled) {
		View v = mActionBarView.getChildAt(1);
		if (v != null) {
			setEnabled(v, enabled);
		}
	}
	
	/**
	 * A disabled button is drawn at half opacity and an enabled one fully opaque. postInvalidate
	 * requests a redraw.
	 */
	private final void setEnabled(View v, boolean enabled) {
		v.setEnabled(enabled);
        if (enabled) {
        	v.setAlpha(1f);		        	
        } else {
        	v.setAlpha(0.5f);		        	
        }    				
		v.postInvalidate();
	}
	
	/**
	 * Text resource 0 and a null listener are the defaults until set, and each setter returns the
	 * item for chaining.
	 */
	public static class ActionBarItem
	{
		private View.OnClickListener onClickListener;
		private int textRes;
		
		public ActionBarItem setOnClickListener(View.OnClickListener onClickListener)
		{
			this.onClickListener = onClickListener;
			return this;
		}
		
		public View.OnClickListener getOnClickListener()
		{
			return onClickListener;
		}
		
		public ActionBarItem setTextRes(int textRes)
		{
			this.textRes = textRes;
			return this;
		}
		
		public int getTextRes()
		{
			return textRes;
		}
	}
}
