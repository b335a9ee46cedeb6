/*
 * Shows a live rank list of a market section or plate, rebuilt from each update of a watched quote
 * stream. initBaseView reads the intent extras and builds the adapter; load then subscribes to the
 * stream at the market rank refresh frequency. onRank copies the first rank's quotes into items
 * and hands them to the adapter. Pull-to-refresh calls load again, which first disposes the
 * previous subscription. items is shared with the click handler, which gives StockDetailActivity
 * every listed stock's id and the tapped position.
 */
package com.fentalor.stock.module.quote.market;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.MarketStockItem;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import rank.RankHelper;

/**
 * The full rank list of a market's section or plate (extras market, platecode, title, SORT_TYPE,
 * SORT_ASC), sorted as asked; a row opens the stock detail with the list's stocks.
 */
public class StockRankListActivity extends BaseActivity {

    /**
     * Sent as the rank size in every request this screen makes.
     */
    private static final int COUNT = 50;

    /**
     * Holds the rows of the latest update; click handlers read it at tap time, so the ids and
     * position come from what is listed then.
     */
    private final List<MarketStockItem> items = new ArrayList<>();
    private SlimAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private Disposable disposable;
    /**
     * Read from the intent once; it sets both the requested rank type and the index column's text
     * and colour.
     */
    private int sortType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_rank_list;
    }

    @Override
    protected void initBaseView() {
        // A null title falls back to MarketUtils.getMarketTitle from the market and platecode
        // extras; the launchers shown always pass a title.
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title != null ? title
                : MarketUtils.getMarketTitle(getIntent().getStringExtra("market"), getIntent().getStringExtra("platecode")));
        // A missing SORT_TYPE defaults to 1, the value every launcher shown passes.
        sortType = getIntent().getIntExtra("SORT_TYPE", 1);
        refreshLayout = findViewById(R.id.refreshLayout);
        // A pull starts a new subscription; the spinner stops on the next accepted update or on an
        // error.
        refreshLayout.setOnRefreshListener(layout -> load());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = SlimAdapter.create()
                .register(R.layout.market_all_stock_item, MarketStockItem.class, this::bindItem)
                .attachTo(recyclerView);
        load();
    }

    private void load() {
        // Disposing the old watch first keeps a single stream feeding items; otherwise each pull
        // would add another periodic subscriber.
        if (disposable != null) {
            disposable.dispose();
        }
        String market = getIntent().getStringExtra("market");
        // A permission of 1 is sent as 0, and any other value passes through.
        int permission = SingleManager.getUserInfo().getQuotePermission(market);
        // SORT_ASC true maps to 0 and false, the default, to 1, e.g. the launchers' false sends 1;
        // sortType becomes the rank type through RankHelper.getRankType.
        List<RankInfo> ranks = Collections.singletonList(new RankInfo(market, getIntent().getStringExtra("platecode"),
                RankHelper.getRankType(sortType), getIntent().getBooleanExtra("SORT_ASC", false) ? 0 : 1, 0, COUNT, 0,
                permission == 1 ? 0 : permission));
        // beginWatchStream repeats the request at the market rank refresh frequency from the
        // global settings, so rows update without a pull.
        disposable = QuoteModelHelper.getQuoteManager()
                .beginWatchStream(QuoteManager.buildMultipleRankStream("stockranklist", ranks),
                        GlobalSettingManager.get().getMarketRankRefreshFreq())
                .filter(stream -> stream.isSuccessed() && !stream.getRankInfoList().isEmpty())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(this::onRank, e -> refreshLayout.finishRefresh());
    }

    private void onRank(MultipleRankStream stream) {
        // Every accepted update stops the spinner, whether it came from a pull or from the
        // periodic watch.
        refreshLayout.finishRefresh();
        // Each update replaces every row; the filter in load guarantees that index 0 exists.
        items.clear();
        RankInfo rank = stream.getRankInfoList().get(0);
        if (rank.getDatas() != null) {
            for (QuoteInfo info : rank.getDatas()) {
                items.add(new MarketStockItem(rank.getCode(), info));
            }
        }
        adapter.updateData(items);
    }

    private void bindItem(MarketStockItem item, IViewInjector injector) {
        // The delay tag is always hidden here, and the code carries an upper-cased market suffix,
        // e.g. code 700 in market hk shows 700.HK.
        injector.gone(R.id.tv_delay)
                .text(R.id.tv_name, item.name)
                .text(R.id.tv_code, item.code + "." + item.market.toUpperCase())
                .text(R.id.tv_now, item.price)
                .text(R.id.tv_second, item.changeRate)
                .text(R.id.tv_index, RankHelper.getIndexText(item, sortType))
                .textColor(R.id.tv_now, item.priceColor)
                .textColor(R.id.tv_second, item.priceColor)
                .textColor(R.id.tv_index, RankHelper.getIndexColor(item, sortType));
        injector.itemView().setOnClickListener(v -> {
            // The ids are gathered at tap time from the current items in list order, and indexOf
            // finds the tapped item's position in that same list.
            ArrayList<String> ids = new ArrayList<>();
            for (MarketStockItem stock : items) {
                ids.add(stock.stock.getId());
            }
            StockDetailActivity.startActivity(this, ids, items.indexOf(item));
        });
    }
}
