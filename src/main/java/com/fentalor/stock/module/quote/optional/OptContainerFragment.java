/*
 * Hosts one child page in tab_content and passes jump tags down to it. The child is added only
 * while the container is empty, so a recreated fragment keeps the page that was restored. The tag
 * from the arguments is forwarded right after the child is added.
 */
package com.fentalor.stock.module.quote.optional;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.utils.log.YXLog;

/**
 * The watchlist tab (tab 0): hosts the watchlist pages (OptStockContainerFragment). The main
 * screen hands it a deep link's jump tag in its arguments, or through jumpTag when it is shown
 * again; the tag goes on to the watchlist.
 */
public class OptContainerFragment extends BaseFragment {

    private String jumpTag;

    public static OptContainerFragment newInstance() {
        return new OptContainerFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_container;
    }

    @Override
    protected void getBundleData() {
        Bundle args = getArguments();
        jumpTag = args == null ? null : args.getString("jump_tag");
    }

    @Override
    protected void initBaseView(View root) {
        ((TextView) root.findViewById(R.id.tab_title)).setText(R.string.tab_optional);
        // After recreation the child manager has already restored the old page, so adding another
        // would stack a second one.
        if (getChildFragmentManager().findFragmentById(R.id.tab_content) == null) {
            // commitNow makes the page findable by the jumpTag call just below; with a deferred
            // commit, findFragmentById would still return null there and the tag would be dropped.
            // Allowing state loss lets the commit run even after the state has been saved.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.tab_content, OptStockContainerFragment.newInstance())
                    .commitNowAllowingStateLoss();
        }
        jumpTag(jumpTag);
    }

    @Override
    public void jumpTag(String tag) {
        YXLog.d(TAG, "jump tag: " + tag);
        // Whatever page sits here must be a BaseFragment. A null tag is passed on unchanged.
        BaseFragment page = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.tab_content);
        if (page != null) {
            page.jumpTag(tag);
        }
    }
}
