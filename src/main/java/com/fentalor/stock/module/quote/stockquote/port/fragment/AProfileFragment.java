/*
 * Shows the A-share company-profile tab of a stock page: industry and its change, company facts,
 * concept tags, shareholder ratios and a dividend list. initBaseView finds the stock through a
 * shared StockDetailViewModel, binds every view and only then starts two independent requests,
 * because the response callbacks write straight into those views. The profile response feeds
 * showProfile, setConceptions, the main-business lists and showHolders, all on profileStateLayout.
 * The dividend response feeds showDividends on its own dividendStateLayout. Each state layout's
 * reload restarts only its own request, and the expand or collapse state lives in conceptionLimit
 * and the adapter mode.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.market.StockRankListActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.adapter.DividendAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.views.HandicapView;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.ExpandableTextView;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.ashare.AshareHttpLoader;
import com.yx.basic.model.http.api.ashare.response.AshareDividendResponse;
import com.yx.basic.model.http.api.ashare.response.AshareProfileResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.constant.ConstCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import formatter.ColorUtils;

import com.jakewharton.rxbinding4.view.RxView;

import observer.ResponseObserver;

/**
 * 个股a股 公司概况
 */
public class AProfileFragment extends BaseStockTabFragment {
    private AppCompatTextView industryNameText;
    private TextView industryRocText;
    private TextView companyNameText;
    private TextView listedDateText;
    private TextView chairmanText;
    private ExpandableTextView companyBriefText;
    private TextView holderNumText;
    private TextView holdingEachText;
    private TextView topHolderText;
    private TextView pledgeNumText;
    private TextView shareHoldingText;
    private TextView floatHoldsText;
    private TextView organHoldsText;
    private HandicapView conceptionLayout;
    private StateLayout profileStateLayout;

    private TextView dividendMoreText;
    private View industryView;
    private View conceptionView;
    private ImageView conceptionMoreImage;

    /**
     * Maximum number of concept items drawn: 6 when collapsed, Integer.MAX_VALUE when expanded;
     * toggleConceptionExpand switches between the two.
     */
    private int conceptionLimit = 6;

    /**
     * Full concept list from the last profile response, kept so a toggle can redraw it without a
     * new request.
     */
    private List conceptionList;
    private List shownConceptions;
    /**
     * Main-business entries sorted by income and trimmed by processMainBusiness; they are rebuilt
     * on every profile response.
     */
    private List mainCompAreaList;
    private List mainCompBusList;

    private DividendAdapter dividendAdapter;
    private StateLayout dividendStateLayout;
    private LinearLayout dividendLayout;

    private StockDetailViewModel viewModel;
    private AshareHttpLoader ashareLoader;
    private NewsHttpLoader newsLoader;

    // ==================== 常量 ====================

    private static final int TYPE_HOLDERS = 1;
    private static final int TYPE_FLOAT = 2;
    /**
     * The %s takes the stock id and the %d takes the holder page type, so id X with type 2 gives
     * the path shareholders.html#/X/2.
     */
    private static final String URL_HOLDERS = "/webapp/hz-stock/shareholders.html#/%s/%d";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_astock_profile;
    }

    @Override
    protected void initBaseView(View view) {
        // The loop moves to the parent before testing, so this fragment itself is never matched;
        // it stops at the first StockDetailFragment ancestor or runs out to null.
        super.initBaseView(view);

        Fragment targetFragment = this;
        while (targetFragment != null) {
            targetFragment = targetFragment.getParentFragment();
            if (targetFragment instanceof StockDetailFragment) {
                break;
            }
        }
        // With no StockDetailFragment above, the ViewModel is scoped to this fragment instead, so
        // it is not shared with the detail page.
        if (targetFragment == null) {
            targetFragment = this;
        }
        viewModel = new ViewModelProvider(targetFragment).get(StockDetailViewModel.class);

        ashareLoader = new AshareHttpLoader();
        newsLoader = new NewsHttpLoader();

        // Views must be bound before the loads start, since the response callbacks use these
        // fields directly.
        initProfileViews(view);
        initHolderViews(view);
        initDividend(view);

        loadProfile();
        loadDividend();
    }

    private void initProfileViews(View view) {
        industryView = view.findViewById(R.id.view_industry);
        industryNameText = view.findViewById(R.id.industry_name_tv);
        industryRocText = view.findViewById(R.id.profile_roc);
        companyNameText = view.findViewById(R.id.company_name_tv);
        listedDateText = view.findViewById(R.id.launch_date_tv);
        chairmanText = view.findViewById(R.id.company_chairman_tv);
        companyBriefText = view.findViewById(R.id.major_business_tv);
        
        conceptionView = view.findViewById(R.id.conception_view);
        conceptionLayout = view.findViewById(R.id.conception_layout);
        conceptionMoreImage = view.findViewById(R.id.conception_more_iv);
        
        // Tapping the concept grid forwards to the arrow, so both routes run the same toggle.
        conceptionMoreImage.setOnClickListener(v -> toggleConceptionExpand(v));
        conceptionLayout.setOnClickListener(v -> onConceptionLayoutClick(v));
    }

    private void initHolderViews(View view) {
        profileStateLayout = view.findViewById(R.id.state_share_layout);
        // Reload shows the loading view first, and the next response or error replaces it.
        profileStateLayout.setOnReloadListener(() -> reloadProfile());

        holderNumText = view.findViewById(R.id.holds_number_tv);
        holdingEachText = view.findViewById(R.id.holding_each_tv);
        topHolderText = view.findViewById(R.id.top_holder_tv);
        pledgeNumText = view.findViewById(R.id.pledge_num_tv);
        shareHoldingText = view.findViewById(R.id.tv_stock_holder);
        floatHoldsText = view.findViewById(R.id.tv_float_holds);
        organHoldsText = view.findViewById(R.id.tv_organ_holds);

        view.findViewById(R.id.pledge_num_label_tv).setOnClickListener(v -> showPledgeTips(v));
        view.findViewById(R.id.view_stock_holder).setOnClickListener(v -> openShareHolderPage(v));
        view.findViewById(R.id.view_stock_float_holder).setOnClickListener(v -> openFloatHolderPage(v));
        view.findViewById(R.id.view_organ_holds).setOnClickListener(v -> openOrganHoldsPage(v));
    }

    private void initDividend(View view) {
        dividendLayout = view.findViewById(R.id.dividend_layout);
        dividendStateLayout = view.findViewById(R.id.state_dividend_layout);
        dividendStateLayout.setOnReloadListener(() -> reloadDividend());
        
        RecyclerView recyclerView = view.findViewById(R.id.dividend_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        
        // onBindView delegates each row to the adapter's own bindDividend, so all row binding
        // stays in DividendAdapter.
        dividendAdapter = new DividendAdapter(mActivity) {
            @Override
            protected void onBindView(RecyclerView.ViewHolder holder, int position) {
                AProfileFragment.this.dividendAdapter.bindDividend((DividendAdapter.ViewHolder) holder, position);
            }
        };
        
        // Tapping any dividend row behaves like tapping the more or shrink text below the list.
        dividendAdapter.setOnItemClickListener((position, item) -> onDividendItemClick(position, item));
        recyclerView.setAdapter(dividendAdapter);
        
        dividendMoreText = view.findViewById(R.id.dividend_more_tv);
        dividendMoreText.setOnClickListener(v -> toggleDividendExpand(v));
    }

    private void setConceptions(List conceptions) {
        // An empty or null list hides the whole concept section, and the arrow appears only for
        // more than 6 items, matching the collapsed limit.
        if (Check.isEmpty(conceptions)) {
            conceptionView.setVisibility(View.GONE);
            return;
        }
        conceptionView.setVisibility(View.VISIBLE);
        if (conceptions.size() > 6) {
            conceptionMoreImage.setVisibility(View.VISIBLE);
        } else {
            conceptionMoreImage.setVisibility(View.GONE);
        }
        // The list is stored before drawing so later toggles redraw the same data.
        this.conceptionList = conceptions;
        showConceptions(conceptions);
    }

    private void reloadProfile() {
        profileStateLayout.showLoadingView();
        loadProfile();
    }

    private void reloadDividend() {
        dividendStateLayout.showLoadingView();
        loadDividend();
    }

    /**
     * Types 1, 2 and 3 select the holder, float-holder and institution pages of the same web path,
     * opened with an empty title.
     */
    private void openShareHolderPage(View view) {
        String url = HttpDomainPath.buildWebUrl(
                String.format(URL_HOLDERS, viewModel.stock.getId(), TYPE_HOLDERS));
        CommonWebViewActivity.start(mActivity, "", url);
    }

    private void openFloatHolderPage(View view) {
        String url = HttpDomainPath.buildWebUrl(
                String.format(URL_HOLDERS, viewModel.stock.getId(), TYPE_FLOAT));
        CommonWebViewActivity.start(mActivity, "", url);
    }

    private void openOrganHoldsPage(View view) {
        String url = HttpDomainPath.buildWebUrl(
                String.format(URL_HOLDERS, viewModel.stock.getId(), 3));
        CommonWebViewActivity.start(mActivity, "", url);
    }

    private void showPledgeTips(View v) {
        // The message is left-aligned with Gravity.START, and the single confirm button only
        // dismisses the dialog.
        Tip.showMessageDialog(mActivity, "",
                ResourceUtils.getString(R.string.ashare_pledge_tips),
                ResourceUtils.getString(R.string.i_know),
                AProfileFragment::doNothing,
                "", null, 0, false, Gravity.START);
    }

    // Confirm action of the pledge tips dialog; the dialog just closes
    private static void doNothing() {
    }

    private void showProfile(AshareProfileResponse.ProfileBean profile) {
        // A null profile shows the empty view, but the profile callback still runs showHolders
        // afterwards, which can replace that state.
        if (profile == null) {
            profileStateLayout.showEmptyView();
            return;
        }
        // throttleFirst drops further taps for 500 ms after the first one, and a tap opens the
        // industry board only when an industry code exists, using its plat code under the sh
        // market.
        RxView.clicks(industryView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        if (!TextUtils.isEmpty(profile.getIndustryCode())) {
                            StockDetailActivity.startActivity(mActivity,
                                    Stock.newStock("sh", profile.getPlatCode()));
                        }
                    }
                });
        
        if (!TextUtils.isEmpty(profile.getIndustryName())) {
            industryNameText.setText(profile.getIndustryName());
        }
        
        // The change is divided by 100 before formatting and a percent sign is appended, so a
        // stored 250 reaches the formatter as 2.5; the colour comes from the raw value.
        float pctchng = profile.getIndustryPctchng();
        String formattedPctchng = String.format("%s%%", Utils.reBuildNumWidthSign(2, pctchng / 100));
        int priceColor = MarketUtils.getPriceColor(profile.getIndustryPctchng());
        industryRocText.setText(formattedPctchng);
        industryRocText.setTextColor(priceColor);
        
        if (!TextUtils.isEmpty(profile.getCompName())) {
            companyNameText.setText(profile.getCompName());
        }
        // Listed dates arrive as yyyyMMdd and are shown as yyyy-MM-dd; blank fields leave the
        // layout's existing text.
        if (!TextUtils.isEmpty(profile.getListedDate())) {
            String formattedDate = DateUtil.changeDateFormat(profile.getListedDate(), "yyyyMMdd", "yyyy-MM-dd");
            listedDateText.setText(formattedDate);
        }
        if (!TextUtils.isEmpty(profile.getChairman())) {
            chairmanText.setText(profile.getChairman());
        }
        if (!TextUtils.isEmpty(profile.getCompBrief())) {
            companyBriefText.setText(profile.getCompBrief());
        }
    }

    private void onConceptionLayoutClick(View v) {
        conceptionMoreImage.performClick();
    }

    private void toggleConceptionExpand(View v) {
        // Any limit above 6 counts as expanded, so one tap collapses to 6 with a down arrow and
        // the next expands to all with an up arrow.
        if (conceptionLimit > 6) {
            conceptionLimit = 6;
            conceptionMoreImage.setImageResource(R.drawable.ic_down_arrow);
        } else {
            conceptionLimit = Integer.MAX_VALUE;
            conceptionMoreImage.setImageResource(R.drawable.ic_up_arrow);
        }
        showConceptions(conceptionList);
    }

    private void showConceptions(List<AshareProfileResponse.ConceptionBean> conceptions) {
        // Draws up to conceptionLimit items in two columns after clearing old views, so index i in
        // addItemView and setItemValue refers to the same cell; 9 concepts give 6 cells collapsed
        // and 9 expanded.
        if (Check.isEmpty(conceptions)) {
            return;
        }
        shownConceptions = conceptions;
        conceptionLayout.removeAllViews();
        conceptionLayout.setColumnCount(2);
        for (int i = 0; i < conceptions.size() && i < conceptionLimit; i++) {
            AshareProfileResponse.ConceptionBean bean = conceptions.get(i);
            conceptionLayout.addItemView(bean.getConceptionName(), true, 
                    v -> onConceptionItemClick(bean, v));
            
            // As with the industry change, the value is divided by 100 before formatting, with a
            // percent sign appended.
            String pctchng = Utils.reBuildNumWidthSign(2, bean.getConceptionPctchng() / 100.0);
            String formattedPctchng = pctchng + "%";
            int color = MarketUtils.getPriceColor(bean.getConceptionPctchng());
            conceptionLayout.setItemValue(i, formattedPctchng, color);
        }
    }

    private void onConceptionItemClick(AshareProfileResponse.ConceptionBean bean, View v) {
        // A plat code opens that board's detail page under the sh market, otherwise a concept code
        // opens the ranked stock list for that concept. With neither code the tap does nothing.
        if (!TextUtils.isEmpty(bean.getPlatCode())) {
            StockDetailActivity.startActivity(mActivity,
                    Stock.newStock("sh", bean.getPlatCode()));
        } else if (!TextUtils.isEmpty(bean.getConceptionCode())) {
            Intent intent = new Intent(mActivity, StockRankListActivity.class);
            intent.putExtra("market", viewModel.stock.getMarket());
            intent.putExtra("platecode", ConstCode.getConceptStocksCode(bean.getConceptionCode()));
            intent.putExtra("title", bean.getConceptionName());
            intent.putExtra("industry", bean.getConceptionName());
            startActivity(intent);
        }
    }

    /**
     * A null holder block shows the empty view, otherwise all ratios are filled in and the success
     * view is shown.
     */
    private void showHolders(AshareProfileResponse.HolderBean holders) {
        if (holders == null) {
            profileStateLayout.showEmptyView();
            return;
        }
        
        holderNumText.setText(getString(R.string.prefix_holders, ColorUtils.formatNum(holders.getHolderNum())));
        holdingEachText.setText(getString(R.string.stock_unit_str, ColorUtils.formatNum(holders.getHoldingEach())));
        
        // The top holder is shown as its name followed by its rate in brackets with a percent
        // sign. Unlike the industry change, the holder rates are not divided by 100.
        String topHolderInfo = holders.getTopShareHolderName() + "("
                + Utils.reBuildNum(2, holders.getTopShareHoldingRate()) + "%)";
        topHolderText.setText(topHolderInfo);
        pledgeNumText.setText(Utils.reBuildNum(2, holders.getPledgeNum()) + "%");
        shareHoldingText.setText(Utils.reBuildNum(2, holders.getShareHoldingRate()) + "%");
        floatHoldsText.setText(Utils.reBuildNum(2, holders.getFloatHoldingRate()) + "%");
        organHoldsText.setText(Utils.reBuildNum(2, holders.getOrganHoldingRate()) + "%");
        profileStateLayout.showSuccessView();
    }

    private void loadProfile() {
        ResponseObserver<BaseResponse<AshareProfileResponse>> profileObserver =
                new ResponseObserver<BaseResponse<AshareProfileResponse>>() {
                    @Override
                    public void onNext(BaseResponse<AshareProfileResponse> response) {
                        super.onNext(response);
                        // A failed response shows the error view and null data shows the empty
                        // view, both without touching the other sections.
                        if (response.isSuccess()) {
                            if (response.getData() != null) {
                                showProfile(response.getData().getProfile());
                                setConceptions(response.getData().getConception());
                                mainCompBusList = processMainBusiness(response.getData().getMaincompbus());
                                mainCompAreaList = processMainBusiness(response.getData().getMaincomparea());
                                // showHolders runs last, so it sets the final state of
                                // profileStateLayout, even after showProfile has shown the empty view
                                // for a null profile.
                                showHolders(response.getData().getHolder());
                            } else {
                                profileStateLayout.showEmptyView();
                            }
                        } else {
                            profileStateLayout.showErrorView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // With a connection the error view is shown, without one the timeout view,
                        // so the state layout tells the two apart.
                        if (NetUtil.isNetWorkConnected(mActivity)) {
                            profileStateLayout.showErrorView();
                        } else {
                            profileStateLayout.showTimeoutView();
                        }
                    }
                };
        // retry(3) resubscribes up to three times before onError runs, and bindToLifecycle ties
        // the request to this fragment's lifecycle.
        ashareLoader.getStockProfile(viewModel.stock.getId())
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(profileObserver);
    }

    private void loadDividend() {
        ResponseObserver<BaseResponse<AshareDividendResponse>> dividendObserver =
                new ResponseObserver<BaseResponse<AshareDividendResponse>>() {
                    @Override
                    public void onNext(BaseResponse<AshareDividendResponse> value) {
                        super.onNext(value);
                        // A failed response or null data hides the whole dividend section. A
                        // transport error instead shows the error or timeout view on
                        // dividendStateLayout, which offers reload.
                        if (value.isSuccess() && value.getData() != null) {
                            showDividends(value.getData().getList());
                        } else {
                            dividendLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (NetUtil.isNetWorkConnected(mActivity)) {
                            dividendStateLayout.showErrorView();
                        } else {
                            dividendStateLayout.showTimeoutView();
                        }
                    }
                };
        // Same retry and lifecycle handling as the profile request, but on its own observer, so
        // the two sections fail independently.
        ashareLoader.getStockDividend(viewModel.stock.getId())
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(dividendObserver);
    }

    private void onDividendItemClick(int position, Object item) {
        dividendMoreText.performClick();
    }

    private void toggleDividendExpand(View view) {
        // Mode 2 switches back to mode 1 with the show-more text, and any other mode switches to 2
        // with the shrink text. The full rebind lets the adapter redraw for the new mode.
        if (dividendAdapter.getMode() == 2) {
            dividendAdapter.setMode(1);
            dividendMoreText.setText(R.string.show_more);
        } else {
            dividendAdapter.setMode(2);
            dividendMoreText.setText(R.string.to_shrink_hint);
        }
        dividendAdapter.notifyDataSetChanged();
    }

    private void showDividends(List datas) {
        if (datas != null && datas.size() > 0) {
            // Three or fewer rows hide the more text, and at most 10 rows go to the adapter
            // through a subList view of the response list, so 12 dividends show 10.
            if (datas.size() <= 3) {
                dividendMoreText.setVisibility(View.GONE);
            }
            dividendAdapter.setDataList(datas.subList(0, Math.min(10, datas.size())));
            dividendStateLayout.showSuccessView();
        } else {
            dividendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Null input returns null, while a non-empty list is sorted in place by descending income, so
     * any later reader of the response list sees it reordered.
     */
    private List processMainBusiness(List<AshareProfileResponse.MainBusinessBean> list) {
        if (list == null) {
            return null;
        }
        Collections.sort(list, (bean1, bean2) -> compareBusinessIncome(bean1, bean2));

        // Only entries with positive income are kept; after the sort they form the front of list,
        // so list.get(i) and validList.get(i) hold the same entry for every i below
        // validList.size().
        List<AshareProfileResponse.MainBusinessBean> validList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            AshareProfileResponse.MainBusinessBean bean = list.get(i);
            if (bean.getBusinessIncome() > 0) {
                validList.add(bean);
            }
        }
        if (validList.size() > 0) {
            // The first, largest entry gets 100 minus the rounded sum of the others, so the shares
            // total exactly 100. For example, others of 30.456 and 19.994 round to 30.46 and
            // 19.99, which leaves 49.55 for the first entry.
            double totalProportion = 0;
            for (int i = 1; i < validList.size(); i++) {
                totalProportion += Utils.round(list.get(i).getProportion(), 2);
            }
            validList.get(0).setProportion((float) (100 - totalProportion));
        }
        
        if (validList.size() > 15) {
            // Items from index 14 on are merged into one "others" entry
            AshareProfileResponse.MainBusinessBean others = mergeBusinessBeans(validList, 14);
            // The list is cut back to 14 entries and the merged entry is appended, so 20 entries
            // become 14 plus one others entry, 15 in all.
            int removeCount = validList.size() - 14;
            for (int i = 0; i < removeCount; i++) {
                validList.remove(validList.size() - 1);
            }
            validList.add(others);
        }
        return validList;
    }

    private AshareProfileResponse.MainBusinessBean mergeBusinessBeans(List<AshareProfileResponse.MainBusinessBean> list, int startIndex) {
        // Sums the rounded proportions and the incomes of every entry from startIndex to the end
        // into one entry labelled with the stock_other string.
        AshareProfileResponse.MainBusinessBean others = new AshareProfileResponse.MainBusinessBean();
        others.setMajorBusiness(getString(R.string.stock_other));
        float proportion = 0;
        float businessIncome = 0;
        
        for (int i = startIndex; i < list.size(); i++) {
            AshareProfileResponse.MainBusinessBean bean = list.get(i);
            proportion += Utils.round(bean.getProportion(), 2);
            businessIncome += bean.getBusinessIncome();
        }
        // A sum above 100 is only logged, and the merged entry still keeps that value.
        if (proportion > 100) {
            YXLog.i(TAG, "数据有问题");
        }
        others.setProportion(proportion);
        others.setBusinessIncome(businessIncome);
        return others;
    }

    private static int compareBusinessIncome(AshareProfileResponse.MainBusinessBean bean1, AshareProfileResponse.MainBusinessBean bean2) {
        // Comparing by the sign of the difference keeps the sort descending without casting a
        // double to int. With incomes 5 and 8 the difference is 3, so 1 is returned and 8 sorts
        // first.
        double difference = bean2.getBusinessIncome() - bean1.getBusinessIncome();
        if (difference > 0) {
            return 1;
        } else if (difference < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int currencyUnit() {
        return 401;
    }
}
