/*
 * Hosts one stock's detail page inside StockDetailActivity: a pager of tabs under a
 * pull-to-refresh layout, plus the activity's notice bar. onCreate builds the stock from the
 * KEY_MARKET and KEY_CODE arguments into a StockDetailViewModel scoped to this fragment and starts
 * its quote watch. Child tabs reach the same model through StockDetailViewModel.of. initBaseView
 * wires the pager, refresh and tab strip to the model's live data, and the public getters let the
 * activity read the quote and grey-market state.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.port.fragment.AProfileFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.FinanceFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.StockTraditionalQuoteFragment;
import com.fentalor.stock.views.YxSlidingTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.ArrayList;
import java.util.List;

import oft.StockDetailRefreshEvent;

/**
 * One stock's detail page inside StockDetailActivity: its tabs, each a child fragment that finds
 * this fragment as its parent and shares its StockDetailViewModel.
 */
public class StockDetailFragment extends BaseFragment {

    /**
     * The page whose notices the notice bar shows.
     */
    private static final String NOTICE_PAGE = "fentaLor-goto://stock_quote";

    /**
     * Scoped to this fragment; the children get this same instance through
     * StockDetailViewModel.of.
     */
    private StockDetailViewModel viewModel;
    /**
     * Tabs and titles are filled in step by addTab, so an index names the same page in both.
     */
    private final List<Fragment> tabs = new ArrayList<>();
    private final List<CharSequence> titles = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any child fragment exists, so the children's lookups find the stock
        // already set.
        viewModel = new ViewModelProvider(this).get(StockDetailViewModel.class);
        Bundle args = requireArguments();
        // requireArguments throws if the fragment was made without arguments. A missing key hands
        // a null market or code to Stock.newStock.
        viewModel.stock = Stock.newStock(args.getString("KEY_MARKET"), args.getString("KEY_CODE"));
        viewModel.loadQuoteInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_detail;
    }

    @Override
    protected void initBaseView(View root) {
        super.initBaseView(root);
        buildTabs();
        ViewPager pager = root.findViewById(R.id.stock_detail_pager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible tab and holds the others
        // below resumed. getItem returns the instances built by buildTabs rather than new ones.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        SmartRefreshLayout refresh = root.findViewById(R.id.stock_detail_refresh);
        // A pull restarts the model's quote watch and posts StockDetailRefreshEvent on the app
        // bus, for any tab that listens for it.
        refresh.setOnRefreshListener(layout -> {
            viewModel.loadQuoteInfo();
            SingleManager.getRxBus().post(new StockDetailRefreshEvent());
        });
        viewModel.refreshEnabledLiveData.observe(this, refresh::setEnableRefresh);
        // Any answer of the watch, successful or not, ends the pull spinner, since onQuote sets
        // quoteSourceLiveData in both cases.
        viewModel.quoteSourceLiveData.observe(this, stream -> refresh.finishRefresh());
        // A request for a fresh snapshot simply restarts the watch.
        viewModel.delayInfoLiveData.observe(this, value -> viewModel.loadQuoteInfo());
        YxSlidingTabLayout tabLayout = root.findViewById(R.id.stock_detail_tabs);
        tabLayout.setViewPager(pager);
        // A starting tab from the arguments is used only when it names an existing tab; -1 or an
        // index past the end leaves the first tab. Because the profile tab exists only for HS
        // stocks, index 2 is valid for them and not for other stocks.
        int target = requireArguments().getInt("KEY_TARGET_TAB_INDEX", -1);
        if (target >= 0 && target < tabs.size()) {
            tabLayout.setCurrentTab(target);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be StockDetailActivity; the cast fails in any other activity.
        StockDetailActivity activity = (StockDetailActivity) mActivity;
        activity.setBottomViewVisibility(true);
        // Fetches the notices for NOTICE_PAGE. A failed or empty answer leaves the notice bar as
        // it was.
        new UserLoader().getNoteMessage(NOTICE_PAGE).compose(bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse<MessageResponse>>() {
                    @Override
                    public void onNext(BaseResponse<MessageResponse> response) {
                        if (response.isSuccess() && response.getData() != null) {
                            activity.setNoticeData(response.getData().getMessageList());
                        }
                    }
                });
    }

    /**
     * The page's tabs for its stock.
     */
    private void buildTabs() {
        // Clearing first keeps the tabs from doubling if the view is built again for this same
        // fragment.
        tabs.clear();
        titles.clear();
        addTab(R.string.stock_tab_quote, StockTraditionalQuoteFragment.Companion.create());
        // The profile tab is inserted only for HS stocks, so later indexes shift by one: finance
        // is index 2 for those stocks and index 1 for others.
        if (viewModel.stock.isHSStock()) {
            addTab(R.string.stock_tab_profile, new AProfileFragment());
        }
        addTab(R.string.stock_tab_finance, new FinanceFragment());
    }

    private void addTab(int title, Fragment fragment) {
        titles.add(getString(title));
        tabs.add(fragment);
    }

    public StockDetailViewModel getViewModel() {
        return viewModel;
    }

    /**
     * 1 when the stock trades on the grey market, 0 otherwise.
     */
    public int getGreyType() {
        // Null, meaning the grey state is not known yet, counts as 0.
        return Boolean.TRUE.equals(viewModel.greyMarketData.getValue()) ? 1 : 0;
    }

    public QuoteInfo getQuoteInfo() {
        return viewModel.getQuoteInfoLiveData().getValue();
    }

    /**
     * Only a page showing its quote turns sideways.
     */
    public boolean canShowLandscape() {
        // The quote is null until the watch's first successful answer, so landscape stays off
        // until then.
        return getQuoteInfo() != null;
    }

    /**
     * False lets the activity go back.
     */
    public boolean handleBackPressed() {
        return false;
    }
}
