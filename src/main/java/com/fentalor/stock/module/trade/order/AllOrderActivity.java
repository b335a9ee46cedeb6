/*
 * Shows a tabbed pager of order pages, one tab per market, opened through start() with an entry
 * market, the held card types and a chosen card type. initBaseView() turns the card types into
 * distinct market codes, falls back to three fixed markets, and builds a history or today's-orders
 * fragment per market. markets and titles are parallel lists indexed by tab position; the initial
 * tab, getMarket() and the OrderCountEvent tab-count handler all depend on that alignment. As
 * OrderPageHost it lets its pages change the title, show the empty toast and announce order
 * changes.
 */
package com.fentalor.stock.module.trade.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.hold.model.HoldCardTypes;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.YxSlidingTabLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;

import java.util.ArrayList;
import java.util.List;

import events.OrderRefreshEvent;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import orderevent.OrderCountEvent;

/**
 * The orders by market, a tab each: today's orders, or the order history. The markets are those
 * of the card type it was opened for (of every card the user holds for all).
 */
public class AllOrderActivity extends BaseActivity implements OrderPageHost {

    /**
     * Intent extra keys. KEY_IS_HISTORY is also reused as the key inside each history fragment's
     * Bundle.
     */
    private static final String KEY_MARKET = "key_market";
    private static final String KEY_CARD_TYPES = "key_card_types";
    private static final String KEY_CARD_TYPE = "key_card_type";
    private static final String KEY_IS_HISTORY = "KEY_IS_HISTORY";

    public enum PageType {
        ORDER
    }

    /**
     * Distinct market codes in tab order; titles holds each tab's label at the same index.
     */
    private final List<String> markets = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private TitleBar titleBar;
    private ViewPager viewPager;
    private YxSlidingTabLayout tabLayout;

    /**
     * holdCardTypes is copied into an ArrayList because putIntegerArrayListExtra requires one.
     * initBaseView() reads an appCardType of 0 as "no single card type".
     */
    public static void start(Activity activity, String market, List<Integer> holdCardTypes, PageType pageType, HoldCardTypes cardType, boolean isHistory) {
        Intent intent = new Intent(activity, AllOrderActivity.class);
        intent.putExtra(KEY_MARKET, market);
        intent.putIntegerArrayListExtra(KEY_CARD_TYPES, new ArrayList<>(holdCardTypes));
        intent.putExtra(KEY_CARD_TYPE, cardType.appCardType);
        intent.putExtra(KEY_IS_HISTORY, isHistory);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_order;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        boolean history = getIntent().getBooleanExtra(KEY_IS_HISTORY, false);
        int cardType = getIntent().getIntExtra(KEY_CARD_TYPE, 0);
        // A card type of 0 means the tabs come from every held card type; any other value means
        // just that one type.
        List<Integer> cardTypes = cardType == 0 ? getIntent().getIntegerArrayListExtra(KEY_CARD_TYPES) : new ArrayList<>();
        if (cardType != 0) {
            cardTypes.add(cardType);
        }
        // Card types that map to the same market give a single tab, and types with no market
        // (null) are skipped. For example, two card types mapping to "hk" plus one mapping to null
        // give one tab, "hk".
        for (Integer type : cardTypes) {
            String market = HoldCardTypes.marketOf(type);
            if (market != null && !markets.contains(market)) {
                markets.add(market);
            }
        }
        // With no market resolved, three default tabs are shown.
        if (markets.isEmpty()) {
            markets.add("hk");
            markets.add("us");
            markets.add("hs");
        }
        List<BaseFragment> fragments = new ArrayList<>();
        for (String market : markets) {
            // The label comes from a string resource named "market_" plus the code, for example
            // market_hk for "hk". Every market code shown therefore needs such a resource.
            titles.add(getString(getResources().getIdentifier("market_" + market, "string", getPackageName())));
            if (history) {
                // History pages receive the history flag in a Bundle; today's pages get only the
                // market.
                Bundle data = new Bundle();
                data.putBoolean(KEY_IS_HISTORY, true);
                fragments.add(StockOrderRecordFrag.newInstance(market, data));
            } else {
                fragments.add(TodayOrderFragment.newInstance(market));
            }
        }
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(history ? R.string.order_history : R.string.all_order));
        titleBar.setLeftViewOnClickListener(v -> finish());
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager.setAdapter(new TradeFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles));
        tabLayout.setViewPager(viewPager);
        // indexOf gives -1 when the entry market is null or has no tab, and Math.max then opens
        // the first tab.
        int current = markets.indexOf(getIntent().getStringExtra(KEY_MARKET));
        tabLayout.setCurrentTab(Math.max(current, 0), false);
        // Counts arrive on the RxBus and are moved to the main thread, because the handler edits a
        // tab view.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, OrderCountEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<OrderCountEvent>() {
                    @Override
                    public void onNext(OrderCountEvent event) {
                        int index = markets.indexOf(event.market);
                        if (index >= 0) {
                            // A total of 0 restores the plain title. Otherwise the count is
                            // appended, for example "HK" with total 3 becomes "HK(3)". Events for
                            // markets without a tab are ignored.
                            tabLayout.getTitleView(index).setText(event.total == 0 ? titles.get(index)
                                    : String.format("%s(%d)", titles.get(index), event.total));
                        }
                    }
                });
    }

    @Override
    public void showEmptyState() {
        Toast.makeText(this, R.string.not_order, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setPageSubtitle(CharSequence subtitle) {
        // The subtitle is appended, after a space, to the Activity's own getTitle() rather than to
        // the TitleBar's current text.
        titleBar.setTitle(String.format("%s %s", getTitle(), subtitle));
    }

    @Override
    public void setPageTitle(CharSequence title) {
        titleBar.setTitle(title);
    }

    @Override
    public String getMarket() {
        // The current pager index maps directly to a market, because tabs were built in markets
        // order.
        return markets.get(viewPager.getCurrentItem());
    }

    /**
     * A modified order changes the other pages too: the history pages reload.
     */
    @Override
    public void onOrderChanged() {
        SingleManager.getRxBus().post(new OrderRefreshEvent());
    }

    /**
     * The header of a filter list: its title.
     */
    public static class FilterHeader {
        private final String title;
        private final boolean multiple;
        private final boolean required;

        public FilterHeader(String title, boolean multiple, boolean required) {
            this.title = title;
            this.multiple = multiple;
            this.required = required;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * A choice of a filter list: its label, the query key and value it sets, and whether it is
     * chosen.
     */
    public static class FilterOption {
        private final String label;
        private final String key;
        private final Object value;
        /**
         * The only mutable field; OrderFilterPop's choose() sets it.
         */
        private boolean checked;

        public FilterOption(String label, String key, Object value, boolean checked) {
            this.label = label;
            this.key = key;
            this.value = value;
            this.checked = checked;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Options with an equal key form one group, and OrderFilterPop keeps at most one of them
         * checked.
         */
        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
