/*
 * Binds each mask of one pack to a grid cell made of a MaskPreviewView. Every holder this adapter
 * creates shares the adapter's single-thread executor and bitmap LRU cache. Preview loads
 * therefore queue on one background thread, and decoded bitmaps outlive view recycling. A click
 * passes the pack and the holder's currently bound mask to the listener.
 */
package lv.synelor.pf.ui.main.mask.maskpack;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.Mask;
import lv.synelor.pf.model.decoration.MaskPack;
import lv.synelor.pf.ui.shared.graphics.IVDarkenStateDrawable;
import lv.synelor.tools.util.DeviceUtil;
import lv.synelor.tools.util.graphics.cache.BitmapMemoryLruCache;

class MaskPackAdapter extends RecyclerView.Adapter<MaskPackAdapter.MaskViewsHolder> {

    /**
     * One background thread shared by all preview views of this adapter, so their image loads run
     * one after another.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private BitmapMemoryLruCache<Mask> mMasksMemoryCache;

    interface OnMaskClickListener {
        void onMaskClick(MaskPack pack, Mask mask);
    }

    private MaskPack mMaskPack;
    private MaskPackAdapter.OnMaskClickListener mListener;

    public MaskPackAdapter(Context context, MaskPack pack, OnMaskClickListener listener) {
        mMaskPack = pack;
        mListener = listener;
        prepareMemoryCache(context);
    }

    private final void prepareMemoryCache(Context context) {
        // try take 1/4 of mem class
        int memClass = DeviceUtil.getMemoryClassBytes(context);
        // The cache gets a quarter of the byte value DeviceUtil reports; for example 67108864
        // gives a cache limit of 16777216.
        int memCacheSize = memClass / 4;
        mMasksMemoryCache = new BitmapMemoryLruCache<>(memCacheSize);
    }

    @Override
    public MaskViewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MaskPreviewView view = new MaskPreviewView(parent.getContext());
        return new MaskViewsHolder(view);
    }

    @Override
    public void onBindViewHolder(MaskViewsHolder holder, int position) {
        // The position indexes the same decoration list that getItemCount sizes, so both must read
        // the pack's current list.
        holder.update(mMaskPack.getDecorations().get(position));
    }

    @Override
    public int getItemCount() {
        return mMaskPack.getDecorations().size();
    }

    protected class MaskViewsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MaskPreviewView mView;
        private Mask mMask;

        MaskViewsHolder(View v) {
            super(v);
            mView = (MaskPreviewView) v;

            int padding = mView.getContext().getResources().getDimensionPixelSize(R.dimen.padding_xlarge);
            mView.setPadding(padding, padding, padding, padding);
            // Cache and executor are attached once per holder, so recycled holders keep sharing
            // them without rebinding.
            mView.setMemoryCache(mMasksMemoryCache);
            mView.setExecutorService(mExecutorService);
            mView.setOnClickListener(this);
            mView.setBackgroundDrawable(new IVDarkenStateDrawable(mView));
        }

        public void update(Mask mask) {
            // Kept so that onClick reports the mask bound now, not the one bound when the holder
            // was created.
            mMask = mask;
            mView.setMask(mMaskPack, mMask);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null)
                mListener.onMaskClick(mMaskPack, mMask);
        }
    }
}
