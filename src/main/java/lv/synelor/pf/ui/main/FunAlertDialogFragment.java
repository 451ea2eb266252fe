/*
 * Shows a fixed-size alert dialog with a message, a positive button and a negative button, built
 * from a custom layout with no title and a transparent window background. Message, button texts
 * and listeners can be set before or after the dialog exists. Setters store them in fields and
 * update the views when those are already present, and onCreateDialog applies the stored texts
 * when it builds the views. Tapping either button calls its listener, when set, and then dismisses
 * the dialog. Builder creates one instance, forwards each setter with its context, and returns
 * that same instance from build or show.
 */
package lv.synelor.pf.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import lv.synelor.pf.R;
import lv.synelor.pf.ui.shared.BaseDialogFragment;
import lv.synelor.pf.ui.shared.util.DialogOnClickListener;

public class FunAlertDialogFragment extends BaseDialogFragment implements View.OnClickListener
{
	
	protected TextView mMessageView;
	private String mMessageText;
	
	protected TextView mPositiveView;
	private String mPosBtnText;
	protected DialogOnClickListener mOnPositiveButtonClickListener;
	
	protected TextView mNegativeView;
	private String mNegBtnText;
	protected DialogOnClickListener mOnNegativeButtonClickListener;
	
	public static final FunAlertDialogFragment createInstance()
	{
		FunAlertDialogFragment frag = new FunAlertDialogFragment();
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = new Dialog(getActivity(), R.style.FunDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert, null, false);
		
		// The content size comes from the fun_dialog_width and fun_dialog_height dimensions rather
		// than from the layout.
		dialog.setContentView(root, new ViewGroup.LayoutParams(getActivity().getResources().getDimensionPixelSize(R.dimen.fun_dialog_width),
				getActivity().getResources().getDimensionPixelSize(R.dimen.fun_dialog_height)));
		
		// Views are kept in fields so that setters called after creation can update the visible
		// dialog.
		mMessageView = (TextView) root.findViewById(R.id.message);
		
		mPositiveView = (TextView) root.findViewById(R.id.positive);
		mPositiveView.setOnClickListener(this);
		
		mNegativeView = (TextView) root.findViewById(R.id.negative);
		mNegativeView.setOnClickListener(this);
		
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// init values
		mPositiveView.setText(mPosBtnText);
		mNegativeView.setText(mNegBtnText);
		
		updateMessageText();
		
		return dialog;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.positive:
			if (mOnPositiveButtonClickListener != null)
			{
				// The listener runs before dismiss, with this fragment as its argument. Dismissal
				// happens whether or not a listener is set.
				mOnPositiveButtonClickListener.onClick(this);
			}
			
			dismiss();
			break;
		case R.id.negative:
			if (mOnNegativeButtonClickListener != null)
			{
				mOnNegativeButtonClickListener.onClick(this);
			}
			dismiss();
			break;
		default:
			break;
		}
	}
	
	public final void setMessage(String message)
	{
		mMessageText = message;
		
		updateMessageText();
	}
	
	public final void setMessage(Context context, int resInt)
	{
		mMessageText = context.getResources().getString(resInt);
		
		updateMessageText();
	}
	
	private final void updateMessageText()
	{
		// A message set before onCreateDialog waits in mMessageText until this runs from there. A
		// null message leaves the view's text unchanged.
		if ((mMessageView != null) && (mMessageText != null))
		{
			mMessageView.setText(mMessageText);
		}
	}
	
	public void setPositiveButton(Context context, int textRes, DialogOnClickListener onClickListener)
	{
		// The resolved string is kept for onCreateDialog. When the view already exists, it is
		// updated from the resource ID directly.
		mPosBtnText = context.getResources().getString(textRes);
		
		if (mPositiveView != null)
		{
			mPositiveView.setText(textRes);
		}
		
		mOnPositiveButtonClickListener = onClickListener;
	}
	
	public void setNegativeButton(Context context, int textRes, DialogOnClickListener onClickListener)
	{
		mNegBtnText = context.getResources().getString(textRes);
		if (mNegativeView != null)
		{
			mNegativeView.setText(textRes);
		}
		mOnNegativeButtonClickListener = onClickListener;
	}
	
	public static final class Builder
	{
		/**
		 * The context resolves string resources for every setter, and the one fragment created
		 * here is the one every call configures.
		 */
		final private Context mContext;
		final private FunAlertDialogFragment mDialogFragment;
		
		public Builder(Context context)
		{
			mContext = context;
			mDialogFragment = FunAlertDialogFragment.createInstance();
		}
		
		public final Builder setMessage(String message)
		{
			mDialogFragment.setMessage(message);
			
			return this;
		}
		
		public final Builder setMessage(int resInt)
		{
			mDialogFragment.setMessage(mContext, resInt);
			
			return this;
		}
		
		public Builder setPositiveButton(int textRes, DialogOnClickListener onClickListener)
		{
			mDialogFragment.setPositiveButton(mContext, textRes, onClickListener);
			return this;
		}
		
		public Builder setNegativeButton(int textRes, DialogOnClickListener onClickListener)
		{
			mDialogFragment.setNegativeButton(mContext, textRes, onClickListener);
			return this;
		}
		
		public final FunAlertDialogFragment build()
		{
			return mDialogFragment;
		}
		
		public final FunAlertDialogFragment show(FragmentManager manager, String tag)
		{
			mDialogFragment.show(manager, tag);
			return mDialogFragment;
		}
	}
	
}
