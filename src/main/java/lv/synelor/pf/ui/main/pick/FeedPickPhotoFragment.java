/*
 * Lets the user pick a photo from the camera or the gallery, shown above a grid of external photo
 * posts that load in the background. onCreate starts the loader and builds the adapter over a
 * shared list, and onLoadFinished refills that same list, so the grid and the photo viewer opened
 * on a tap see the same data. A global layout listener fits the number of grid columns to the
 * measured width. Camera and gallery results arrive in onActivityResult and go to the hosting
 * activity, which must implement the listener interface.
 */
package lv.synelor.pf.ui.main.pick;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import lv.synelor.pf.R;
import lv.synelor.pf.model.parse.ExternalPhotoPost;
import lv.synelor.pf.ui.CameraActivity;
import lv.synelor.pf.ui.main.ShadowedBackgroundViewProvider;
import lv.synelor.pf.ui.photolayer.PhotoLayerHelper;
import lv.synelor.pf.ui.shared.BaseFragment;
import lv.synelor.pf.util.analytics.AnalyticsAdapter;
import lv.synelor.tools.util.CollectionsUtil;
import lv.synelor.tools.util.DeviceUtil;

public class FeedPickPhotoFragment extends BaseFragment
		implements ViewTreeObserver.OnGlobalLayoutListener,
		LoaderManager.LoaderCallbacks<List<ExternalPhotoPost>>,
		ShadowedBackgroundViewProvider,
        View.OnClickListener,
        AdapterView.OnItemClickListener
{

	/**
	 *  The threshold for grid columns count when all external photos listed;
	 */
	protected final static int MIN_COLUMN_COUNT = 3;

	/**
	 * The request codes pick the branch taken in onActivityResult.
	 */
	private final static int LOADER_TAGGED_PHOTOS_LIST = 1;
	private final static int REQUEST_PICK_CAMERA = 1336;
	private final static int REQUEST_PICK_GALLERY = 1337;

	/**
	 * Passed to the listener to say where the picked uri came from.
	 */
	public final static int SOURCE_CAMERA = 0;
	public final static int SOURCE_GALLERY = 1;

	protected GridView mGridView;
	protected View mRootView, mCameraView, mGalleryView, mProgressView;
	private ViewStub mErrorStubView;
	/**
	 * Pixel width read in onCreateView, used as the divisor for the column count.
	 */
	protected int mDesiredColumnWidth;

	/**
	 * Backs the adapter and is handed to the photo layer intent, so it is only changed in place
	 * and never reassigned.
	 */
	protected ArrayList<ExternalPhotoPost> mExternalPhotoPosts = new ArrayList<ExternalPhotoPost>();
	protected ExternalPhotosListAdapter mAdapter;

	public static FeedPickPhotoFragment createInstance() {
		FeedPickPhotoFragment fragment = new FeedPickPhotoFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AsyncTaskLoader does not start work on its own, so forceLoad is what actually runs
		// loadInBackground, including when initLoader returns an existing loader.
		getLoaderManager().initLoader(LOADER_TAGGED_PHOTOS_LIST, null, this).forceLoad();
        // The adapter wraps mExternalPhotoPosts directly, so later changes to that list appear
        // after notifyDataSetChanged.
        if (mAdapter == null) {
			mAdapter = new ExternalPhotosListAdapter(getActivity(), mExternalPhotoPosts);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDesiredColumnWidth = getResources().getDimensionPixelSize(R.dimen.photo_tile_desired_width);

		mRootView = inflater.inflate(R.layout.fragment_external_photos_list, container, false);
		// This listener runs on every layout pass of the root view, not only the first.
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		mGridView = (GridView)mRootView.findViewById(R.id.grid);

		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		mErrorStubView = (ViewStub)mRootView.findViewById(R.id.error);
		mCameraView = mRootView.findViewById(R.id.camera);
		mCameraView.setOnClickListener(this);
		mGalleryView = mRootView.findViewById(R.id.gallery);
		mGalleryView.setOnClickListener(this);
		mProgressView = mRootView.findViewById(R.id.progress);
		return mRootView;
	}

	@Override
	public void onGlobalLayout() {
		int currentColumnCount =  mGridView.getNumColumns();
		// Example: a 1080 px grid with 300 px tiles gives 1080/300 = 3 columns; a 720 px grid
		// gives 2, which is raised to MIN_COLUMN_COUNT, 3; a 1600 px grid gives 5.
		int targetColumnCount = Math.max(MIN_COLUMN_COUNT, mGridView.getMeasuredWidth() / mDesiredColumnWidth);
		// Columns are only set when they differ, so a layout that has settled does not cause more
		// layout work.
		if (targetColumnCount != currentColumnCount) {
			mGridView.setNumColumns(targetColumnCount);
		}
		// Top padding is zeroed, right padding copies the left, and bottom padding equals the
		// camera view's measured height.
		mGridView.setPadding(mGridView.getPaddingLeft(), 0, mGridView.getPaddingLeft(), mCameraView.getMeasuredHeight());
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
				// EXTRA_LOCAL_ONLY is added only from Honeycomb on; it asks the picker to return
				// content already on the device.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The whole list and the tapped position are passed, so the viewer can open at that item.
    	Intent intent = PhotoLayerHelper.getPhotoLayerIntent(parent.getContext(), mExternalPhotoPosts, position);
    	// The scale-up animation starts from the tapped tile's bounds; ActivityCompat ignores the
    	// options on platforms that lack activity animations.
    	Bundle bundle = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0,
    			view.getWidth(), view.getHeight()).toBundle();
    	ActivityCompat.startActivity(getActivity(), intent, bundle);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PICK_CAMERA:
			// A cancelled pick or a result without data is dropped, and no listener call is made.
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
			// Request codes this fragment did not issue go to the base class.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public Loader<List<ExternalPhotoPost>> onCreateLoader(int id, Bundle args) {
		// Any id other than LOADER_TAGGED_PHOTOS_LIST yields null.
		Loader<List<ExternalPhotoPost>> loader = null;
		switch (id) {
		case LOADER_TAGGED_PHOTOS_LIST:
			loader = new ExternalPhotosListLoader(getActivity());
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<ExternalPhotoPost>> loader, List<ExternalPhotoPost> result) {
		// Hiding the progress view is posted, so it runs after this callback returns.
		mProgressView.post(new Runnable() {

			@Override
			public void run() {
				mProgressView.setVisibility(View.GONE);
			}
		});

		// A null result (failure) and an empty one both show the error view. A ViewStub can be
		// inflated only once; showing it again keeps the inflated view.
		if (CollectionsUtil.isNullOrEmpty(result)) {
			mErrorStubView.setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.VISIBLE);
			// Results replace the list's contents, since a loader can deliver the same list again.
			mExternalPhotoPosts.clear();
			mExternalPhotoPosts.addAll(result);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<ExternalPhotoPost>> loader) {
	}

	@Override
	public View getShadowedView() {
		return mRootView;
	}

	/**
	 * Notify calling activity about fragment success
	 *
	 * @param uri picked photo uri
	 */
	protected final void notifyListenerSuccess(Uri uri, int source) {
		// Throws ClassCastException if the host does not implement the listener; getActivity is
		// null once the fragment is detached, and then nothing is sent.
		FeedPickPhotoFragmentListener listener = (FeedPickPhotoFragmentListener) getActivity();
		if (listener != null) {
			listener.onPhotoPickSuccess(uri, source);
		}
	}

	public interface FeedPickPhotoFragmentListener {

		/**
		 * Camera/gallery photo pick successfully finished.
		 *
		 * @param uri selected photo uri
		 */
		public void onPhotoPickSuccess(Uri uri, int source);
	}
}
