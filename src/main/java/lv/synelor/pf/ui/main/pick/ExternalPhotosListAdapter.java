/*
 * Turns a list of external photo posts into tiles: each row reuses or creates a tile view, then
 * has the app's shared Picasso instance load the post's thumbnail URL into it. The current mode is
 * reported as the view type of every position, so recycled views are pooled per mode.
 */
package lv.synelor.pf.ui.main.pick;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import lv.synelor.pf.app.App;
import lv.synelor.pf.model.parse.ExternalPhotoPost;
import lv.synelor.pf.ui.photolayer.FeedTileView;

public class ExternalPhotosListAdapter extends ArrayAdapter<ExternalPhotoPost> {

	public static final int MODE_GRID = 0;
	public static final int MODE_LIST = 1;
	
	private int mMode;

	public ExternalPhotosListAdapter(Context context, List<ExternalPhotoPost> items) {
		super(context, 0, items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because getView only ever returns FeedTileView instances for recycling.
		FeedTileView view = (FeedTileView) convertView;
		if (view == null) {
			view = new FeedTileView(getContext());
		}
		ExternalPhotoPost item = getItem(position);
		App.get(getContext()).getPicasso().load(item.getPhotoThumb().getUrl()).into(view);
		return view;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return mMode;
	}
	
	/**
	 * Pass MODE_GRID or MODE_LIST only, because view types must stay below getViewTypeCount(),
	 * which is 2.
	 */
	public final void setMode(int mode) {
		mMode = mode;
	}
}
