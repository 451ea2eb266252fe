/*
 * Shows a photo from a content Uri inside a fixed crop square and produces the cropped bitmap. The
 * Uri comes from the arguments set in createInstance and is kept across recreation in saved state.
 * Once the activity exists, LoadSourceImageLoader decodes a preview, and setupImageView scales it
 * so its shorter side fills the crop square. The Crop button starts SaveCropImageLoader with the
 * current display and crop rectangles, and a non-null result goes to the hosting activity, which
 * must implement CropPhotoFragmentListener. setState switches the progress view, the image view
 * and the action bar's right item between loading, error and cropping.
 */
package lv.synelor.pf.ui.main.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import lv.synelor.pf.R;
import lv.synelor.pf.ui.main.ActionBarController;
import lv.synelor.pf.ui.main.ShadowedBackgroundViewProvider;
import lv.synelor.pf.ui.main.UIHelperProvider;
import lv.synelor.pf.ui.shared.BaseFragment;
import lv.synelor.pf.ui.shared.view.CropRectOverlayView;
import lv.synelor.pf.ui.shared.view.photoview.PhotoView;
import lv.synelor.tools.ui.util.UIThreadUtil;

public class CropPhotoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Bitmap>, ShadowedBackgroundViewProvider
{
    /**
     * Bundle keys shared by the creation arguments and the saved instance state.
     */
    private static final String EXTRA_SOURCE_URI = "uri";
    private static final String EXTRA_IMAGE_CACHED = "ichd";

    /**
     * Loader ids; onCreateLoader and onLoadFinished branch on them, and both Cancel and back
     * destroy both loaders.
     */
    private static final int LOADER_LOAD_IMAGE = 0;
    private static final int LOADER_SAVE_IMAGE = 1;

    /**
     * States accepted by setState; any other value changes nothing.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_CROPPING = 2;

    protected CropRectOverlayView mCropRectOverlayView;
    protected PhotoView mImageView;
    /**
     * Decoded preview from the load loader; null until loading finishes, and still null when
     * decoding failed.
     */
    private Bitmap mImage;
    protected View mProgressView;
    protected View mRootView;

    private Uri mSourceUri;
    /**
     * Read from saved state; when true, onActivityCreated starts no load loader.
     */
    private boolean mImageCached;

    /**
     * Builds the fragment with the source Uri stored in its arguments, which onCreate reads when
     * no saved state supplies one.
     */
    public static CropPhotoFragment createInstance(Uri photoSource)
    {

        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_SOURCE_URI, photoSource);

        CropPhotoFragment fragment = new CropPhotoFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            mSourceUri = savedInstanceState.getParcelable(EXTRA_SOURCE_URI);
            mImageCached = savedInstanceState.getBoolean(EXTRA_IMAGE_CACHED);
        }
        // Falls back to the arguments on first creation and also when the saved state held no Uri.
        if (mSourceUri == null)
        {
            mSourceUri = getArguments().getParcelable(EXTRA_SOURCE_URI);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (!mImageCached)
        {
            // forceLoad is needed because Loader's default onStartLoading starts no work and these
            // loaders do not override it. Crop stays disabled until onLoadFinished enables it.
            getLoaderManager().initLoader(LOADER_LOAD_IMAGE, null, this).forceLoad();
            getActionBarController().setRightItemEnabled(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.fragment_crop_photo, container, false);
        mImageView = (PhotoView) mRootView.findViewById(R.id.image);
        mCropRectOverlayView = (CropRectOverlayView) mRootView.findViewById(R.id.empty_rect);
        mProgressView = mRootView.findViewById(R.id.progress);
        // The view starts in the loading state; onLoadFinished later moves it to cropping or
        // error.
        setState(STATE_LOADING);
        return mRootView;
    }

    /**
     * Requires the hosting activity to implement UIHelperProvider, or the cast throws. LOADING
     * only shows the progress view and leaves the other controls as they are; CROPPING hides
     * progress with INVISIBLE, while ERROR uses GONE.
     */
    private void setState(int state)
    {
        ActionBarController actionBarController = ((UIHelperProvider) getActivity()).getUIHelper().getActionBarController();
        switch (state)
        {
            case STATE_LOADING:
            {
                mProgressView.setVisibility(View.VISIBLE);
                break;
            }

            case STATE_ERROR:
            {
                actionBarController.setRightItemEnabled(false);
                mImageView.setEnabled(false);
                mProgressView.setVisibility(View.GONE);
                break;
            }

            case STATE_CROPPING:
            {
                mProgressView.setVisibility(View.INVISIBLE);
                actionBarController.setRightItemEnabled(true);
                mImageView.setEnabled(true);
                break;
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The decoded source bitmap is owned here and recycled only when the fragment is
        // destroyed. On a configuration change the kept loader hands it to the new fragment.
        if (mImage != null && !getActivity().isChangingConfigurations())
        {
            mImage.recycle();
        }
    }

    /**
     * Hides the image, the overlay and the progress view; nothing in this class makes the image or
     * overlay visible again.
     */
    public void hideViews()
    {
        mImageView.setVisibility(View.GONE);
        mCropRectOverlayView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareActionBarItems(ActionBarController.ActionBarItems actionBarItems)
    {
        super.onPrepareActionBarItems(actionBarItems);

        // Cancel destroys both loaders before leaving, so no load or crop result is delivered
        // afterwards, then hands over to the activity's back handling.
        actionBarItems.setLeftItem(new ActionBarController.ActionBarItem().setTextRes(R.string.Cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActionBarController().setLeftItemEnabled(false);
                getLoaderManager().destroyLoader(LOADER_LOAD_IMAGE);
                getLoaderManager().destroyLoader(LOADER_SAVE_IMAGE);
                getActivity().onBackPressed();
            }
        }));
        // Crop is disabled while saving, so a second tap cannot start another save; onLoadFinished
        // re-enables it only if saving fails.
        actionBarItems.setRightItem(new ActionBarController.ActionBarItem().setTextRes(R.string.Crop).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActionBarController().setRightItemEnabled(false);
                // restartLoader drops any earlier save loader, so onCreateLoader builds a new one
                // with the display and crop rectangles as they are at this tap.
                getLoaderManager().restartLoader(LOADER_SAVE_IMAGE, null, CropPhotoFragment.this).forceLoad();
                setState(STATE_LOADING);
            }
        }));
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putParcelable(EXTRA_SOURCE_URI, mSourceUri);
        outState.putBoolean(EXTRA_IMAGE_CACHED, mImageCached);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args)
    {
        // Returns null for an unknown id.
        Loader<Bitmap> loader = null;
        switch (id)
        {
            case LOADER_LOAD_IMAGE:
            {
                loader = new LoadSourceImageLoader(getActivity(), mSourceUri);
                break;
            }
            case LOADER_SAVE_IMAGE:
            {
                // The rectangles are read once here, so moving the image after this does not
                // change the running save.
                loader = new SaveCropImageLoader(getActivity(), mSourceUri, mImageView.getDisplayRect(), mCropRectOverlayView.getCropRect());
                break;
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap data)
    {
        switch (loader.getId())
        {
            case LOADER_LOAD_IMAGE:
            {
                // A null bitmap means the loader could not read or decode the source.
                mImage = data;
                if (mImage == null)
                {
                    Toast.makeText(getActivity(), R.string.unable_load_photo, Toast.LENGTH_LONG).show();
                    setState(STATE_ERROR);
                }
                else
                {
                    getActionBarController().setRightItemEnabled(true);
                    // setupImageView reads mImage, so it may only run in this non-null branch.
                    setupImageView();
                    mImageView.setImageBitmap(mImage);
                    setState(STATE_CROPPING);
                }
                break;
            }

            case LOADER_SAVE_IMAGE:
            {
                if (data != null)
                {
                    // On success the loading state is left as it is, and the bitmap goes to the
                    // activity.
                    notifyListenerSuccess(data);
                }
                else
                {
                    getActionBarController().setRightItemEnabled(true);
                    Toast.makeText(getActivity(), R.string.unable_crop_photo, Toast.LENGTH_LONG).show();
                    setState(STATE_CROPPING);
                }
                break;
            }
        }
    }

    /**
     * Treats the crop rectangle's width as the side of a square. boundsRect holds the gap between
     * each view edge and that square. For example, a 1080x1500 view with the square at left 90,
     * top 300 and side 900 gives (90, 300, 90, 300). The minimum scale makes the image's shorter
     * side equal the square's side.
     */
    private void setupImageView()
    {
        Rect rect = mCropRectOverlayView.getCropRect();
        int newImageSize = rect.width();

        Rect boundsRect = new Rect(rect.left,
                rect.top,
                mImageView.getMeasuredWidth() - rect.left - newImageSize,
                mImageView.getMeasuredHeight() - rect.top - newImageSize);

        mImageView.setOffsetBoundsRect(boundsRect);
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        // Example: a 1600x1200 image and a 600-pixel square give scale 600 / 1200 = 0.5, so min
        // 0.5, mid 0.75 and max 1.0, and the view starts at the minimum.
        float scale;
        if (mImage.getWidth() >= mImage.getHeight())
        {
            scale = (float) newImageSize / mImage.getHeight();
        }
        else
        {
            scale = (float) newImageSize / mImage.getWidth();
        }
        mImageView.setMaxScale(2 * scale);
        mImageView.setMidScale(1.5f * scale);
        mImageView.setMinScale(scale);
        mImageView.zoomTo(scale, 0, 0);
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader)
    {
    }

    /**
     * Destroys both loaders so no result arrives after leaving, then returns false whatever the
     * base class did.
     */
    @Override
    public boolean onBackPressed()
    {
        super.onBackPressed();
        getLoaderManager().destroyLoader(LOADER_LOAD_IMAGE);
        getLoaderManager().destroyLoader(LOADER_SAVE_IMAGE);
        return false;
    }

    /**
     * Requires the activity to implement CropPhotoFragmentListener, or the cast throws. A fragment
     * with no activity sends nothing. The callback is queued on the main thread with zero delay
     * instead of being called directly.
     */
    protected final void notifyListenerSuccess(final Bitmap result)
    {
        final CropPhotoFragmentListener listener = (CropPhotoFragmentListener) getActivity();
        if (listener != null)
        {
            UIThreadUtil.queueOnMain(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onPhotoCropSuccess(result);
                }
            }, 0);
        }
    }

    /**
     * Returns the overlay's crop rectangle, not the image view's bounds.
     */
    public final Rect getImageViewRect()
    {
        return mCropRectOverlayView.getCropRect();
    }

    @Override
    public View getShadowedView()
    {
        return mRootView;
    }

    /**
     * Implemented by the hosting activity to receive the cropped bitmap.
     */
    public static interface CropPhotoFragmentListener
    {
        public void onPhotoCropSuccess(Bitmap result);
    }

}
