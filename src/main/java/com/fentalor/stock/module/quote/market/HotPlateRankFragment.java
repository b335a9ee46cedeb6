/*
 * Requests one rank of plates for the market and plate-list code in its arguments and shows each
 * plate's name and change rate. initBaseView builds the adapter and then sends a single rank
 * stream request. Successful, non-empty replies reach onRank on the main thread, which turns the
 * first rank's quotes into MarketPanelStockItem rows. Tapping a row opens StockRankListActivity on
 * that plate, sorted by type 1 descending.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.MarketPanelStockItem;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * The plates of a plate list (INDUSTRY_ALL, CONCEPT_ALL) of a market, by change rate; a plate opens
 * its stocks' rank.
 */
public class HotPlateRankFragment extends BaseFragment {

    /**
     * Created in initBaseView before the request is sent, so onRank always finds it set.
     */
    private SlimAdapter adapter;

    /**
     * Both values are read back with requireArguments, so a fragment built any other way throws
     * when its view is set up.
     */
    public static HotPlateRankFragment newInstance(String code, String market) {
        HotPlateRankFragment fragment = new HotPlateRankFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putString("market", market);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hot_plate_rank;
    }

    @Override
    protected void initBaseView(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = SlimAdapter.create()
                .register(R.layout.item_hot_plate, MarketPanelStockItem.class, this::bindPlate)
                .attachTo(recyclerView);
        String market = requireArguments().getString("market");
        // A permission of 1 is sent as 0, and any other value is sent unchanged, e.g. 2 stays 2.
        int permission = SingleManager.getUserInfo().getQuotePermission(market);
        // In the positions StockRankListActivity uses, the fourth argument 1 is what it sends for
        // a descending sort, and 50 sits where it passes its COUNT.
        RankInfo rank = new RankInfo(market, requireArguments().getString("code"), 1, 1, 0, 50, 0,
                permission == 1 ? 0 : permission);
        // This uses requestStream with no refresh frequency, unlike StockRankListActivity's
        // beginWatchStream; errors are only logged.
        QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildMultipleRankStream("hotplaterank", Collections.singletonList(rank)))
                .filter(stream -> stream.isSuccessed() && !stream.getRankInfoList().isEmpty())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(this::onRank, e -> YXLog.e(TAG, e.toString()));
    }

    private void onRank(MultipleRankStream stream) {
        List<MarketPanelStockItem> items = new ArrayList<>();
        // The filter above drops replies with no rank, so index 0 exists; one RankInfo was
        // requested, so only the first is read.
        RankInfo rank = stream.getRankInfoList().get(0);
        if (rank.getDatas() != null) {
            for (QuoteInfo info : rank.getDatas()) {
                items.add(new MarketPanelStockItem(rank.getCode(), info));
            }
        }
        // A null data list gives an empty adapter rather than keeping the old rows.
        adapter.updateData(items);
    }

    private void bindPlate(MarketPanelStockItem item, IViewInjector injector) {
        injector.text(R.id.tv_name, item.name)
                .text(R.id.tv_roc, item.changeRate)
                .textColor(R.id.tv_roc, item.priceColor);
        // The plate's market, code and name become the market, platecode and title extras of the
        // stock rank list.
        injector.itemView().setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, StockRankListActivity.class);
            intent.putExtra("market", item.market);
            intent.putExtra("platecode", item.code);
            intent.putExtra("title", item.name);
            intent.putExtra("SORT_TYPE", 1);
            intent.putExtra("SORT_ASC", false);
            startActivity(intent);
        });
    }
}
