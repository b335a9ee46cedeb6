/*
 * Fills two net-flow lists for warrants: the inflow top in one view and the outflow top in
 * another, each from its own request. Both responses go through FlowObserver, which finds the
 * largest absolute net flow in the list so the view can scale its bars against it.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.response.FundFlowResponse;
import com.fentalor.stock.module.quote.market.view.FundFlowView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * The warrants' net-flow tops: the underlyings with the most money flowing into their warrants,
 * and out of them.
 */
public class WarrantNetFlowActivity extends BaseActivity {

    /**
     * The derivative type sent with both requests and used for both views' titles.
     */
    private static final String TYPE = "warrant";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, WarrantNetFlowActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warrant_net_flow;
    }

    @Override
    protected void initBaseView() {
        FundFlowView inView = findViewById(R.id.mFundInView);
        FundFlowView outView = findViewById(R.id.mFundOutView);
        inView.setType(TYPE, "inflow");
        outView.setType(TYPE, "outflow");
        MarketLoader loader = new MarketLoader();
        // The two requests are independent; each view fills whenever its own response arrives.
        loader.queryCapFlowInTop(TYPE).compose(bindToLifecycle()).subscribe(new FlowObserver(inView));
        loader.queryCapFlowOutTop(TYPE).compose(bindToLifecycle()).subscribe(new FlowObserver(outView));
    }

    private static class FlowObserver extends ResponseObserver<BaseResponse<? extends FundFlowResponse>> {
        private final FundFlowView view;

        FlowObserver(FundFlowView view) {
            this.view = view;
        }

        @Override
        public void onNext(BaseResponse<? extends FundFlowResponse> response) {
            // A failed response or null data leaves the view showing only its title.
            if (response.isSuccess() && response.getData() != null) {
                // Starts at zero, so an empty list passes 0 and the view then gives every bar a
                // weight of 0.
                double max = 0;
                for (FundFlowResponse.FundFlowListBean bean : response.getData().getList()) {
                    // Absolute values, so negative nets scale like positive ones: nets of -300 and
                    // 120 give a max of 300.
                    max = Math.max(max, Math.abs(bean.getAsset().getNetInflow()));
                }
                view.updateFundFlow(response.getData(), max);
            }
        }
    }
}
