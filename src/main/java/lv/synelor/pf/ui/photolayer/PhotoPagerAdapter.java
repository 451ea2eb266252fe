/*
 * Backs a ViewPager of post photos. Each page is a new ExternalPhotoView added to the container
 * and filled by Picasso from the post's standard photo URL; destroyItem removes it again when the
 * pager drops the page.
 */
package lv.synelor.pf.ui.photolayer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import lv.synelor.pf.app.App;
import lv.synelor.pf.model.parse.ExternalPhotoPost;

/**
 * One page per post, showing the post's standard photo.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<ExternalPhotoPost> mPhotoPosts;

    public PhotoPagerAdapter(Context context, List<ExternalPhotoPost> photoPosts) {
        mContext = context;
        // Kept by reference, so the count follows later changes to the list, but the pager only
        // picks them up after notifyDataSetChanged.
        mPhotoPosts = photoPosts;
    }

    @Override
    public int getCount() {
        return mPhotoPosts.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ExternalPhotoView view = new ExternalPhotoView(mContext);
        // Picasso loads asynchronously, so the page shows before its image arrives.
        App.get(mContext).getPicasso().load(mPhotoPosts.get(position).getPhotoStandard().getUrl()).into(view);
        container.addView(view);
        // The view itself is the page key, which is why isViewFromObject compares by identity and
        // destroyItem casts it back to a View.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
