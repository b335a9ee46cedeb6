/*
 * Builds the finance tab of a stock detail screen, which has three parts: a chart/list switch that
 * hosts child fragments, an indicator chart covering up to five periods, and a main-business
 * breakdown shown as a pie chart plus a list. initBaseView takes the stock from a
 * StockDetailViewModel shared with an enclosing StockDetailFragment, then wires each part. The
 * indicator chart first loads only after the activity-scoped StockFinanceSubViewModel reports the
 * latest quarter. Later indicator loads come from the quarter popup or the retry view, while a
 * grid click redraws from the cached beans. Main-business data flows through loadMainBusiness,
 * whose doOnNext fills businessList before MainBusinessObserver reads it through the
 * package-private static accessors.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.adapter.MajorBusinessAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.bean.CurrencyType;
import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceIndicator;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceIndicatorChartResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.MainbusinessResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.MainbusinessResponse.ListBean;
import com.fentalor.stock.module.quote.stockquote.finance.AshareFinanceListFragment;
import com.fentalor.stock.module.quote.stockquote.finance.FinanceChartFragment;
import com.fentalor.stock.module.quote.stockquote.finance.FinanceListFragment;
import com.fentalor.stock.module.quote.stockquote.finance.StockFinanceSubViewModel;
import com.fentalor.stock.module.quote.stockquote.finance.StockFinanceViewModel;
import com.fentalor.stock.module.quote.stockquote.views.QuarterPopup;
import com.fentalor.stock.module.quote.view.WheelSelectDialog;
import com.fentalor.stock.module.quote.view.finance.ChartEntry;
import com.fentalor.stock.module.quote.view.finance.ChartEntryList;
import com.fentalor.stock.module.quote.view.finance.ChartSeries;
import com.fentalor.stock.module.quote.view.finance.FinanceChartData;
import com.fentalor.stock.module.quote.view.finance.FinanceChartView;
import com.fentalor.stock.utils.CollectionUtils;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.DoubleArithUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.secu.SecuID;

import io.reactivex.rxjava3.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import numbers.NumberChecks;

import observer.ResponseObserver;

/**
 * Listens to financeRadioGroup itself, so onCheckedChanged swaps the chart and list child
 * fragments; the indicator grid, business tabs and popups use lambdas instead.
 */
public class FinanceFragment extends BaseStockTabFragment implements RadioGroup.OnCheckedChangeListener {
    public RadioGroup financeRadioGroup;

    /**
     * Manages the CHART and TEXT child fragments inside R.id.framelayout; it is set in
     * initBaseView just before the first switchTab call, which needs it.
     */
    private FragmentManager childFragmentManager;
    private TextView reportDateText;
    public GridLayout indicatorGrid;
    //分析报告
    public StateLayout indicatorStateLayout;
    public FinanceChartView indicatorChart;
    public TextView priceUnitText;
    public TextView indicator1Text;
    public TextView indicator2Text;

    private StockDetailViewModel stockDetailViewModel;
    /**
     * The same loader serves both the indicator request and the main-business request.
     */
    private NewsHttpLoader httpLoader = new NewsHttpLoader();

    private QuarterPopup quarterPopup;
    //主营业务
    private StateLayout businessStateLayout;
    private RadioGroup titleRadioGroup;
    private TextView mainLabelText, currencyTypeText, dateFilterText;
    /**
     * Holds one entry per business category from the last successful response. It is cleared and
     * refilled in place, so MainBusinessObserver reads this same instance through getBusinessList.
     */
    private ArrayList<MainbusinessResponse.ListBean> businessList = new ArrayList<>();
    private MajorBusinessAdapter mAdapter;
    private PieChart pieChart;
    /**
     * Slice colours read from R.array.pieColors; drawIncomePie cycles through them by slice index.
     */
    private int[] pieColors;
    /**
     * Subscription of the running main-business request, stored by
     * MainBusinessObserver.onSubscribe. loadMainBusiness disposes it before starting a new
     * request, and onDestroyView disposes it when the view goes away.
     */
    private Disposable disposable;
    /**
     * Becomes true only after a successful main-business response that carries data; until then
     * onTabChanged ignores tab switches.
     */
    private boolean dataLoaded = false;
    private ImageView businessMoreIv;
    /**
     * Maps a category RadioButton id to the classification key used by the response, such as
     * R.id.rb_1 to "Product" for markets other than hk and us. setupCategoryTabs fills it once,
     * and it stays empty when the stock is null.
     */
    private SparseArray<String> categoryNames = new SparseArray<>();
    private StockFinanceViewModel stockFinanceViewModel;
    private StockFinanceSubViewModel stockFinanceSubViewModel;
    /**
     * Quarter key sent with the indicator request. It is replaced by the latest fiscal quarter
     * from StockFinanceSubViewModel and by picks in the quarter popup.
     */
    private String reportQuarter = "4";//指定季度


    /**
     * Index of the selected cell in indicatorGrid, which picks the case in refreshIndicatorChart;
     * it starts at 0, the first cell.
     */
    private int selectedIndicatorIndex;

    /**
     * At most five periods from the last indicator response, in reverse of response order; kept so
     * that a grid click can redraw without a new request.
     */
    private List<FinanceIndicatorChartResponse.IndicatorBean> indicatorBeans;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_finance;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        // found only records whether the walk reached a StockDetailFragment. When it did,
        // currentFragment still points at that fragment and becomes the owner of
        // StockDetailViewModel, so both fragments share one instance. If the walk runs past the
        // top, currentFragment ends as null and this fragment owns its own copy.
        FinanceFragment found = null;
        Fragment currentFragment = this;
        // 向上查找StockDetailFragment
        while (currentFragment != null) {
            currentFragment = currentFragment.getParentFragment();
            if (currentFragment instanceof StockDetailFragment) {
                found = this ;
                break;
            }
        }

        // 获取共享的ViewModel
        stockDetailViewModel = new ViewModelProvider(found != null ? currentFragment : this).get(StockDetailViewModel.class);
        // 获取自己的ViewModel
        stockFinanceViewModel = new ViewModelProvider(this).get(StockFinanceViewModel.class);
        // 设置stock对象
        stockFinanceViewModel.stock = stockDetailViewModel.stock;
        // This view model is scoped to the activity rather than to this fragment, so any fragment
        // of the same activity that asks for it gets the same instance. It receives the same stock
        // and later feeds onLatestQuarter.
        stockFinanceSubViewModel = new ViewModelProvider(requireActivity()).get(StockFinanceSubViewModel.class);
        stockFinanceSubViewModel.setStock(stockDetailViewModel.stock);

        financeRadioGroup = view.findViewById(R.id.finance_radio_group);
        indicatorStateLayout = view.findViewById(R.id.state_indicator_layout);
        indicatorGrid = view.findViewById(R.id.grid_indicator);
        priceUnitText = view.findViewById(R.id.tv_price_unit);
        indicatorChart = view.findViewById(R.id.indicator_chart);
        indicator1Text = view.findViewById(R.id.tv_indicator_1);
        indicator2Text = view.findViewById(R.id.tv_indicator_2);
        reportDateText = view.findViewById(R.id.tv_report_date);

        // The popup's item callback hands back a plain object, which is cast to QuarterItem before
        // onQuarterSelected reloads the indicators.
        quarterPopup = new QuarterPopup(mActivity, 0, (index, item) -> {
            onQuarterSelected(index, (QuarterPopup.QuarterItem) item);
        });
        quarterPopup.setAlphaBack(true);
        // 添加季度选择器点击事件
        reportDateText.setOnClickListener(v -> {
            showQuarterPopup(v);
        });

        financeRadioGroup.setOnCheckedChangeListener(this);

        childFragmentManager = getChildFragmentManager();
        // Opens on the chart child fragment; later switches come only from onCheckedChanged.
        switchTab("CHART");

        // initIndicatorGrid runs after the indicator views are bound and starts the latest-quarter
        // request that triggers the first indicator load; initBusinessViews then starts the
        // main-business request.
        initIndicatorGrid(view);

        initBusinessViews(view);
    }

    /**
     * Creates a tab fragment on first use and reuses it afterwards by tag, so switching keeps each
     * tab's state instead of replacing it. It then shows the child with the matching tag and hides
     * every other child. A fragment added in this same transaction is not yet in getFragments();
     * it still appears because newly added fragments start visible.
     */
    private void switchTab(String tag) {
        Fragment fragment = childFragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        if (fragment == null) {
            fragment = createTabFragment(tag);
            transaction.add(R.id.framelayout, fragment, tag);
        }
        List<Fragment> fragments = childFragmentManager.getFragments();
        for (Fragment it : fragments) {
            if (it.getTag() != null && tag.equals(it.getTag())) {
                transaction.show(it);
            } else {
                transaction.hide(it);
            }
        }
        transaction.commit();
    }

    /**
     * Any tag other than CHART, including TEXT, yields a list fragment: AshareFinanceListFragment
     * when isHSStock() is true, otherwise FinanceListFragment. Only the list fragments receive the
     * bundle that carries the stock under KEY_STOCK.
     */
    private Fragment createTabFragment(String tag) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_STOCK", stockFinanceViewModel.stock);
        switch (tag) {
            case "CHART":
                return new FinanceChartFragment();
            case "TEXT":
            default:
                if (stockFinanceViewModel.stock.isHSStock()) {
                    return new AshareFinanceListFragment().initialization(bundle);
                } else {
                    return new FinanceListFragment().initialization(bundle);
                }
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_charts) {
            switchTab("CHART");
        } else if (checkedId == R.id.radio_list) {
            switchTab("TEXT");
        }

    }

    @Override
    public void onDestroyView() {
        // Both requests are composed with bindToLifecycle; in addition, this disposes the
        // main-business subscription that MainBusinessObserver stored.
        super.onDestroyView();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public int currencyUnit() {
        return 300;
    }

    /**
     * Requests indicators for the stock id and reportQuarter; with a missing stock or an empty id
     * nothing is sent and the state layout stays as it is. retry(3) resubscribes up to three times
     * after an error, so onError sees only the fourth failure. It then shows the error view when
     * the device is online and the timeout view otherwise.
     */
    protected void loadIndicators() {
        SecuID stock = stockFinanceViewModel.stock;
        if (stock == null || TextUtils.isEmpty(stock.getId())) {
            return;
        }
        httpLoader.getFinanceIndicator(stockFinanceViewModel.stock.getId(), reportQuarter)
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (NetUtil.isNetWorkConnected(getContext())) {
                            indicatorStateLayout.showErrorView();
                        } else {
                            indicatorStateLayout.showTimeoutView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        handleIndicatorResponse(response);
                    }
                });
    }

    private void handleIndicatorResponse(BaseResponse response) {
        // 在这里处理 result
        if (response.isSuccess()) {
            // A failed response, or a null or empty list, shows the empty view and leaves the
            // chart view as it was.
            FinanceIndicatorChartResponse data = (FinanceIndicatorChartResponse) response.getData();
            indicatorBeans = data.getIndicatorBeans();
            if (indicatorBeans == null || indicatorBeans.isEmpty()) {
                indicatorStateLayout.showEmptyView();
                return;
            }
            if (indicatorBeans.size() > 5) {
                indicatorBeans = indicatorBeans.subList(0, 5);
            }
            indicatorStateLayout.showSuccessView();

            // The kept beans are reversed, so a response of A, B, C, D, E, F reaches the chart as
            // E, D, C, B, A. subList is a view, so this reverse also reorders those positions in
            // the response's own list.
            Collections.reverse(indicatorBeans);
            refreshIndicatorChart();
        } else {
            indicatorStateLayout.showEmptyView();
        }

    }

    /**
     * Takes the fiscal quarter of the latest report as reportQuarter. The label and the popup
     * selection change only when a popup item has the same key; an unknown key still changes
     * reportQuarter. Indicators load even when the response is null, using the current
     * reportQuarter (initially "4"). This observer is the only path that starts the first
     * indicator load.
     */
    private void onLatestQuarter(FinanceLatestQuarterResponse latestResponse) {
        if (latestResponse != null) {
            reportQuarter = latestResponse.getFiscal_quarter();
            // 根据reportQuarter查找对应的quarterItem
            List<Object> quarterList = quarterPopup.getData();
            for (Object o : quarterList) {
                QuarterPopup.QuarterItem item = (QuarterPopup.QuarterItem) o;
                if (Objects.equals(item.getQuarterKey(), reportQuarter)) {
                    reportDateText.setText(item.getQuarterName());
                    // 设置quarterPopup的选中项
                    quarterPopup.selectQuarter(reportQuarter, 0);
                    break;
                }
            }
        }
        // 加载数据
        loadIndicators();
    }


    private void initIndicatorGrid(View view) {
        // For app language type 3 the grid is forced to three columns and three rows.
        if(Global.getAppLangType()==3){
            indicatorGrid.setColumnCount(3);
            indicatorGrid.setRowCount(3);
        }

        // Cell selectedIndicatorIndex (0 at first) is marked as selected. Cell 6 gets
        // R.string.finance_ocfps for HS stocks and R.string.finance_cfps otherwise, the same title
        // that case 6 of refreshIndicatorChart uses. Every cell routes clicks to
        // onIndicatorClicked, which casts each cell to TextView.
        indicatorGrid.getChildAt(selectedIndicatorIndex).setSelected(true);
        for (int i = 0; i < indicatorGrid.getChildCount(); i++) {
            if (i == 6) {
                ((TextView) indicatorGrid.getChildAt(i)).setText(stockFinanceViewModel.stock.isHSStock() ? R.string.finance_ocfps : R.string.finance_cfps);
            }
            indicatorGrid.getChildAt(i).setOnClickListener(this::onIndicatorClicked);
        }
        indicatorStateLayout.setOnReloadListener(this::onIndicatorReload);

        // 观察最新季度数据
        stockFinanceSubViewModel.getLiveData().observe(this, this::onLatestQuarter);
        // The LiveData is observed, with the fragment as owner, before loadData is called, so the
        // result reaches onLatestQuarter and starts the first indicator load.
        stockFinanceSubViewModel.loadData();
    }

    /**
     * Called from the state layout's reload action. It shows loading before requesting again,
     * because loadIndicators itself never shows it.
     */
    private void onIndicatorReload() {
        indicatorStateLayout.showLoadingView();
        loadIndicators();
    }

    /**
     * Matches the clicked view by identity against each grid cell and records its index. It then
     * redraws from the cached beans without a new request and clears the selected state on every
     * other cell, so only one cell stays highlighted.
     */
    private void onIndicatorClicked(View view) {
        for (int i = 0; i < indicatorGrid.getChildCount(); i++) {
            TextView textView = (TextView) indicatorGrid.getChildAt(i);
            if (textView == view) {
                selectedIndicatorIndex = i;
                textView.setSelected(true);
                refreshIndicatorChart();
            } else {
                textView.setSelected(false);
            }
        }
    }

    /**
     * Builds a two-series chart from the cached beans: the left series holds the selected
     * indicator and the right series its Yoy value in percent, with one x-axis label per bean's
     * year. Empty beans show the empty view, and an index without a matching case leaves both
     * series empty. Cases 0 to 3 plot raw values; cases 4 to 7 scale them by the largest value and
     * show that value with its currency in priceUnitText.
     */
    private void refreshIndicatorChart() {
        if (indicatorBeans == null || indicatorBeans.isEmpty()) {
            indicatorStateLayout.showEmptyView();
            return;
        }
        FinanceChartData financeChartData = new FinanceChartData();

        ChartSeries indicatorSeries = new ChartSeries();
        indicatorSeries.setIndex(0);
        indicatorSeries.setColor(ResourceUtils.getColor(mActivity, R.color.finance_indicator_1));
        ChartSeries yoySeries = new ChartSeries();
        yoySeries.setIndex(1);
        yoySeries.setColor(ResourceUtils.getColor(mActivity, R.color.finance_indicator_2));

        ChartEntryList xAxisList = new ChartEntryList();
        xAxisList.setOrder(300);
        ChartEntryList leftList = new ChartEntryList();
        leftList.setOrder(400);
        ChartEntryList rightList = new ChartEntryList();
        rightList.setOrder(200);
        // ROE(%)	ROA(%)	P/E	P/BP	EPS	每股净资产 每股经营现金流
        switch (selectedIndicatorIndex) {
            case 0:
                indicatorSeries.setTitle("ROE(%)");
                yoySeries.setTitle(ResourceUtils.getString(R.string.yoy_rate));

                indicator1Text.setText("ROE(%)");
                indicator2Text.setText(ResourceUtils.getString(R.string.yoy_rate));
                for (int i = 0; i < indicatorBeans.size(); i++) {
                    FinanceIndicatorChartResponse.IndicatorBean indicatorBean = indicatorBeans.get(i);

                    String label = indicatorBean.getYear() + "";
                    // X-axis entries carry only the year text, and their value is 0.0 for every
                    // entry.
                    xAxisList.addEntry(new ChartEntry(0.0, label));

                    indicatorSeries.addValue(indicatorBean.getRoeAnnual());
                    // The label is formatted separately from the plotted value, with "0" passed as
                    // the default.
                    indicatorSeries.addLabel(NumberChecks.formatOrDefault(indicatorBean.getRoeAnnual(), "0"));

                    // The Yoy value is multiplied by 100 for both the plot and the label, so
                    // 0.1234 is drawn at 12.34 and labelled as that number with a % sign. Every
                    // case repeats the same conversion.
                    double yoyValue = indicatorBean.getRoeAnnualYoy() * 100;
                    yoySeries.addValue(yoyValue);
                    yoySeries.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoyValue)));

                }
                priceUnitText.setVisibility(View.GONE);
                break;
            case 1:
                indicatorSeries.setTitle("ROA(%)");
                yoySeries.setTitle(ResourceUtils.getString(R.string.yoy_rate));

                indicator1Text.setText("ROA(%)");
                indicator2Text.setText(ResourceUtils.getString(R.string.yoy_rate));
                for (int i = 0; i < indicatorBeans.size(); i++) {
                    FinanceIndicatorChartResponse.IndicatorBean indicatorBean = indicatorBeans.get(i);

                    String label = indicatorBean.getYear() + "";
                    xAxisList.addEntry(new ChartEntry(0.0, label));

                    indicatorSeries.addValue(indicatorBean.getRoaAnnual());
                    indicatorSeries.addLabel(NumberChecks.formatOrDefault(indicatorBean.getRoaAnnual(), "0"));

                    double yoyValue = indicatorBean.getRoaAnnualYoy() * 100;
                    yoySeries.addValue(yoyValue);
                    yoySeries.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoyValue)));
                }
                priceUnitText.setVisibility(View.GONE);
                break;
            case 2:
                indicatorSeries.setTitle("PE");
                yoySeries.setTitle(ResourceUtils.getString(R.string.yoy_rate));

                indicator1Text.setText("PE");
                indicator2Text.setText(ResourceUtils.getString(R.string.yoy_rate));
                for (int i = 0; i < indicatorBeans.size(); i++) {
                    FinanceIndicatorChartResponse.IndicatorBean indicatorBean = indicatorBeans.get(i);

                    String label = indicatorBean.getYear() + "";
                    xAxisList.addEntry(new ChartEntry(0.0, label));

                    indicatorSeries.addValue(indicatorBean.getPeAnnual());
                    indicatorSeries.addLabel(NumberChecks.formatOrDefault(indicatorBean.getPeAnnual(), "0"));

                    double yoyValue = indicatorBean.getPeAnnualYoy() * 100;
                    yoySeries.addValue(yoyValue);
                    yoySeries.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoyValue)));
                }
                priceUnitText.setVisibility(View.GONE);
                break;
            case 3:
                indicatorSeries.setTitle("PB");
                yoySeries.setTitle(ResourceUtils.getString(R.string.yoy_rate));

                indicator1Text.setText("PB");
                indicator2Text.setText(ResourceUtils.getString(R.string.yoy_rate));
                for (int i = 0; i < indicatorBeans.size(); i++) {
                    FinanceIndicatorChartResponse.IndicatorBean indicatorBean = indicatorBeans.get(i);

                    String label = indicatorBean.getYear() + "";
                    xAxisList.addEntry(new ChartEntry(0.0, label));

                    indicatorSeries.addValue(indicatorBean.getPbAnnual());
                    indicatorSeries.addLabel(NumberChecks.formatOrDefault(indicatorBean.getPbAnnual(), "0"));


                    double yoyValue = indicatorBean.getPbAnnualYoy() * 100;
                    yoySeries.addValue(yoyValue);
                    yoySeries.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoyValue)));
                }
                priceUnitText.setVisibility(View.GONE);
                break;
            case 4:
                // max is declared here but, by Java switch scoping, is also visible in cases 5 to
                // 7. Each of those cases resets it to null, because jumping to a later case skips
                // this initializer.
                FinanceIndicator max = null;
                indicatorSeries.setTitle("EPS");
                yoySeries.setTitle(ResourceUtils.getString(R.string.yoy_rate));

                indicator1Text.setText("EPS");
                indicator2Text.setText(ResourceUtils.getString(R.string.yoy_rate));
                for (FinanceIndicatorChartResponse.IndicatorBean indicatorBean : indicatorBeans) {
                    FinanceIndicator min = NumberChecks.createIndicator("0", indicatorBean.getEpsAnnual());
                    // Keeps the bean whose value is greatest; on a tie the earlier bean stays,
                    // because the comparison is strict.
                    if (max == null || min.getValue() > max.getValue()) {
                        max = min;
                    }
                    String currency = CurrencyType.getCurrencyName(indicatorBean.getCurrType());
                    if (TextUtils.isEmpty(currency)) {
                        currency = CurrencyType.CNY.name();
                    }
                    // The currency is set on the current max in every iteration, so the final max
                    // carries the currency of the last bean, or CNY's name when that bean's
                    // currType maps to an empty name. For example, beans valued 1.2 then 0.8 end
                    // with max 1.2 carrying the second bean's currency.
                    max.setCurrency(currency);
                }
                // priceUnitText shows the formatted max as the reference for the scaled plot; "--"
                // appears only when no max was found.
                priceUnitText.setText(max != null ? max.getFormattedValue() : "--");
                // Values are plotted divided by the largest when it is positive, otherwise unscaled,
                // while labels keep the raw values. For
                // example, 1.2, 2.4 and 0.6 with max 2.4 plot as 0.5, 1.0 and 0.25. If max is
                // null, no values are added.
                for (int i = 0; i < indicatorBeans.size(); i++) {
                    FinanceIndicatorChartResponse.IndicatorBean indicatorBean = indicatorBeans.get(i);

                    String label = indicatorBean.getYear() + "";
                    xAxisList.addEntry(new ChartEntry(0.0, label));
                    if (max != null) {
                        indicatorSeries.addValue(scaleToMax(NumberChecks.parseOrDefault(indicatorBean.getEpsAnnual(), "0"), max));
                    }
                    indicatorSeries.addLabel(NumberChecks.formatOrDefault(indicatorBean.getEpsAnnual(), "0"));

                    double yoyValue = indicatorBean.getEpsAnnualYoy() * 100;
                    yoySeries.addValue(yoyValue);
                    yoySeries.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoyValue)));
                }
                // Only the scaled cases 4 to 7 make priceUnitText visible; cases 0 to 3 hide it.
                priceUnitText.setVisibility(View.VISIBLE);
                break;
            case 5:
                indicatorSeries.setTitle(ResourceUtils.getString(R.string.finance_bps));
                yoySeries.setTitle(ResourceUtils.getString(R.string.yoy_rate));

                indicator1Text.setText(ResourceUtils.getString(R.string.finance_bps));
                indicator2Text.setText(ResourceUtils.getString(R.string.yoy_rate));
                // This case uses the same scaling as EPS, applied to the Bps values, with max
                // restarting at null.
                max = null;
                for (FinanceIndicatorChartResponse.IndicatorBean indicatorBean : indicatorBeans) {
                    FinanceIndicator min = NumberChecks.createIndicator("0", indicatorBean.getBpsAnnual());
                    if (max == null || min.getValue() > max.getValue()) {
                        max = min;
                    }
                    String currency = CurrencyType.getCurrencyName(indicatorBean.getCurrType());
                    if (TextUtils.isEmpty(currency)) {
                        currency = CurrencyType.CNY.name();
                    }
                    max.setCurrency(currency);
                }
                priceUnitText.setText(max != null ? max.getFormattedValue() : "--");
                for (int i = 0; i < indicatorBeans.size(); i++) {
                    FinanceIndicatorChartResponse.IndicatorBean indicatorBean = indicatorBeans.get(i);

                    String label = indicatorBean.getYear() + "";
                    xAxisList.addEntry(new ChartEntry(0.0, label));
                    if (max != null) {
                        indicatorSeries.addValue(scaleToMax(NumberChecks.parseOrDefault(indicatorBean.getBpsAnnual(), "0"), max));
                    }
                    indicatorSeries.addLabel(NumberChecks.formatOrDefault(indicatorBean.getBpsAnnual(), "0"));

                    double yoyValue = indicatorBean.getBpsAnnualYoy() * 100;
                    yoySeries.addValue(yoyValue);
                    yoySeries.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoyValue)));
                }
                priceUnitText.setVisibility(View.VISIBLE);
                break;
            case 6:
                // Case 6 picks the same HS-dependent title as grid cell 6, while the values come
                // from the Ocfps fields for every stock.
                indicatorSeries.setTitle(ResourceUtils.getString(stockFinanceViewModel.stock.isHSStock() ? R.string.finance_ocfps : R.string.finance_cfps));
                yoySeries.setTitle(ResourceUtils.getString(R.string.yoy_rate));

                indicator1Text.setText(ResourceUtils.getString(stockFinanceViewModel.stock.isHSStock() ? R.string.finance_ocfps : R.string.finance_cfps));
                indicator2Text.setText(ResourceUtils.getString(R.string.yoy_rate));
                max = null;
                for (FinanceIndicatorChartResponse.IndicatorBean indicatorBean : indicatorBeans) {
                    FinanceIndicator min = NumberChecks.createIndicator("0", indicatorBean.getOcfpsAnnual());

                    if (max == null || min.getValue() > max.getValue()) {
                        max = min;
                    }
                    String currency = CurrencyType.getCurrencyName(indicatorBean.getCurrType());
                    if (TextUtils.isEmpty(currency)) {
                        currency = CurrencyType.CNY.name();
                    }
                    max.setCurrency(currency);
                }
                priceUnitText.setText(max != null ? max.getFormattedValue() : "--");
                for (int i = 0; i < indicatorBeans.size(); i++) {
                    FinanceIndicatorChartResponse.IndicatorBean indicatorBean = indicatorBeans.get(i);

                    String label = indicatorBean.getYear() + "";
                    xAxisList.addEntry(new ChartEntry(0.0, label));
                    if (max != null) {
                        indicatorSeries.addValue(scaleToMax(NumberChecks.parseOrDefault(indicatorBean.getOcfpsAnnual(), "0"), max));
                    }
                    indicatorSeries.addLabel(NumberChecks.formatOrDefault(indicatorBean.getOcfpsAnnual(), "0"));

                    double yoyValue = indicatorBean.getOcfpsAnnualYoy() * 100;
                    yoySeries.addValue(yoyValue);
                    yoySeries.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoyValue)));
                }
                priceUnitText.setVisibility(View.VISIBLE);
                break;
            case 7:
                indicatorSeries.setTitle(ResourceUtils.getString(R.string.finance_grps));
                yoySeries.setTitle(ResourceUtils.getString(R.string.yoy_rate));

                indicator1Text.setText(ResourceUtils.getString(R.string.finance_grps));
                indicator2Text.setText(ResourceUtils.getString(R.string.yoy_rate));
                max = null;
                for (FinanceIndicatorChartResponse.IndicatorBean indicatorBean : indicatorBeans) {
                    FinanceIndicator min = NumberChecks.createIndicator("0", indicatorBean.getGrpsAnnual());
                    if (max == null || min.getValue() > max.getValue()) {
                        max = min;
                    }
                    String currency = CurrencyType.getCurrencyName(indicatorBean.getCurrType());
                    if (TextUtils.isEmpty(currency)) {
                        currency = CurrencyType.CNY.name();
                    }
                    max.setCurrency(currency);
                }
                priceUnitText.setText(max != null ? max.getFormattedValue() : "--");

                for (int i = 0; i < indicatorBeans.size(); i++) {
                    FinanceIndicatorChartResponse.IndicatorBean indicatorBean = indicatorBeans.get(i);

                    String label = indicatorBean.getYear() + "";
                    xAxisList.addEntry(new ChartEntry(0.0, label));
                    if (max != null) {
                        indicatorSeries.addValue(scaleToMax(NumberChecks.parseOrDefault(indicatorBean.getGrpsAnnual(), "0"), max));
                    }
                    indicatorSeries.addLabel(NumberChecks.formatOrDefault(indicatorBean.getGrpsAnnual(), "0"));

                    double yoyValue = indicatorBean.getGrpsAnnualYoy() * 100;
                    yoySeries.addValue(yoyValue);
                    yoySeries.addLabel(String.format("%s%%", Utils.reBuildNum(2, yoyValue)));
                }
                priceUnitText.setVisibility(View.VISIBLE);
                break;
        }
        indicatorSeries.setEnabled(false);

        financeChartData.setLeftSeries(indicatorSeries);
        financeChartData.setRightSeries(yoySeries);

        // The left axis gets three ticks at the series max, midpoint and min, taken from the data
        // just set. A max of 20 and a min of 4 give ticks at 20, 12 and 4. In the scaled cases
        // these are scaled values, so with a positive max the top tick is 1.
        double maxLeft = financeChartData.getLeftMax();
        double minLeft = financeChartData.getLeftMin();
        leftList.addEntry(new ChartEntry(maxLeft, Utils.reBuildNum(2, maxLeft)));
        leftList.addEntry(new ChartEntry((maxLeft + minLeft) / 2, Utils.reBuildNum(2, (maxLeft + minLeft) / 2)));
        leftList.addEntry(new ChartEntry(minLeft, Utils.reBuildNum(2, minLeft)));

        // The right axis uses the same three-tick scheme on the Yoy series, with a % sign added to
        // each label.
        double maxRight = financeChartData.getRightMax();
        double minRight = financeChartData.getRightMin();
        rightList.setOrder(200);

        rightList.addEntry(new ChartEntry(maxRight, Utils.reBuildNum(2, maxRight) + "%"));
        rightList.addEntry(new ChartEntry((maxRight + minRight) / 2, Utils.reBuildNum(2, (maxRight + minRight) / 2) + "%"));
        rightList.addEntry(new ChartEntry(minRight, Utils.reBuildNum(2, minRight) + "%"));

        financeChartData.addEntryList(xAxisList);
        financeChartData.addEntryList(leftList);
        financeChartData.addEntryList(rightList);

        indicatorChart.setData(financeChartData);
    }

    private static double scaleToMax(double value, FinanceIndicator max) {
        // Only a positive max is used as the divisor, so a zero max never produces infinity or
        // NaN.
        return max.getValue() > 0 ? value / max.getValue() : value;
    }

    /////--- 主营业务------/////

    // 供 MainBusinessObserver 访问的方法
    static SparseArray<String> getCategoryNames(FinanceFragment fragment) {
        return fragment.categoryNames;
    }

    static RadioGroup getTitleRadioGroup(FinanceFragment fragment) {
        return fragment.titleRadioGroup;
    }

    static StateLayout getBusinessState(FinanceFragment fragment) {
        return fragment.businessStateLayout;
    }

    /**
     * Stores the subscription so that loadMainBusiness and onDestroyView can dispose it.
     */
    static void setDisposable(FinanceFragment fragment, Disposable disposable) {
        fragment.disposable = disposable;
    }

    static ArrayList<ListBean> getBusinessList(FinanceFragment fragment) {
        return fragment.businessList;
    }

    /**
     * Lets the observer draw the category it found, or the empty view when it found none.
     */
    static void showMainBusinessFor(FinanceFragment fragment, ListBean listBean) {
        fragment.showMainBusiness(listBean);
    }

    /**
     * The observer sets this to true after the first successful load with data; nothing here
     * resets it.
     */
    static void setDataLoaded(FinanceFragment fragment, boolean dataLoaded) {
        fragment.dataLoaded = dataLoaded;
    }

    /**
     * 初始化主营业务相关视图
     * 设置RadioGroup监听器，初始化RecyclerView等
     */
    private void initBusinessViews(View view) {
        currencyTypeText = view.findViewById(R.id.tv_currency_type);
        titleRadioGroup = view.findViewById(R.id.rg_title);
        businessStateLayout = view.findViewById(R.id.state_business_layout);
        mainLabelText = view.findViewById(R.id.profile_main_label);
        dateFilterText = view.findViewById(R.id.tv_date_filter);
        ResourceUtils.setDrawableEnd(mActivity, dateFilterText, R.drawable.ic_money_type_down, UIUtil.dip2px(15f), UIUtil.dip2px(15f));
        dateFilterText.setOnClickListener(v -> showDatePicker(v));
        businessStateLayout.setOnReloadListener(this::onBusinessReload);
        businessStateLayout.setEmptySrc(R.drawable.ic_empty_news_light);
        businessStateLayout.setEmptyText(R.string.empty_default);

        // setupCategoryTabs fills categoryNames before loadMainBusiness runs at the end, because
        // the observer needs that map to pick the checked category.
        setupCategoryTabs(view);
        initPieChart(view);
        RecyclerView majorRecyclerView = view.findViewById(R.id.major_recycler_view);
        majorRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // mAdapter is assigned inside the setAdapter argument, before setAdapter runs, so
        // onBindView can already call mAdapter.bindItem.
        majorRecyclerView.setAdapter(mAdapter = new MajorBusinessAdapter(mActivity, 5) {

            @Override
            protected void onBindView(RecyclerView.ViewHolder holder, int position) {
                mAdapter.bindItem((MajorBusinessAdapter.ViewHolder) holder, position);
            }
        });
        businessMoreIv = view.findViewById(R.id.business_more_iv);
        businessMoreIv.setOnClickListener(v -> toggleBusinessExpand(v));
        // Tapping any row clicks the more icon, so it toggles the expanded state just as the icon
        // does.
        mAdapter.setOnItemClickListener((position, item) -> onBusinessItemClick(position, item));
        // 初始加载数据
        loadMainBusiness();
    }

    /**
     * Shows loading before requesting again, because loadMainBusiness does not show it.
     */
    private void onBusinessReload() {
        businessStateLayout.showLoadingView();
        loadMainBusiness();
    }

    /**
     * Labels the three category buttons by market and maps each button id to the classification
     * key used by the response. For "us", rb_2 is hidden and has no key; any market other than hk
     * and us uses Product, Industry and Region. With a null stock nothing is labelled or mapped,
     * so titles come back empty and no category matches.
     */
    private void setupCategoryTabs(View view) {
        // 根据股票市场设置标签文本和类别名称
        if (stockDetailViewModel.stock != null) {
            switch (stockDetailViewModel.stock.getMarket()) {
                case "hk":
                    ((RadioButton) view.findViewById(R.id.rb_1)).setText(R.string.business);
                    ((RadioButton) view.findViewById(R.id.rb_2)).setText(R.string.product);
                    ((RadioButton) view.findViewById(R.id.rb_3)).setText(R.string.area);
                    categoryNames.put(R.id.rb_1, "Business");
                    categoryNames.put(R.id.rb_2, "Product");
                    categoryNames.put(R.id.rb_3, "Region");
                    break;
                case "us":
                    ((RadioButton) view.findViewById(R.id.rb_1)).setText(R.string.business);
                    ((RadioButton) view.findViewById(R.id.rb_3)).setText(R.string.area);
                    view.findViewById(R.id.rb_2).setVisibility(View.GONE);
                    categoryNames.put(R.id.rb_1, "Business");
                    categoryNames.put(R.id.rb_3, "Region");
                    break;
                default:
                    ((RadioButton) view.findViewById(R.id.rb_1)).setText(R.string.product);
                    ((RadioButton) view.findViewById(R.id.rb_2)).setText(R.string.industry);
                    ((RadioButton) view.findViewById(R.id.rb_3)).setText(R.string.area);
                    categoryNames.put(R.id.rb_1, "Product");
                    categoryNames.put(R.id.rb_2, "Industry");
                    categoryNames.put(R.id.rb_3, "Region");
                    break;
            }
        }

        titleRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onTabChanged(group, checkedId);
        });

        // 初始设置标题
        mainLabelText.setText(getCategoryTitle(R.id.rb_1));
    }

    private void onBusinessItemClick(int position, Object item) {
        businessMoreIv.performClick();
    }


    /**
     * 根据选中的按钮ID获取类别标题
     */
    private String getCategoryTitle(int checkedId) {
        // An id without a key returns an empty string; "Region" and any key not listed fall
        // through to the primary_area string.
        String type = categoryNames.get(checkedId);
        if (type != null) {
            switch (type) {
                case "Business":
                    return ResourceUtils.getString(R.string.primary_business);
                case "Industry":
                    return ResourceUtils.getString(R.string.primary_industries);
                case "Product":
                    return ResourceUtils.getString(R.string.primary_product);
                default:
                    return ResourceUtils.getString(R.string.primary_area);
            }
        }
        return "";
    }


    /**
     * 加载主营业务数据
     */
    private void loadMainBusiness() {
        // Uses stockDetailViewModel.stock and does nothing without a stock id. A request that is
        // still running is disposed first, so two responses cannot race to fill businessList.
        SecuID stock = stockDetailViewModel.stock;
        if (stock == null || TextUtils.isEmpty(stock.getId())) return;

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // doOnNext runs handleMainBusinessResponse before MainBusinessObserver.onNext handles the
        // same response, so the observer always sees businessList already refilled. retry(3)
        // resubscribes up to three times before the observer's onError is called.
        httpLoader.queryMainBusiness(stockDetailViewModel.stock.getId())
                .compose(bindToLifecycle())
                .retry(3)
                .doOnNext(response -> handleMainBusinessResponse(response))
                .subscribe(new MainBusinessObserver(this));

    }

    /**
     * 处理主营业务响应数据
     */
    private void handleMainBusinessResponse(BaseResponse response) {
        // Only a successful response that carries data replaces businessList; otherwise the
        // previous list stays. A null list inside the data leaves businessList empty.
        if (response.isSuccess() && response.getData() != null) {
            MainbusinessResponse data = (MainbusinessResponse) response.getData();
            businessList.clear();
            if (data.list != null) {
                businessList.addAll(data.list);
            }

            // 处理数据：反转列表并处理率值
            sortBusinessLists();
        }
    }

    /**
     * 反转业务列表并处理数据
     */
    private void sortBusinessLists() {
        // Reverses each category's lst_mainbusiness and lst_report together, so they keep the same
        // order relative to each other; this matters because showMainBusiness reads both at
        // checkedIndex. It then rounds every part's rate to two places.
        for (ListBean listBean : businessList) {
            Collections.reverse(listBean.lst_mainbusiness);
            Collections.reverse(listBean.lst_report);
            CollectionUtils.forEach(listBean.lst_mainbusiness, FinanceFragment::roundBusinessRates);
        }
    }

    /**
     * 四舍五入业务率值
     */
    private static void roundBusinessRates(ListBean.LstMainbusinessBean businessBean) {
        if (Check.isNotEmpty(businessBean.list)) {
            CollectionUtils.forEach(businessBean.list, FinanceFragment::roundRate);
        }
    }

    private static void roundRate(ListBean.LstMainbusinessBean.PartBean part) {
        // The part is changed in place, so both the adapter and the positive-rate filter in
        // drawIncomePie see the rounded rate.
        part.rate = Utils.round(part.rate, 2);
    }

    /**
     * 标签页切换监听
     */
    private void onTabChanged(RadioGroup group, int checkedId) {
        // Ignored until the first successful load. After that it updates the title and shows the
        // category whose classification equals the checked button's key, or the empty view when no
        // category matches.
        if (dataLoaded) {
            mainLabelText.setText(getCategoryTitle(checkedId));
            ListBean listBean = CollectionUtils.find(businessList, item -> matchesCategory(checkedId, item));
            showMainBusiness(listBean);
        }
    }

    /**
     * 检查类别是否匹配
     */
    private boolean matchesCategory(int checkedId, ListBean bean) {
        return Check.isEquals(bean.classification, categoryNames.get(checkedId));
    }

    /**
     * 检查当前选中类别是否匹配
     */
    private boolean matchesCheckedCategory(ListBean bean) {
        // Same test as matchesCategory, but for the button that is checked right now;
        // showDatePicker uses it.
        return Check.isEquals(bean.classification, categoryNames.get(titleRadioGroup.getCheckedRadioButtonId()));
    }

    /**
     * Shows one category at the report period chosen by listBean.checkedIndex. A missing category,
     * no periods or an empty part list shows the empty view. Otherwise the unit text uses the
     * first part's curr_name, and the date text shows the matching report label or is hidden when
     * there are none. The pie is then redrawn, and the more icon appears only when there are more
     * than five parts.
     */
    private void showMainBusiness(ListBean listBean) {
        // 分类筛选 （Business、Product、Region、Industry）
        if (listBean == null || Check.isEmpty(listBean.lst_mainbusiness)) {
            businessStateLayout.showEmptyView();
            return;
        }

        ListBean.LstMainbusinessBean mainbusinessBean = listBean.lst_mainbusiness.get(listBean.checkedIndex);//按报告情况
        List<ListBean.LstMainbusinessBean.PartBean> data = mainbusinessBean.list;
        if (Check.isEmpty(data)) {
            businessStateLayout.showEmptyView();
            return;
        }

        currencyTypeText.setText(ResourceUtils.getStringFormat(R.string.unit_str, data.get(0).curr_name));

        // 显示财报日期
        if (Check.isNotEmpty(listBean.lst_report)) {
            dateFilterText.setText(listBean.lst_report.get(listBean.checkedIndex));
            dateFilterText.setVisibility(View.VISIBLE);
        } else {
            dateFilterText.setVisibility(View.GONE);
        }

        // 绘制饼图
        drawIncomePie(data);

        // 显示更多数据按钮
        if (Check.isNotEmpty(data) && data.size() > 5) {
            businessMoreIv.setVisibility(View.VISIBLE);
        } else {
            businessMoreIv.setVisibility(View.GONE);
        }
        mAdapter.setDataList(data);
        businessStateLayout.showSuccessView();
    }

    private static boolean hasPositiveRate(ListBean.LstMainbusinessBean.PartBean item) {
        return item.rate > 0;
    }

    /**
     * Opens a wheel over the checked category's report labels, starting at its current
     * checkedIndex. A pick updates only that ListBean, so each category keeps its own period until
     * the next load replaces businessList.
     */
    private void showDatePicker(View view) {
        // 日期选择器点击
        ListBean listBean = CollectionUtils.find(businessList, this::matchesCheckedCategory);
        if (listBean == null) {
            return;
        }
        new WheelSelectDialog(mActivity, index -> onWheelSelected(listBean, index)).show(listBean.lst_report,listBean.checkedIndex);
    }

    private void onWheelSelected(ListBean listBean, Integer index) {
        listBean.checkedIndex = index;
        showMainBusiness(listBean);
    }

    /**
     * 初始化饼图
     */
    private void initPieChart(View view) {
        // The stub is inflated once; if it is no longer in the layout, the chart is looked up by
        // R.id.pie_chart instead.
        pieColors = getResources().getIntArray(R.array.pieColors);

        // 初始化饼图
        ViewStub viewStub = view.findViewById(R.id.pie_view_stub);
        if (viewStub == null) {
            pieChart = view.findViewById(R.id.pie_chart);
        } else {
            pieChart = (PieChart) viewStub.inflate();
        }
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setTransparentCircleRadius(0f);
        pieChart.setRotationEnabled(false);
        pieChart.setHoleRadius(70f);
        // A rotation of -90 degrees equals 270, at which MPAndroidChart starts the first slice at
        // the top.
        pieChart.setRotationAngle(-90f);
        pieChart.setUsePercentValues(false);
        pieChart.setDrawEntryLabels(false);
        Description description = pieChart.getDescription();
        description.setTextColor(ContextCompat.getColor(BaseApplication.get(), R.color.dark_default_text_color));
        description.setTextSize(14f);
        description.setXOffset(145f);

        pieChart.setHighlightPerTapEnabled(false);
        // The legend is configured but then disabled, so no legend is drawn.
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.VerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.HorizontalAlignment.RIGHT);
        l.setOrientation(Legend.Orientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setEnabled(false);
    }

    /**
     * 绘制收入占比饼图
     */
    private void drawIncomePie(List<ListBean.LstMainbusinessBean.PartBean> data) {
        // Slices use only parts with a positive rate, but each slice's size is that part's share
        // of the summed income of those parts: incomes of 300 and 100 give 0.75 and 0.25. With no
        // positive-rate part the chart is hidden. With a zero income sum the chart stays visible
        // but has no slices.
        if (Check.isEmpty(data)) {
            return;
        }
        List<ListBean.LstMainbusinessBean.PartBean> filter = CollectionUtils.filter(data, item -> hasPositiveRate(item));
        double allIncome = 0;

        if (!filter.isEmpty()) {
            for (ListBean.LstMainbusinessBean.PartBean partBean : filter) {
                allIncome += partBean.income;
            }
        } else {
            pieChart.setVisibility(View.GONE);
            return;
        }

        ArrayList<PieEntry> yVals1 = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        if (!Utils.doubleEqualsZero(allIncome)) {
            for (int i = 0; i < filter.size(); i++) {
                ListBean.LstMainbusinessBean.PartBean partBean = filter.get(i);
                float value = (float) DoubleArithUtil.div(partBean.income, allIncome);
                yVals1.add(new PieEntry(value, partBean.mainbusiness));
                // Colours repeat by index modulo the palette size, so with six colours the seventh
                // slice reuses the first.
                colors.add(pieColors[i % pieColors.length]);
            }
        }

        Description description = pieChart.getDescription();
        description.setEnabled(false);
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setColors(colors);
        // Values are not drawn, so the percent formatter and the value-line settings below take
        // effect only if value drawing is turned on.
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(12f);
        dataSet.setValueTextColor(ContextCompat.getColor(BaseApplication.get(), R.color.dark_default_text_color));
        dataSet.setValueTypeface(Typeface.DEFAULT);
        dataSet.setSliceSpace(0.8f);
        dataSet.setSelectionShift(1.2f);
        dataSet.setValueLinePart1Length(100f);
        dataSet.setValueLineColor(Color.parseColor("#45BDBE"));
        dataSet.setValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setDrawEntryLabels(false);
        dataSet.setValueLineWidth(0F);
        dataSet.setValueLinePart2Length(5F);

        PieData data1 = new PieData(dataSet);
        data1.setValueFormatter(new PercentFormatter(new DecimalFormat("###,###,##0.00")));
        pieChart.setVisibility(View.VISIBLE);
        pieChart.setData(data1);
        pieChart.invalidate();
    }

    /**
     * 切换业务展开/收起状态
     */
    private void toggleBusinessExpand(View view) {
        // Flips the adapter between modes 2 and 1, with the icon selected while in mode 2; any
        // mode other than 2 goes to 2. notifyDataSetChanged rebinds every row for the new mode.
        if (mAdapter.getMode() == 2) {
            mAdapter.setMode(1);
            businessMoreIv.setSelected(false);
        } else {
            mAdapter.setMode(2);
            businessMoreIv.setSelected(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showQuarterPopup(View anchorView) {
        // Always anchors to reportDateText, which is also the only view wired to open the popup.
        quarterPopup.showAsDropDown(reportDateText);
    }


    // 处理季度切换事件
    private void onQuarterSelected(int position, QuarterPopup.QuarterItem item) {
        // 更新季度和日期显示
        reportQuarter = item.getQuarterKey();
        reportDateText.setText(item.getQuarterName());

        // 刷新指标数据
        indicatorChart.setQuarterName(item.getQuarterName());
        // The request uses the new reportQuarter. The chart already shows the new quarter name
        // before data arrives, and the state layout is not switched to loading.
        loadIndicators();
    }

}
