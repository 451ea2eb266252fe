/*
 * Shows a purchase prompt for one decorations pack. newInstance stores the pack and an optional
 * price string in the fragment arguments, and every later read goes back to those arguments
 * instead of fields. onCreateDialog uses them to fill the preview image, the quoted pack name, the
 * count-based description and the buy label. A tap on the buy view hands the pack to the parent
 * listener, if one is found, and then closes the dialog.
 */
package lv.synelor.pf.ui.main.effect;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.DecorationsPack;
import lv.synelor.pf.ui.shared.BaseDialogFragment;
import lv.synelor.pf.ui.shared.util.Fragments;

public class BuyEffectDialogFragment extends BaseDialogFragment implements View.OnClickListener {
	
	/**
	 * Argument bundle keys; newInstance writes them and getDecorationPack and getPrice read them
	 * back, so all three must use the same constants.
	 */
	private static final String KEY_PACK = "pack";
	private static final String KEY_PRICE = "price";

	private TextView mDescriptionView;
	private TextView mNameView;
	private TextView mBuyView;
	private ImageView mImageView;

	/**
	 * Looked up through Fragments.getParentListener when buy is tapped; EffectPhotoFragment
	 * implements it to start the purchase flow.
	 */
	public interface OnBuyClickListener {
		void onBuy(DecorationsPack decorationsPack);
	}

	public static BuyEffectDialogFragment newInstance(DecorationsPack pack, String price) {
		BuyEffectDialogFragment fragment = new BuyEffectDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_PACK, pack);
		args.putString(KEY_PRICE, price);
		fragment.setArguments(args);
		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.FunDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_buy_effect, null, false);
		// Width is fixed from a dimension resource while the height wraps the inflated content.
		dialog.setContentView(rootView, new ViewGroup.LayoutParams(getActivity().getResources().getDimensionPixelSize(R.dimen.fun_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT));
		// Clears the default window background so only the inflated layout is drawn.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		mImageView = (ImageView) rootView.findViewById(R.id.image);
		Picasso.with(getActivity()).load(getDecorationPack().getImage().getUrlSmall()).into(mImageView);

		mNameView = (TextView) rootView.findViewById(R.id.name);
		mNameView.setText("\"" + getDecorationPack().getName() + "\"");

		mDescriptionView = (TextView) rootView.findViewById(R.id.description);
		mDescriptionView.setText(getActivity().getString(R.string.effects_pack_description, getDecorationPack().getCount()));

		mBuyView = (TextView) rootView.findViewById(R.id.buy);
		mBuyView.setOnClickListener(this);

		// A null or empty price, for example when no SKU details were loaded, leaves the buy view
		// with its layout text.
		if (!TextUtils.isEmpty(getPrice())) {
			mBuyView.setText(getString(R.string.buy_for, getPrice()));
		}

		return dialog;
	}

	private String getPrice() {
		return getArguments().getString(KEY_PRICE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buy:
				OnBuyClickListener listener = Fragments.getParentListener(this, OnBuyClickListener.class);
				if (listener != null) {
					listener.onBuy(getDecorationPack());
				}
				// Dismisses whether or not a listener was found, so a tap never leaves the dialog
				// open.
				dismiss();
				break;
		}
	}

	private DecorationsPack getDecorationPack() {
		return getArguments().getParcelable(KEY_PACK);
	}
}
