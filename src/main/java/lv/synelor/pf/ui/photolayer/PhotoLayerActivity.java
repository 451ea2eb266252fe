/*
 * A paged viewer over a list of ExternalPhotoPost items, using a depth transition between pages.
 * On first creation the list and start index come from the launching intent through
 * PhotoLayerHelper; after recreation they come from the saved state. onSaveInstanceState stores
 * the list and the pager's current page, so recreation returns to the photo being viewed rather
 * than the original start index.
 */
package lv.synelor.pf.ui.photolayer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import lv.synelor.pf.R;
import lv.synelor.pf.model.parse.ExternalPhotoPost;
import lv.synelor.pf.ui.shared.BaseActivity;
import lv.synelor.pf.ui.shared.util.pager.DepthPageTransformer;

public class PhotoLayerActivity extends BaseActivity {

    /**
     * Same key values as in PhotoLayerHelper; here they are used only for the saved-state bundle.
     */
    private static final String EXTRA_PHOTO_LIST = "phtlist";
    private static final String EXTRA_PHOTO_POSITION = "phtpos";

    private ArrayList<ExternalPhotoPost> mPhotoPosts;
    private PhotoPagerAdapter mAdapter;
    private ViewPager mPagerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_layer);

        mPagerView = (ViewPager) findViewById(R.id.pager);
        mPagerView.setPageTransformer(true, new DepthPageTransformer());

        int position;
        if (savedInstanceState == null) {
            mPhotoPosts = PhotoLayerHelper.extractPhotoPosts(getIntent());
            position = PhotoLayerHelper.extractPhotoPosition(getIntent());
        } else {
            mPhotoPosts = savedInstanceState.getParcelableArrayList(EXTRA_PHOTO_LIST);
            position = savedInstanceState.getInt(EXTRA_PHOTO_POSITION);
        }

        preparePagerAdapter(position);
    }

    private void preparePagerAdapter(int position) {
        mAdapter = new PhotoPagerAdapter(this, mPhotoPosts);

        mPagerView.setAdapter(mAdapter);
        // Set after setAdapter, so the pager has pages to move to.
        mPagerView.setCurrentItem(position);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(EXTRA_PHOTO_LIST, mPhotoPosts);
        // Saves the page currently shown, not the index the activity was launched with.
        outState.putInt(EXTRA_PHOTO_POSITION, mPagerView.getCurrentItem());
    }

}
