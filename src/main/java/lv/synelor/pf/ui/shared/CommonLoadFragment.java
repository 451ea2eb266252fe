/*
 * Wraps a subclass's content view in a ViewAnimator whose displayed child is chosen by a state
 * index. The STATE_* values are passed straight to setDisplayedChild, so they must match the child
 * order in the fragment_common_load layout. Subclasses supply createView and switch screens with
 * setState or showError. The state and error text are saved in onSaveInstanceState, restored in
 * onCreate, and applied again in onViewCreated once the views exist. Clicks on the retry view go
 * to onRetryClicked, and every click routed here also reaches onViewClick.
 */
package lv.synelor.pf.ui.shared;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import lv.synelor.pf.R;

public abstract class CommonLoadFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Child indexes in the animator: loading, content, error.
     */
    protected static final int STATE_LOADING = 0;
    protected static final int STATE_CONTENT = 1;
    protected static final int STATE_ERROR = 2;

    private static final String KEY_STATE = "common.load.state";
    /**
     * Key under which the current error message is saved.
     */
    private static final String KEY_ERROR = "common.load.password";

    private ViewAnimator mAnimatorView;
    private ViewGroup mContentContainerView;
    private ImageView mRetryView;
    private View mProgressView;
    private TextView mErrorView;

    /**
     * Starts at loading, so a fresh fragment shows progress until setState is called.
     */
    private int mState = STATE_LOADING;
    private String mError;

    public abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mState = savedInstanceState.getInt(KEY_STATE);
            mError = savedInstanceState.getString(KEY_ERROR);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mAnimatorView = (ViewAnimator) inflater.inflate(R.layout.fragment_common_load, container, false);

        mProgressView = mAnimatorView.findViewById(R.id.progress);

        mContentContainerView = (ViewGroup) mAnimatorView.findViewById(R.id.content_container);
        // The subclass view is created during onCreateView and always sits inside the content
        // child.
        mContentContainerView.addView(createView(inflater, container, savedInstanceState));

        mErrorView = (TextView) mAnimatorView.findViewById(R.id.error);

        mRetryView = (ImageView) mAnimatorView.findViewById(R.id.retry);

        return mAnimatorView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reapplies any error text restored from saved state.
        mErrorView.setText(mError);
        mRetryView.setOnClickListener(this);

        updateUiState();
    }

    @Override
    public final void onClick(View v) {
        // Retry clicks reach onRetryClicked first; every click, including retry, then reaches
        // onViewClick.
        switch (v.getId()) {
            case R.id.retry:
                onRetryClicked();
                break;
        }

        onViewClick(v);
    }

    protected void onViewClick(View v) {

    }

    public void onRetryClicked() {

    }

    protected void setState(int state) {
        mState = state;
        updateUiState();
    }

    private void updateUiState() {
        // Before the view exists, only mState is updated; onViewCreated applies it later.
        if (mAnimatorView == null) {
            return;
        }

        // onStateUpdate fires only when the shown child actually changes. For example, a fresh
        // fragment already shows child 0 for loading, so no callback runs, and calling
        // setState(STATE_ERROR) twice triggers it once.
        if (mAnimatorView.getDisplayedChild() != mState) {
            mAnimatorView.setDisplayedChild(mState);
            onStateUpdate(mState);
        }
    }

    protected void onStateUpdate(int state) {

    }

    protected void showError(int resId) {
        // Needs the views created by onCreateView, since the string is resolved through
        // mErrorView.
        mError = mErrorView.getContext().getString(resId);
        mErrorView.setText(mError);
        setState(STATE_ERROR);
    }

    protected void setActionBarProgressVisibility(boolean visibility) {
        // Requires an attached activity.
        getActivity().setProgressBarIndeterminateVisibility(visibility);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so onCreate can restore both values after recreation.
        outState.putInt(KEY_STATE, mState);
        outState.putString(KEY_ERROR, mError);
    }
}
