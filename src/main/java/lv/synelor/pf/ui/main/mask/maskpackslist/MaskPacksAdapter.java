/*
 * Binds a list of MaskPack objects to grid cells that show a name and an image chosen by cell
 * size, loaded with the app's shared Picasso instance. The list given to the constructor is read
 * directly, so its owner mutates it and then calls the notify methods. Each view holder remembers
 * the pack it last bound and reports image taps to the MaskPacksAdapterListener.
 */
package lv.synelor.pf.ui.main.mask.maskpackslist;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import lv.synelor.pf.R;
import lv.synelor.pf.app.App;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.ui.shared.graphics.IVDarkenStateDrawable;
import lv.synelor.pf.ui.shared.util.Ui;

class MaskPacksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's own list object; its later changes show up once the caller notifies.
     */
    private List<MaskPack> mMaskPacks;

    private MaskPacksAdapterListener mListener;

    public MaskPacksAdapter(List<MaskPack> maskPacks, MaskPacksAdapterListener listener) {
        mMaskPacks = maskPacks;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_mask_pack, parent, false);
        MaskPackViewsHolder holder = new MaskPackViewsHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MaskPack pack = mMaskPacks.get(position);
        // Only one view type is created by this adapter, so the cast always matches.
        MaskPackViewsHolder viewHolder = (MaskPackViewsHolder) holder;

        viewHolder.update(pack);
    }


    @Override
    public int getItemCount() {
        return mMaskPacks.size();
    }


    /**
     * One grid cell; the image view, not the whole item, is the tap target.
     */
    protected class MaskPackViewsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private MaskPack mMaskPack;

        private ImageView mImageView;
        private TextView mTextView;


        MaskPackViewsHolder(View view) {
            super(view);

            mImageView = (ImageView) view.findViewById(R.id.image);
            mImageView.setOnClickListener(this);

            mImageView.setBackgroundDrawable(new IVDarkenStateDrawable(mImageView));


            mTextView = (TextView) view.findViewById(R.id.name);
        }

        public void update(final MaskPack pack) {

            mMaskPack = pack;


            // Holders are recycled, so the previous pack's image is cleared first; a pack with no
            // image that is not local keeps this empty view.
            mImageView.setImageDrawable(null);
            mTextView.setText(pack.getName());


            if (pack.getImage() != null) {

                // loadImage needs the measured width for both the variant choice and the resize; a
                // width of 0 means layout has not run yet.
                if (mImageView.getMeasuredWidth() == 0) {
                    // image not measured yet
                    // wait for predraw call

                    mImageView.getViewTreeObserver()
                            .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {

                                    loadImage(pack);

                                    // Detached after its first call so the load runs once per
                                    // bind; returning true lets the draw go ahead.
                                    Ui.removeListener(mImageView, this);

                                    return true;
                                }
                            });

                } else {
                    loadImage(pack);
                }


            } else {
                if (pack.isLocal()) {
                    // local pack without icon
                    mImageView.setImageResource(R.drawable.ic_pack_default);
                }
            }

        }

        private void loadImage(MaskPack pack) {

            // pick the image variant that suits the measured view size


            int size = mImageView.getMeasuredWidth();

            Uri image = pack.getImage().getUrlBig();


            // Start from the big URL and step down by size: a width of 200 takes medium, a width
            // of 100 passes both checks and takes small, and 300 keeps big. A missing larger URL
            // also falls back to the next smaller one that exists.
            if ((image == null || size <= 256) && pack.getImage().getUrlMedium() != null) {
                image = pack.getImage().getUrlMedium();
            }

            if ((image == null || size <= 128) && pack.getImage().getUrlSmall() != null) {
                image = pack.getImage().getUrlSmall();
            }


            picasso()
                    .load(image)
                    .placeholder(R.drawable.placeholder_grey_rounded)
                    .resize(size, size)
                    .centerInside()
                    .into(mImageView);
        }

        @Override
        public void onClick(View view) {
            // Reports the pack from the most recent update call.
            if (mListener != null) {
                mListener.onMaskPackClicked(mMaskPack);
            }
        }


        private Picasso picasso() {
            return App.get(mImageView.getContext()).getPicasso();
        }
    }


    public interface MaskPacksAdapterListener {
        void onMaskPackClicked(MaskPack pack);
    }
}
