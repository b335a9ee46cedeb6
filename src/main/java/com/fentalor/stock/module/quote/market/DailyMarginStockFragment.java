/*
 * Lists the stocks of one market that the trade service offers for intraday margin, one hand-built
 * row each in a LinearLayout, showing each stock's lowest balance with a currency name.
 * newInstance stores the market code in the arguments. initBaseView reads it back, sends one
 * request for the whole list and passes a successful reply to show. show keeps only this market's
 * stocks, builds their rows with tap-to-detail, and then sets the empty hint.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.DailyMarginStockResp;
import com.fentalor.stock.utils.MarketUtils;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Utils;

import java.util.List;

import observer.ResponseObserver;

/**
 * The stocks of one market open to intraday (daily) margin, each with the lowest balance its margin
 * needs; a tap opens the stock.
 */
public class DailyMarginStockFragment extends BaseFragment {

    private static final String KEY_MARKET = "market";
    private LinearLayout listLayout;

    /**
     * This is the only shown way to supply the market; initBaseView reads it back under
     * KEY_MARKET.
     */
    public static DailyMarginStockFragment newInstance(String market) {
        Bundle args = new Bundle();
        args.putString(KEY_MARKET, market);
        DailyMarginStockFragment fragment = new DailyMarginStockFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_daily_margin_stock;
    }

    @Override
    protected void initBaseView(View root) {
        super.initBaseView(root);
        listLayout = root.findViewById(R.id.list_layout);
        // getArguments() is null for an instance not built through newInstance (or not given
        // arguments), so getString would throw a NullPointerException here.
        String market = getArguments().getString(KEY_MARKET);
        TradeLoader.get().queryDailyMarginStockList()
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<List<DailyMarginStockResp>>>() {
                    @Override
                    public void onNext(BaseResponse<List<DailyMarginStockResp>> response) {
                        super.onNext(response);
                        // A failed reply or null data leaves the rows and the empty hint as they
                        // were.
                        if (response.isSuccess() && response.getData() != null) {
                            show(market, response.getData());
                        }
                    }
                });
    }

    private void show(String market, List<DailyMarginStockResp> stocks) {
        listLayout.removeAllViews();
        for (DailyMarginStockResp stock : stocks) {
            // The reply spans every market, so rows whose getLowerMarket differs from this page's
            // market are skipped, e.g. on an "hk" page a stock whose getLowerMarket is "us" gets
            // no row.
            if (!market.equals(stock.getLowerMarket())) {
                continue;
            }
            // Rows reuse the new-stock item layout. The value column joins the balance, run
            // through Utils.addCommaForNumStr(2, …), with a currency name in the num_unit format,
            // using currency 1 for "us" and 2 for every other market.
            View row = LayoutInflater.from(mActivity).inflate(R.layout.item_new_stock, listLayout, false);
            ((TextView) row.findViewById(R.id.stock_name_tv)).setText(stock.getStockName());
            ((TextView) row.findViewById(R.id.stock_code_tv)).setText(stock.getStockCode());
            ((TextView) row.findViewById(R.id.tv_value)).setText(String.format(getString(R.string.num_unit),
                    Utils.addCommaForNumStr(2, stock.getLowLimitBalance()), MarketUtils.getCurrencyName(mActivity, market.equals("us") ? 1 : 2)));
            row.setOnClickListener(v -> StockDetailActivity.startActivity(mActivity, market, stock.getStockCode()));
            listLayout.addView(row);
        }
        // The hint counts the rows left after filtering, so a non-empty reply with no stock of
        // this market still shows it.
        getView().findViewById(R.id.tv_empty).setVisibility(listLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
