/*
 * Shows a horizontally scrolling strip of preview tiles built from a mixed list of DecorationsPack
 * and Decoration entries passed to setDecorations. Each rebuild clears a single horizontal
 * LinearLayout and adds one fixed-size tile per entry. Each tile carries a PreviewViewTag that
 * holds its views and the entry object. Pack images are loaded with Picasso. Local decoration
 * images come from the shared bitmap cache, and remote ones are decoded on a background thread and
 * then set on the tile's ImageView. Selection, purchase updates and the scale animations all walk
 * the container's children and read those tags, and clicks forward the tag's entry to the
 * listener.
 */
package lv.synelor.pf.ui.shared.view.decoration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lv.synelor.pf.R;
import lv.synelor.pf.model.decoration.Decoration;
import lv.synelor.pf.model.decoration.DecorationsPack;
import lv.synelor.pf.util.decoration.DecorationManager;
import lv.synelor.pf.util.graphics.cache.BitmapLruDoubleCache;
import lv.synelor.tools.ui.util.UIThreadUtil;
import lv.synelor.tools.ui.util.animation.SimpleAnimationListener;
import lv.synelor.tools.util.DeviceUtil;

public class DecorationsPreviewsListView extends HorizontalScrollView {

    /**
     * Receives the entry object of a clicked tile; while it is null, clicks on tiles do nothing.
     */
    protected OnDecorationClickListener mOnDecorationClickListener;

    /**
     * The scroll view's only child, holding the tiles in list order; every method that looks at
     * tiles iterates over its children.
     */
    private LinearLayout mContainerView;

    /**
     * Typed as Object because it mixes packs and decorations; setDecorations fills this list with
     * the caller's entries instead of keeping the caller's list.
     */
    private final List<Object> mDecorations = new ArrayList<>();

    /**
     * Pixel sizes resolved once in onCreate; the width is also the target width for remote
     * decoding, and half of each size is the scale pivot.
     */
    private int mPreviewViewWidth, mPreviewViewHeight, mPaddingMicro;

    /**
     * Values reported by getAnimationState.
     */
    public static final int ANIMATION_STATE_IDLE = 0,
                            ANIMATION_STATE_IN = 1,
                            ANIMATION_STATE_OUT = 2;

    /**
     * Set by animateIn or animateOut, and returned to idle when the animation ends or when no tile
     * is animated.
     */
    private int mAnimationState = ANIMATION_STATE_IDLE;

    /**
     * The pack the current list belongs to; it is passed to DecorationManager for remote previews
     * and tested against purchased packs.
     */
    private DecorationsPack mDecorationPack;

    public DecorationsPreviewsListView(Context context) {
        super(context);
        // Every constructor finishes with the same setup.
        onCreate();
    }

    public DecorationsPreviewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public DecorationsPreviewsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreate();
    }

    @SuppressLint("NewApi")
    public void onCreate() {
        mPreviewViewWidth = getContext().getResources().getDimensionPixelSize(R.dimen.decoration_preview_width);
        mPreviewViewHeight = getContext().getResources().getDimensionPixelSize(R.dimen.decoration_preview_height);
        mPaddingMicro = getContext().getResources().getDimensionPixelSize(R.dimen.padding_micro);
        // Overscroll is turned off only on API levels the version check accepts.
        if (DeviceUtil.isMinSDK(Build.VERSION_CODES.GINGERBREAD)) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
        setScrollbarFadingEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // The container must exist before the rebuild, which starts by removing its children.
        setupContainerView();
        rebuildDecorationsViews();
    }

    private final void setupContainerView() {
        mContainerView = new LinearLayout(getContext());
        mContainerView.setOrientation(LinearLayout.HORIZONTAL);
        mContainerView.setGravity(Gravity.CENTER);
        addView(mContainerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces both the pack and the entries, then rebuilds all tiles at once; earlier tiles and
     * their pending image loads are not reused.
     */
    public final void setDecorations(final DecorationsPack pack, final List<Object> objects) {
        mDecorationPack = pack;
        mDecorations.clear();
        mDecorations.addAll(objects);
        rebuildDecorationsViews();
    }

    /**
     * Only DecorationsPack and Decoration entries build a preview. Each preview is sized to the
     * preview dimensions with a micro margin on both sides. The constructors call this once while
     * the list is still empty, so nothing is added then. Previews of an earlier list are removed.
     */
    protected final void rebuildDecorationsViews() {
        mContainerView.removeAllViews();
        final DecorationsPack decorationPack = mDecorationPack;
        View view;
        for (Object dec:mDecorations) {
            view = null;
            if (dec instanceof DecorationsPack) {
                final DecorationsPack pack = (DecorationsPack)dec;
                view = createPreviewView(pack);
                final PreviewViewTag tag = (PreviewViewTag) view.getTag();
                UIThreadUtil.executeOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Loads the pack's small image into the tile through the tag captured
                        // above.
                        Picasso.with(getContext()).load(pack.getImage().getUrlSmall()).into(tag.imageView);
                    }
                });
            } else if (dec instanceof Decoration) {
                final Decoration decoration = (Decoration)dec;
                view = createPreviewView(decoration);
                if (decoration.isLocal()) {
                    // Local previews are read from the shared cache under a key made from the
                    // decoration's type and index, and set on the tile right away.
                    Bitmap previewImage = BitmapLruDoubleCache.getSharedCache().get(decoration.getType() + decoration.getIndex(), true);
                    setImageForPreview(view, previewImage);
                } else {
                    final PreviewViewTag tag = (PreviewViewTag) view.getTag();
                    // Remote decorations are decoded off the main thread. The captured tag lets
                    // the result reach this preview's ImageView. The pack is the one set with this
                    // list, taken before the thread starts.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                final Bitmap image = DecorationManager.getInstance().getBitmap(decorationPack, decoration, mPreviewViewWidth);
                                UIThreadUtil.executeOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        tag.imageView.setImageBitmap(image);
                                    }
                                });
                            } catch (IOException e) {
                                Log.e("DecorationsPreviewsView", "Failed loading decoration", e);
                            }
                        }
                    }.start();
                }
            }
            // Every tile has the same size: with a width of 100 px and a micro padding of 4 px,
            // each tile takes 108 px of the strip.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mPreviewViewWidth, mPreviewViewHeight);
            lp.rightMargin = mPaddingMicro;
            lp.leftMargin = mPaddingMicro;
            mContainerView.addView(view, lp);
        }
        invalidate();
    }

    /**
     * Builds a decoration tile: a decoration that is not free gets the buy icon, and a free one
     * has its icon cleared. The tag keeps the decoration for clicks and selection.
     */
    private View createPreviewView(Decoration decoration) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_decoration_preview, null, false);
        final PreviewViewTag tag = new PreviewViewTag(view);
        tag.object = decoration;
        tag.textView.setText(decoration.getName());
        if (!decoration.isFree()) {
            tag.iconView.setImageResource(R.drawable.ic_decoration_buy);
        } else {
            tag.iconView.setImageBitmap(null);
        }
        return view;
    }

    /**
     * Builds a pack tile with the pack icon and name; rebuildDecorationsViews fills in its image
     * afterwards.
     */
    private View createPreviewView(DecorationsPack pack) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_decoration_preview, null, false);
        final PreviewViewTag tag = new PreviewViewTag(view);
        tag.iconView.setImageResource(R.drawable.ic_pack_preview);
        tag.textView.setText(pack.getName());
        tag.object = pack;
        return view;
    }

    /**
     * The view must come from createPreviewView, since its tag is cast to PreviewViewTag.
     */
    protected final void setImageForPreview(View view, Bitmap bitmap) {
        final PreviewViewTag tag = (PreviewViewTag)view.getTag();
        tag.imageView.setImageBitmap(bitmap);
    }

    /**
     * Matches by identity, not equals. A null argument selects every decoration tile whose index
     * is 0, and pack tiles are always deselected. For example, passing null with decorations of
     * index 0, 1 and 2 selects only the first.
     */
    public final void setSelectedDecoration(Decoration dec) {
        PreviewViewTag tag;
        boolean selected;
        View v;
        int count = mContainerView.getChildCount();
        for (int i=0;i<count;i++) {
            v = mContainerView.getChildAt(i);
            tag = (DecorationsPreviewsListView.PreviewViewTag)v.getTag();
            selected = false;
            if (tag.object instanceof Decoration) {
                Decoration tdecoration = (Decoration)tag.object;
                if ( (dec == null && tdecoration.getIndex() == 0) || tag.object == dec ) {
                    selected = true;
                }
            }
            v.setSelected(selected);
        }
    }

    /**
     * Only children that pass the bounds check are animated. If none pass, the listener never
     * fires, so endRunnable is run directly and the state goes back to idle. animateAllOffScreen
     * is not read here.
     */
    public final void animateScale(final Runnable endRunnable, float fromScale, float toScale, Interpolator interpolator, boolean animateAllOffScreen) {
        // The strip is made visible first, so animateIn can show a hidden strip.
        setVisibility(View.VISIBLE);
        // The pivot is relative to each animated tile, so with tiles of 100 by 80 px every tile
        // scales about its own point (50, 40).
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, mPreviewViewWidth * 0.5f, mPreviewViewHeight * 0.5f);
        scaleAnimation.setDuration(getResources().getInteger(R.integer.animation_duration_short));
        scaleAnimation.setInterpolator(interpolator);
        // Fill after keeps the end scale, so after animateOut the tiles stay at scale 0 until
        // another animation runs.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillBefore(true);
        scaleAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (endRunnable != null) {
                    endRunnable.run();
                }
                mAnimationState = ANIMATION_STATE_IDLE;
            }
        });
        int animatedViewsCount = 0, count = mContainerView.getChildCount();
        View v;
        for (int i=0;i<count;i++) {
            v = mContainerView.getChildAt(i);
            // Compares against the container's own width, not the visible scroll window. Before
            // the first layout every tile's right edge is 0, so no tile passes and the end
            // runnable runs at once.
            if (v.getLeft() < mContainerView.getMeasuredWidth() && v.getRight() > 0) {
                v.startAnimation(scaleAnimation);
                animatedViewsCount++;
            }
        }
        if (animatedViewsCount == 0) {
            if (endRunnable != null) {
                endRunnable.run();
            }
            mAnimationState = ANIMATION_STATE_IDLE;
        }
    }

    public final void animateOut(final Runnable endRunnable) {
        // The state is set before animateScale, which sets it back to idle when nothing animates.
        mAnimationState = ANIMATION_STATE_OUT;
        animateScale(endRunnable, 1, 0, new AccelerateInterpolator(), false);
    }

    /**
     * Grows the tiles from 0 to full size with deceleration, and reports the in state while
     * running.
     */
    public final void animateIn(final Runnable endRunnable) {
        mAnimationState = ANIMATION_STATE_IN;
        animateScale(endRunnable, 0, 1, new DecelerateInterpolator(), true);
    }

    /**
     * Creating the tag binds it to the view and sets the shared click listener, so every tile is
     * clickable and readable by the methods that cast tags.
     */
    private final class PreviewViewTag {
        public ImageView iconView, imageView;
        public TextView textView;
        public Object object;
        public PreviewViewTag(View view) {
            iconView = (ImageView)view.findViewById(R.id.preview_icon);
            imageView = (ImageView)view.findViewById(R.id.preview_image);
            textView = (TextView)view.findViewById(R.id.preview_name);
            view.setTag(this);
            view.setOnClickListener(mOnClickListenerInternal);
        }
    }

    public int getAnimationState() { return mAnimationState; }

    public void setOnDecorationClickListener(OnDecorationClickListener onDecorationClickListener) {
        mOnDecorationClickListener = onDecorationClickListener;
    }

    /**
     * Forwards the clicked tile's entry, either a pack or a decoration, to the listener.
     */
    protected View.OnClickListener mOnClickListenerInternal = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final PreviewViewTag tag = (PreviewViewTag)view.getTag();
            if (mOnDecorationClickListener != null) {
                mOnDecorationClickListener.onDecorationClick(tag.object);
            }
        }
    };

    public DecorationsPack getDecorationPack() { return mDecorationPack; }

    /**
     * Acts only when the purchased set contains this list's pack. In that case it clears the buy
     * icon on every decoration tile, while pack tiles keep their icon.
     */
    public void onPurchasesUpdate(Set<DecorationsPack> purchases) {
        if (purchases.contains(mDecorationPack)) {
            int count = mContainerView.getChildCount();
            View v;
            for (int i=0;i<count;i++) {
                v = mContainerView.getChildAt(i);
                Object o = v.getTag();
                if (o instanceof PreviewViewTag) {
                    PreviewViewTag pt = (PreviewViewTag)o;
                    if (pt.object instanceof Decoration) {
                        pt.iconView.setImageBitmap(null);
                    }
                }
            }
        }
    }

    /**
     * The decObj argument is the entry object stored in the clicked tile's tag.
     */
    public interface OnDecorationClickListener {
        void onDecorationClick(Object decObj);
    }
}
