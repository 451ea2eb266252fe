/*
 * Shows a row of mask action buttons inflated from a layout and forwards each tap to one listener
 * callback. The view registers itself as the click handler for all four buttons, maps each
 * button's id to the matching callback, then logs that action to analytics. When no listener is
 * set, taps neither call back nor log.
 */
package lv.synelor.pf.ui.shared.view.mask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import lv.synelor.pf.R;
import lv.synelor.pf.util.analytics.AnalyticsAdapter;

public class MaskActionsView extends RelativeLayout implements View.OnClickListener {

    /**
     * Looked up by id in onCreate; the layout must contain all four ids, since their listeners are
     * set without null checks.
     */
    protected View mCopyView, mDeleteView, mFlipView, mDownView;
    protected OnMaskActionListener mOnMaskActionListener;

    @SuppressLint("NewApi")
    public MaskActionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    public MaskActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public MaskActionsView(Context context) {
        super(context);
        onCreate();
    }

    public void onCreate() {
        // Inflates the buttons directly into this RelativeLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_mask_actions, this);

        mDeleteView = findViewById(R.id.remove);
        mFlipView = findViewById(R.id.flip);
        mDownView = findViewById(R.id.send_to_back);
        mCopyView = findViewById(R.id.copy);

        mDeleteView.setOnClickListener(this);
        mFlipView.setOnClickListener(this);
        mDownView.setOnClickListener(this);
        mCopyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mOnMaskActionListener != null) {
            // Clicks from views with any other id are ignored.
            switch (view.getId()) {
                case R.id.remove: {
                    mOnMaskActionListener.onRemove();
                    // Each action is logged after its callback returns.
                    AnalyticsAdapter.logMaskAction(AnalyticsAdapter.MASK_ACTION_REMOVE);
                    break;
                }
                case R.id.flip: {
                    mOnMaskActionListener.onFlip();
                    AnalyticsAdapter.logMaskAction(AnalyticsAdapter.MASK_ACTION_FLIP);
                    break;
                }
                case R.id.send_to_back: {
                    mOnMaskActionListener.onSendToBack();
                    AnalyticsAdapter.logMaskAction(AnalyticsAdapter.MASK_ACTION_SEND_TO_BACK);
                    break;
                }
                case R.id.copy: {
                    mOnMaskActionListener.onCopy();
                    AnalyticsAdapter.logMaskAction(AnalyticsAdapter.MASK_ACTION_COPY);
                    break;
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off the callbacks and the logging.
     */
    public void setOnMaskActionListener(OnMaskActionListener onMaskActionListener) {
        mOnMaskActionListener = onMaskActionListener;
    }

    /**
     * Receives one call per button tap; each call is made before that action is logged.
     */
    public interface OnMaskActionListener {
        void onRemove();
        void onFlip();
        void onSendToBack();
        void onCopy();
    }
}
