package lv.synelor.pf.ui.main.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.Decoration;
import lv.synelor.pf.model.decoration.DecorationsPack;
import lv.synelor.pf.model.decoration.Effect;
import lv.synelor.pf.model.decoration.Filter;
import lv.synelor.pf.model.decoration.Frame;
import lv.synelor.pf.ui.shared.view.decoration.DecorationsPreviewsListView;
import lv.synelor.pf.util.decoration.DecorationManager;
import lv.synelor.pf.util.graphics.cache.BitmapLruDoubleCache;
import lv.synelor.tools.util.Logger;

/**
 * Builds {@link DecorationsPreviewsListView} instances filled with decoration
 * previews on a background thread.
 */
public final class PreviewsListFactory {
    private static String LOGTAG = Logger.makeLogTag(PreviewsListFactory.class);

    public interface PreviewsFactoryListener {
        /**
         * Callback which is invoked once {@link PreviewsListFactory#createPreviewsView}
         * finishes execution and list view filled with decorations of selected type
         * is ready.
         * @param listView Resulting list view which contains all previews for decoration
         *                 type.
         * @param type Decoration type, e.g. "frame", "filter" or "effect".
         */
        void onPreviewsListReady(DecorationsPreviewsListView listView, String type);
    }

    /**
     * A single worker runs requests one at a time, in the order they were submitted.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private PreviewsFactoryListener mPreviewsFactoryListener;
    private String mPendingType;

    public final void createFramesPreviewView(final Context context) {
        List<Frame> frames = DecorationManager.getInstance().getFrames();
        createPreviewsView(context, null, frames, Frame.TYPE, true);

        Logger.d(LOGTAG, "Requested preview view for frames");
    }


    public final void createEffectsPreviewView(final Context context) {
        List<Object> effects = DecorationManager.getInstance().getEffects();
        createPreviewsView(context, null, effects, Effect.TYPE, true);

        Logger.d(LOGTAG, "Requested preview view for effects");
    }

    public final void createFiltersPreviewView(final Context context) {
        List<Filter> filters = DecorationManager.getInstance().getFilters();
        createPreviewsView(context, null, filters, Filter.TYPE, true);

        Logger.d(LOGTAG, "Requested preview view for filters");
    }

    public final void createPreviewsView(final Context context, final DecorationsPack pack, final List decorations,
            final String type, final boolean local) {
        // A request for the type that is already pending is dropped, so repeated requests do not
        // queue duplicate work. A different type replaces mPendingType, and the earlier task's
        // result is then discarded by the check further down.
        synchronized (this) {
            if (TextUtils.equals(mPendingType, type)) {
                return;
            }

            mPendingType = type;
        }
        Logger.d(LOGTAG, "No such type is currently pending");

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the executor thread, so onPreviewsListReady is also invoked off the
                // main thread.
                int decorationSize = context.getResources().getDimensionPixelSize(R.dimen.decoration_preview_inner);

                // Local decorations get their bitmaps preloaded into the shared cache. Otherwise
                // the pack is downloaded if it is missing. A failed download is only logged, and
                // the view is still built and delivered.
                if (local) {
                    preloadDecorations(context, decorations, decorationSize);
                } else {
                    DecorationManager decorationManager = DecorationManager.getInstance();
                    boolean downloaded = decorationManager.hasDecorationsPackDownloaded(context, pack);
                    if (!downloaded) {
                        try {
                            decorationManager.downloadDecorationPack(context, pack);
                        } catch (IOException e) {
                            Log.e("PreviewsListFactory", "Failed to load decoration pack", e);
                        }
                    }
                }

                final DecorationsPreviewsListView view = new DecorationsPreviewsListView(context);
                view.setDecorations(pack, decorations);
                // The view is delivered only if no other type replaced this one while it was being
                // built. mPendingType is cleared even when there is no listener, so the same type
                // can be requested again. The check and the clearing hold the lock that a new
                // request takes, so a type set in between is never cleared.
                synchronized (PreviewsListFactory.this) {
                    if (TextUtils.equals(mPendingType, type)) {
                        if (mPreviewsFactoryListener != null) {
                            mPreviewsFactoryListener.onPreviewsListReady(view, type);
                        }

                        mPendingType = null;
                    }
                }
            }
        });
    }

    /**
     * Entries that are not Decoration are skipped. A bitmap is loaded and stored only on a cache
     * miss. A load failure is logged and the loop moves on to the next entry. max is the inner
     * preview size in pixels.
     */
    private static final void preloadDecorations(final Context context, final List decorations, final int max) {
        // Cache decoration, if it hasn't been cached
        for (Object obj : decorations) {
            if (!(obj instanceof Decoration)) {
                continue;
            }

            Decoration decoration = (Decoration) obj;

            Bitmap bitmap = BitmapLruDoubleCache.getSharedCache().get(decoration.getType() + decoration.getIndex(), true);
            if (bitmap == null) {
                try {
                    bitmap = DecorationManager.getInstance().getDecorationBitmap(context, decoration, true, max);
                    BitmapLruDoubleCache.getSharedCache().put(decoration.getType() + decoration.getIndex(),
                            bitmap, Bitmap.CompressFormat.PNG, 100);
                } catch (IOException e) {
                    Logger.e(LOGTAG, "Unable to load decoration " + decoration.getType() + " " + decoration.getIndex(), e);
                }
            }
        }
    }

    public void setPreviewsFactoryListener(PreviewsFactoryListener previewsFactoryListener) {
        mPreviewsFactoryListener = previewsFactoryListener;
    }
}
