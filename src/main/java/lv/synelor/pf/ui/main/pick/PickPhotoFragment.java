/*
 * Shows camera and gallery buttons under a logo that starts to spin one second after the view is
 * built, and sets the host's background alpha once the root view has been posted. Picked photo
 * uris come back through onActivityResult and reach the hosting activity through the listener
 * interface, tagged with their source.
 */
package lv.synelor.pf.ui.main.pick;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lv.synelor.pf.R;
import lv.synelor.pf.ui.CameraActivity;
import lv.synelor.pf.ui.main.ShadowedBackgroundViewProvider;
import lv.synelor.pf.ui.main.UIHelperProvider;
import lv.synelor.pf.ui.shared.BaseFragment;
import lv.synelor.pf.ui.shared.view.PFLogoView;
import lv.synelor.pf.util.analytics.AnalyticsAdapter;
import lv.synelor.tools.util.DeviceUtil;

public class PickPhotoFragment extends BaseFragment
		implements ShadowedBackgroundViewProvider,
		View.OnClickListener
{

	/**
	 * Milliseconds to wait before the logo starts spinning.
	 */
	private final static int SPIN_DELAY = 1000;
	/**
	 * The request codes pick the branch taken in onActivityResult.
	 */
	private final static int REQUEST_PICK_CAMERA = 1336;
	private final static int REQUEST_PICK_GALLERY = 1337;

	public final static int SOURCE_CAMERA = 0;
	public final static int SOURCE_GALLERY = 1;

	protected View mCameraView, mGalleryView, mRootView;
	protected PFLogoView mLogoView;

	public static PickPhotoFragment createInstance() {
		PickPhotoFragment fragment = new PickPhotoFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_pick_photo, container, false);

		mLogoView = (PFLogoView)mRootView.findViewById(R.id.logo);
		mCameraView = mRootView.findViewById(R.id.camera);
		mCameraView.setOnClickListener(this);
		mGalleryView = mRootView.findViewById(R.id.gallery);
		mGalleryView.setOnClickListener(this);

		mLogoView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mLogoView.spin();

			}
		}, SPIN_DELAY);
		
		// Posted so it runs after the view is attached; the getActivity check skips it if the
		// fragment is detached by then, and the host must implement UIHelperProvider or the cast
		// fails.
		mRootView.post(new Runnable() {
			
			@Override
			public void run() {
				if (getActivity() != null) {
					((UIHelperProvider) getActivity()).getUIHelper().setBackgroundAlpha(PickPhotoFragment.this, 120);
				}
			}
		});

		return mRootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PICK_CAMERA:
			// A cancelled pick or a result without data is dropped without notifying the listener.
			if (resultCode == Activity.RESULT_OK && data != null) {
				//return camera photo uri
				Uri uri = data.getData();
				notifyListenerSuccess(uri, SOURCE_CAMERA);
			}
			break;

		case REQUEST_PICK_GALLERY:
			if (resultCode == Activity.RESULT_OK && data != null) {
				//return gallery photo uri
				Uri uri = data.getData();
				notifyListenerSuccess(uri, SOURCE_GALLERY);
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onClick(View source) {
		switch (source.getId()) {
			case R.id.camera: {
				AnalyticsAdapter.logPickCamera();
				Intent intent = new Intent(getActivity(), CameraActivity.class);
				startActivityForResult(intent, REQUEST_PICK_CAMERA);
				break;
			}
	
			case R.id.gallery: {
				AnalyticsAdapter.logPickGallery();
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				// EXTRA_LOCAL_ONLY is added only from Honeycomb on; it asks the picker for content
				// already on the device.
				if (DeviceUtil.isMinSDK(Build.VERSION_CODES.HONEYCOMB)) {
					intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
				}
				startActivityForResult(intent, REQUEST_PICK_GALLERY);
				break;
			}
			
			default:
				break;
		}
	}
	
	/**
	 * Notify calling activity about fragment success
	 * 
	 * @param uri picked photo uri
	 */
	protected final void notifyListenerSuccess(Uri uri, int source) {
		// Throws ClassCastException if the host does not implement PickPhotoFragmentListener;
		// after detaching getActivity is null and nothing is sent.
		PickPhotoFragmentListener listener = (PickPhotoFragmentListener)getActivity();
		if (listener != null) {
			listener.onPhotoPickSuccess(uri, source);
		}
	}

	@Override
	public View getShadowedView() {
		return mRootView;
	}

	public interface PickPhotoFragmentListener {

		/**
		 * Camera/gallery photo pick successfully finished.
		 */
		public void onPhotoPickSuccess(Uri uri, int source);
	}
}
