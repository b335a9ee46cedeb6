/*
 * Shows a market's monitor signals as rows built by hand inside a LinearLayout. During setup, the
 * radio group's listener maps the checked child's index onto MARKETS and loads that market.
 * Checking the default tab fires that same listener, so the first load comes from it. Each
 * response that succeeds with data replaces every row and shows or hides the empty text. Each row
 * gets a tap that opens that signal's stock.
 */
package com.fentalor.stock.module.quote.monitor.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.MonitorLoader;
import com.fentalor.stock.module.quote.monitor.api.bean.MonitorElfBean;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Utils;

import java.util.List;

import contract.MonitorElfView;
import observer.ResponseObserver;

/**
 * The monitor's list: the signals it caught in the market of the tab picked (HK, US, A-shares),
 * starting on the screen's default tab; a tap opens the stock.
 */
public class MonitorMainFrag extends BaseFragment {

    /**
     * Indexed by the position of the checked child in the radio group, so this order must match
     * the order of the buttons in the layout.
     */
    private static final String[] MARKETS = {"hk", "us", "hs"};
    private LinearLayout listLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_monitor_main;
    }

    @Override
    protected void initBaseView(View root) {
        super.initBaseView(root);
        listLayout = root.findViewById(R.id.list_layout);
        RadioGroup tabs = root.findViewById(R.id.market_tabs);
        // The index comes from the child view, not from its id, so the button ids can be anything.
        // The listener is set before check() below, so the initial check triggers the first load.
        tabs.setOnCheckedChangeListener((group, checkedId) -> load(MARKETS[group.indexOfChild(group.findViewById(checkedId))]));
        // The hosting activity must implement MonitorElfView, or this cast throws.
        int tab = ((MonitorElfView) mActivity).getDefaultTab();
        // A default tab past the last market falls back to the first one; for example, a default
        // of 5 with three markets checks child 0.
        tabs.check(tabs.getChildAt(tab < MARKETS.length ? tab : 0).getId());
    }

    private void load(String market) {
        // A failed response or one with null data leaves the rows of the previous load on screen.
        new MonitorLoader().getMonitorList(market)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<List<MonitorElfBean.Signal>>>() {
                    @Override
                    public void onNext(BaseResponse<List<MonitorElfBean.Signal>> response) {
                        super.onNext(response);
                        if (response.isSuccess() && response.getData() != null) {
                            show(response.getData());
                        }
                    }
                });
    }

    private void show(List<MonitorElfBean.Signal> signals) {
        // Rows of the previous market are dropped first, because rows are only ever appended
        // below.
        listLayout.removeAllViews();
        getView().findViewById(R.id.tv_empty).setVisibility(signals.isEmpty() ? View.VISIBLE : View.GONE);
        for (MonitorElfBean.Signal signal : signals) {
            // Rows are inflated unattached and added at the end of each pass. The value cell gets
            // roc times 100 passed through Utils.reBuildNum with 2 and followed by a percent sign,
            // so a roc of 0.0345 enters that call as 3.45.
            View row = LayoutInflater.from(mActivity).inflate(R.layout.item_new_stock, listLayout, false);
            ((TextView) row.findViewById(R.id.stock_name_tv)).setText(signal.getName());
            ((TextView) row.findViewById(R.id.stock_code_tv)).setText(String.format("%s %s", signal.getTime(), signal.getSignalName()));
            ((TextView) row.findViewById(R.id.tv_value)).setText(String.format("%s%%", Utils.reBuildNum(2, signal.getRoc() * 100)));
            // The lambda captures this pass's signal, so each row opens its own market and code.
            row.setOnClickListener(v -> StockDetailActivity.startActivity(mActivity, signal.getMarket(), signal.getCode()));
            listLayout.addView(row);
        }
    }
}
