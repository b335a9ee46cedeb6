/*
 * Base for all fragments, built on RxFragment. Arguments are read in onCreate, and the view is
 * inflated through initContentView and can be kept for reuse. Visibility is recomputed on resume,
 * pause, hide and show, and changes of the user-visible hint. updateVisibility compares the result
 * with the last reported value and calls onVisibleChange only on a change, then recurses into
 * child BaseFragments so that nested pages follow their parent.
 */
package com.yx.basic.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.trello.rxlifecycle4.components.support.RxFragment;


/**
 * Every page's base: reads its arguments in getBundleData, inflates getLayoutId and hands the root
 * to initBaseView, and reports onVisibleChange when the page becomes visible to the user or stops
 * being so (resume and pause while shown, hide and show, the parent page's changes).
 */
public abstract class BaseFragment extends RxFragment {

    protected String TAG = getClass().getSimpleName();

    public Activity mActivity;

    /**
     * Set once the server refuses the page's queries for good (code 107005); the page stops asking.
     */
    protected boolean mIsMRerror;

    private View contentView;

    /**
     * The last value passed to onVisibleChange; it starts false, so the first change reported is
     * always to true.
     */
    private boolean visibleToUser;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the values getBundleData reads are ready for initBaseView.
        getBundleData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (keepContentView() && contentView != null) {
            // A view can have only one parent, and adding the kept root again without detaching it
            // would throw.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            return contentView;
        }
        contentView = initContentView(inflater, container);
        return contentView;
    }

    /**
     * Inflates getLayoutId and hands the root to initBaseView.
     */
    protected View initContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the returned root; without an
        // override of this method, getLayoutId must return a real layout.
        View root = inflater.inflate(getLayoutId(), container, false);
        initBaseView(root);
        return root;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initBaseView(View root) {
    }

    protected void getBundleData() {
    }

    /**
     * Sets the arguments the fragment starts with.
     */
    public BaseFragment initialization(Bundle args) {
        setArguments(args);
        return this;
    }

    /**
     * True keeps the first inflated root across view destruction, so its adapters survive.
     */
    protected boolean keepContentView() {
        return false;
    }

    protected void onVisibleChange(boolean visible) {
    }

    protected void onSkinChanged(boolean isDark) {
    }

    protected boolean isImmersiveStatusBar() {
        return true;
    }

    /**
     * A deep-link tag handed to a page that is shown again.
     */
    public void jumpTag(String tag) {
    }

    /**
     * True while the page is resumed, not hidden, and every parent page is showing too.
     */
    public boolean isShowing() {
        // Parents below are checked only for their hidden flag and user-visible hint, not for
        // whether they are resumed.
        if (!isResumed() || isHidden() || !getUserVisibleHint()) {
            return false;
        }
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent.isHidden() || !parent.getUserVisibleHint()) {
                return false;
            }
            parent = parent.getParentFragment();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can be called before attach; isResumed is false then, so nothing is reported unless the
        // page was visible.
        updateVisibility();
    }

    /**
     * Reports a change of isShowing once, then lets the child pages check theirs.
     */
    private void updateVisibility() {
        // isRemoving makes a page that is being removed count as not visible even while it is
        // still resumed.
        boolean showing = isResumed() && !isRemoving() && isShowing();
        if (showing != visibleToUser) {
            visibleToUser = showing;
            onVisibleChange(showing);
        }
        // Children are reached only while this page is attached, since getChildFragmentManager
        // throws otherwise; each child recomputes from its own state, which includes this page's
        // hidden flag and hint.
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof BaseFragment) {
                    ((BaseFragment) child).updateVisibility();
                }
            }
        }
    }
}
