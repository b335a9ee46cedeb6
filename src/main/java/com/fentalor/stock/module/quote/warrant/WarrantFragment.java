/*
 * Shows a paged, periodically re-polled list of Hong Kong warrants for one underlying stock, or an
 * unfiltered list when no stock is set, either inside a stock detail page or as a standalone
 * screen with its own header. The type, issuer and expiry popups and the multi-filter popup all
 * write into one shared request filter, reset the paging offset and call loadWarrants. The sort
 * header changes sortType and sortAscending, and the scroll listener slides a window of pageSize
 * rows by moving offset. loadWarrants replaces any running poll with an interval whose
 * requestWarrants reads the current offset, sort and filter on every tick. initBaseView must run
 * before onVisibleChange or setStock touch the views, and events from the app bus can preset
 * filters before the next load.
 */
package com.fentalor.stock.module.quote.warrant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.port.fragment.BaseStockTabFragment;
import com.fentalor.stock.module.quote.warrant.adapter.WarrantAdapter;
import com.fentalor.stock.module.quote.warrant.api.WarrantLoader;
import com.fentalor.stock.module.quote.warrant.api.bean.IssuesResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantRequest;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse;
import com.fentalor.stock.module.quote.warrant.view.StockItem2;
import com.fentalor.stock.module.quote.warrant.view.WarrantSelectedView;
import com.fentalor.stock.module.quote.warrant.view.MultiFilterPopup;
import com.fentalor.stock.module.quote.warrant.view.FilterPopup;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.hvscroll.HVSRecyclerView;
import com.fentalor.stock.views.hvscroll.OnItemClickListener;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.StockData;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import com.trello.rxlifecycle4.android.FragmentEvent;

import event.StockDetailEvent;
import event.WarrantTypeEvent;

import sort.SortMapper;

import observer.ResponseObserver;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 窝轮界面
 */
public class WarrantFragment extends BaseStockTabFragment
    implements View.OnClickListener,
        LandTitleContainer.OnStateChangeListener,
        OnRefreshListener,
        MultiFilterPopup.OnFilterConfirmListener,
        AppBarLayout.OnOffsetChangedListener {

  /**
   * Kept after the first inflation so onCreateView returns the same view, with its list and filter
   * state, when the view is recreated.
   */
  private View rootView;

  private StateLayout stateLayout;
  private RefreshLayout refreshLayout;
  private LandTitleContainer titleContainer;
  private HVSRecyclerView recyclerView;
  private WarrantAdapter adapter;
  private FilterPopup typePopup;
  private FilterPopup issuerPopup;
  private FilterPopup expiryPopup;
  private MultiFilterPopup multiFilterPopup;

  private StockDetailViewModel stockDetailViewModel;

  /**
   * Set in initBaseView to whether the shared view model already holds a stock; when true the
   * standalone header views are never looked up and stay null.
   */
  private boolean fromStockDetail = true;
  private Stock stock;
  private String market;

  /**
   * Holds only the page from the latest successful response. Each response replaces it rather than
   * appending to it, so it never holds more than one window of rows.
   */
  private List warrants = new ArrayList();
  /**
   * Sent as sort_type. It can be overridden from the "key_warrant_type" argument and falls back to
   * 3 when the sort header is cleared.
   */
  private int sortType = 4;
  private boolean fromAllPage = false;
  private boolean showCbAd = false;
  private boolean sortAscending = false;
  /**
   * Index of the first row of the requested window in the full result. Filter changes, refresh and
   * reset set it to 0, and the scroll listener only moves it in steps of 5, so it stays a multiple
   * of 5 and never goes below 0.
   */
  private volatile int offset = 0;
  /**
   * Total row count from the last successful response; scroll paging is skipped while it is at
   * most pageSize.
   */
  private int total;
  private final int pageSize = 30;

  private StockItem2 stockItemView;
  private View dividerView;
  private WarrantSelectedView selectedView;

  private WarrantLoader warrantLoader = new WarrantLoader();
  private CompositeDisposable disposables = new CompositeDisposable();
  /**
   * Subscription of the current polling interval from loadWarrants, disposed by
   * cancelPendingDelay; the top-info and realtime subscriptions go into disposables instead.
   */
  private Disposable disposable;
  /**
   * Maps a type popup index to the type code sent to the server; it must stay the inverse of
   * toPopupIndex.
   */
  private HashMap typeMap = new HashMap();
  /**
   * Maps an expiry popup index to a condition with lower and upper bounds; the last entry has an
   * upper bound of 0.
   */
  private HashMap expiryMap = new HashMap();
  private View popAnchorView;
  private TextView typeText;
  private TextView issuerText;
  private TextView expiryText;
  private TextView multiFilterText;
  private AppBarLayout appBarLayout;
  /**
   * A detail event stored until the fragment next becomes visible, where it presets the type and
   * multi-filter selections.
   */
  private StockDetailEvent pendingDetailEvent;
  /**
   * Shared by every filter popup: each popup fills only its own fields, onFilterConfirm copies the
   * multi-filter fields, and resetFilter replaces the whole object.
   */
  private WarrantRequest.FilterBean filter = new WarrantRequest.FilterBean();
  /**
   * Lets setStock skip resetFilter before initBaseView has found the popups' labels and the list
   * view.
   */
  private boolean baseViewReady = false;

  /**
   * Filled on first use by popupListener. For example, popup index 0 sends type 3 and index 3
   * sends type 1.
   */
  private void initTypeMap() {
    typeMap.put(0, 3);
    typeMap.put(1, 4);
    typeMap.put(2, 2);
    typeMap.put(3, 1);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_warrant;
  }

   /**
    * Walks up the parent chain looking for a StockDetailFragment. If none is found, parent1 ends
    * as null and the view model is scoped to this fragment, whose fresh model has no stock, so the
    * fragment runs in standalone mode.
    */
   @Override
    protected void initBaseView(View v) {
        super.initBaseView(v);
        rootView = v;
        Fragment parent1 = this;
        while (parent1 != null) {
            parent1 = parent1.getParentFragment();
            if (parent1 instanceof StockDetailFragment) {
                break;
            }
        }
        stockDetailViewModel = new ViewModelProvider(parent1 == null ? this : parent1).get(StockDetailViewModel.class);
        fromStockDetail = stockDetailViewModel.stock != null;
        // Standalone mode shows the toolbar and binds the stock header, divider and top-info
        // views, which onVisibleChange and loadTopInfo then use.
        if (!fromStockDetail) {
            v.findViewById(R.id.toolbar_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.warrant_search_tv).setOnClickListener(this::onSearchClick);
            stockItemView = v.findViewById(R.id.layout_stock_info);
            stockItemView.setOnClickListener(this::onStockInfoClick);
            dividerView = v.findViewById(R.id.v_divider);
            selectedView = v.findViewById(R.id.layout_warrant_info);

        } else {
            v.findViewById(R.id.toolbar_layout).setVisibility(View.GONE);
        }

        popAnchorView = v.findViewById(R.id.v_line_pop);
        popAnchorView.setBackgroundColor(ResourceUtils.getColor(R.color.dividerColor));

        typeText = v.findViewById(R.id.tv_warrant_type);
        issuerText = v.findViewById(R.id.tv_issuer);
        expiryText = v.findViewById(R.id.tv_duo_date);
        multiFilterText = v.findViewById(R.id.tv_multi_filter);
        setMultiFilterSelected(false);

        typeText.setOnClickListener(this);
        issuerText.setOnClickListener(this);
        expiryText.setOnClickListener(this);
        multiFilterText.setOnClickListener(this);

        stateLayout = v.findViewById(R.id.state_view);
        stateLayout.setEmptySrc(R.drawable.empty_warrant);
        stateLayout.setEmptyText(R.string.not_warrant);
        stateLayout.setErrorText(R.string.error_warrant);
        stateLayout.setTimeoutText(R.string.error_warrant);
        stateLayout.setOnReloadListener(this::onReload);

        refreshLayout = v.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        titleContainer = v.findViewById(R.id.title_container);
        titleContainer.setDoubleStatus(false);
        titleContainer.registerListener();
        titleContainer.setChangeListener(this);
        // Marks the column for the initial sortType with state 1; onStateChanged treats state 1 as
        // descending, which matches the default sortAscending of false.
        titleContainer.reSetChildState(SortMapper.toIndex(sortType), 1);

        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        );
        adapter = new WarrantAdapter(mActivity, fromAllPage);
        // Builds "hk"+code ids for the rows of the current page so the detail screen opens on the
        // tapped row with the page's other rows alongside. It uses adapter.getDataIndex to turn
        // the list position into an index within that page, and falls back to opening the single
        // tapped row when the page list is empty.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public boolean onItemClick(int position) {
                List stockIds = new ArrayList();
                for (Object w : warrants) {
                    stockIds.add("hk" + ((WarrantStock) w).code);
                }
                if (!stockIds.isEmpty()) {
                    StockDetailActivity.startActivity(mActivity, stockIds, adapter.getDataIndex(position));
                } else {
                    WarrantStock warrantStock = adapter.getWarrantStock(position);
                    if (warrantStock != null) {
                        StockDetailActivity.startActivity(mActivity, "hk", warrantStock.code);
                    }
                }

                return true;
            }
        });
        adapter.setDataList(warrants);
        recyclerView.setAdapter(adapter);
        addScrollListener();
        appBarLayout = v.findViewById(R.id.warrant_app_bar);
        appBarLayout.addOnOffsetChangedListener(this);
        initPopups();
        // For an HK warrant or CBBC opened from its own detail page, the list uses the related
        // underlying stock from the quote data. If that data is not loaded yet, it falls back to
        // the viewed stock itself; other stock types use the viewed stock directly.
        if (stockDetailViewModel.stock != null) {
            if (stockDetailViewModel.stock.isHKWarrant() || stockDetailViewModel.stock.isHKCbbc()) {
                QuoteInfo value = (QuoteInfo) stockDetailViewModel.getQuoteInfoLiveData().getValue();
                if (value != null) {
                    StockData warrantData = value.getQuote_data().getWarrantData();
                    if (warrantData != null && warrantData.getRelative_stock_data() != null) {
                        stock = warrantData.getRelative_stock_data().getStock();
                    }
                }
                if (stock == null) {
                    stock = stockDetailViewModel.stock;
                }
            } else {
                stock = stockDetailViewModel.stock;
            }
            // The market always comes from the viewed stock, even when stock was switched to the
            // underlying.
            market = stockDetailViewModel.stock.getMarket();
        }
        baseViewReady = true;

    }


  private void onSearchClick(View v) {
    // Throttled so rapid taps open the search screen only once.
    if (ClickThrottle.tryAcquire()) {
      WarrantStockSearchActivity.start(mActivity, 1, true, null, 100);
    }

  }

  /**
   * Each single-choice filter popup writes its selection back into itself on dismiss and then,
   * after a 50 ms delay, highlights its label when anything is selected. The multi-filter label
   * updates after 100 ms based on hasFilter.
   */
  private void initPopups() {
    typePopup = new FilterPopup(mActivity, Arrays.asList(getResources().getStringArray(R.array.warrant_type_array)), popupListener) {
      @Override
      public String getItemText(Object item) {
        return (String) item;
      }

      @Override
      public void onDismiss() {
        typePopup.setSelectedSet(getSelectedSet());
        typeText.postDelayed(this::updateSelectedState, 50L);
      }

      private void updateSelectedState() {
        boolean isSelected = !getSelectedSet().isEmpty();
        typeText.setSelected(isSelected);
        typeText.setTextColor(ResourceUtils.getColor(mActivity, isSelected ? R.color.guide_button_color : R.color.textColorSecond));
      }
    };
    expiryPopup = new FilterPopup(mActivity, Arrays.asList(getResources().getStringArray(R.array.warrant_expiry_array)), popupListener) {
      @Override
      public String getItemText(Object item) {
        return (String) item;
      }

      @Override
      public void onDismiss() {
        expiryPopup.setSelectedSet(getSelectedSet());
        expiryText.postDelayed(this::updateSelectedState, 50L);
      }

      private void updateSelectedState() {
        boolean isSelected = !getSelectedSet().isEmpty();
        expiryText.setSelected(isSelected);
        expiryText.setTextColor(ResourceUtils.getColor(mActivity, isSelected ? R.color.guide_button_color : R.color.textColorSecond));
      }
    };
    // Passes this fragment as the confirm listener, so confirming the popup calls onFilterConfirm.
    multiFilterPopup = new MultiFilterPopup(mActivity, this) {

      @Override
      public void onDismiss() {
        multiFilterText.postDelayed(this::updateButtonState, 100L);

      }

      private void updateButtonState() {
        multiFilterText.setSelected(false);
        setMultiFilterSelected(multiFilterPopup.hasFilter());
      }
    };

  }

  @Override
  public int getPageId() {
    return 504;

  }
  /**
   * Turns the selected popup indices into request values for the popup that fired. Issuer indices
   * index into issuers to get ids, type indices go through typeMap, and expiry indices go through
   * expiryMap. For example, a type selection of {0, 2} becomes types [3, 2]. The matching filter
   * field is always replaced, then paging restarts from row 0, and a load starts only when load is
   * true.
   */
  private FilterPopup.Listener popupListener = new FilterPopup.Listener() {
    @Override
    public void onSelected(TreeSet selected, FilterPopup popup, boolean load) {
      if (popup == issuerPopup) {
        List issuer = new ArrayList();
        for (Object index : selected) {
          issuer.add(((IssuesResponse.IssuesBean) issuers.get((Integer) index)).id);
        }
        filter.issuer = issuer;
      } else if (popup == typePopup) {
        if (typeMap.isEmpty()) {
          initTypeMap();
        }

        List types = new ArrayList();
        for (Object index : selected) {
          types.add(typeMap.get(index));
        }
        filter.type = types;
      } else if (popup == expiryPopup) {
        if (expiryMap.isEmpty()) {
          initExpiryMap();
        }

        List expiry = new ArrayList();
        for (Object index : selected) {
          expiry.add(expiryMap.get(index));
        }
        filter.to_expire_date = expiry;
      }
      popup.dismiss();
      offset = 0;
      recyclerView.scrollToPosition(0);
      if (load) {
        loadWarrants();
      }
    }
  };

  private void showTypePopup() {
    typePopup.showAsDropDown(popAnchorView);
  }

  private void showExpiryPopup() {
    expiryPopup.showAsDropDown(popAnchorView);
  }

  /**
   * Hands over the shared filter so the popup opens with the current multi-filter values.
   */
  private void showMultiFilter() {
    multiFilterText.setTextColor(ResourceUtils.getColor(mActivity, R.color.textColorPrimary));
    multiFilterPopup.showFilter(popAnchorView, filter);
  }

  /**
   * Issuer list fetched once on demand; the issuer popup's indices point into this list, so it
   * must not be reordered after the popup exists.
   */
  private List issuers = new ArrayList();

  /**
   * The first click only starts the fetch, and the popup opens from onIssuesLoaded once data
   * arrives.
   */
  private void onIssuerClick() {
    if (issuers.isEmpty()) {
      loadIssues();
    } else {
      showIssuerPopup();
    }
  }

  /**
   * Prevents a second issuer request while one is still in flight.
   */
  private boolean loadingIssues = false;


  private void initExpiryMap() {
    expiryMap.put(0, new WarrantRequest.FilterBean.ConditionBean(0L, 3L));
    expiryMap.put(1, new WarrantRequest.FilterBean.ConditionBean(3L, 6L));
    expiryMap.put(2, new WarrantRequest.FilterBean.ConditionBean(6L, 12L));
    expiryMap.put(3, new WarrantRequest.FilterBean.ConditionBean(12L, 0L));
  }

  /**
   * Opens the detail page of the stock shown in the standalone header.
   */
  private void onStockInfoClick(View v) {
    StockDetailActivity.startActivity(mActivity, stock);
  }

  /**
   * The event is not applied here; it waits for the next onVisibleChange(true).
   */
  public void setDetailEvent(StockDetailEvent event) {
    this.pendingDetailEvent = event;
  }

  /**
   * Inverse of typeMap: type 3 maps to 0, 4 to 1, 2 to 2 and 1 to 3, and any other code gives -1.
   */
  private int toPopupIndex(int warrantType) {
    switch (warrantType) {
      case 1: {
        return 3;
      }
      case 2: {
        return 2;
      }
      case 3: {
        return 0;
      }
      case 4: {
        return 1;
      }
      default: {
        return -1;
      }
    }
  }

  /**
   * Reads the start-up arguments, then listens for warrant-type events until destroy. Detail
   * events are listened for only when hosted in WarrantActivity.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      sortType = bundle.getInt("key_warrant_type", 4);
      fromAllPage = bundle.getBoolean("is_from_all", false);
      showCbAd = bundle.getBoolean("KEY_SHOW_CB_AD", false);

    }

    SingleManager.getRxBus().toAutoLifecycleObservable(this, WarrantTypeEvent.class, FragmentEvent.DESTROY)
        .subscribe(this::onWarrantTypeEvent, Throwable::printStackTrace);
    if (mActivity instanceof WarrantActivity) {
      SingleManager.getRxBus().toAutoLifecycleObservable(this, StockDetailEvent.class, FragmentEvent.DESTROY)
          .subscribe(this::onDetailEvent);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // On first creation the base class inflates the layout; after that the view from initBaseView
    // is reused.
    if (rootView == null) {
      return super.onCreateView(inflater, container, savedInstanceState);
    }
    return rootView;
  }

  /**
   * Collapses the app bar, adds the event's type to the type popup selection, and runs the
   * selection listener with load set, so the list restarts at row 0 with that type. The label is
   * then highlighted directly because no dismiss callback has run for this selection.
   */
  private void onWarrantTypeEvent(WarrantTypeEvent event) {
    appBarLayout.setExpanded(false, true);
    if (filter.type == null) {
      filter.type = new ArrayList(2);
    }
    filter.type.add(event.getType());
    TreeSet selected = typePopup.getSelectedSet();
    selected.add(toPopupIndex(event.getType()));
    typePopup.setSelectedSet(selected);

    popupListener.onSelected(selected, typePopup, true);
    // 强制更新标题状态
    typeText.setSelected(true);
    typeText.setTextColor(ResourceUtils.getColor(mActivity, R.color.guide_button_color));
  }

  private void onDetailEvent(StockDetailEvent event) {
    appBarLayout.setExpanded(false, true);
    setDetailEvent(event);
  }

  /**
   * When shown, standalone mode shows or hides the header depending on whether a stock is set, and
   * starts the top info. A pending detail event is applied through onSelected without a load and
   * then cleared; otherwise polling starts. When hidden, polling and the top-info and realtime
   * subscriptions are all cancelled.
   */
  @Override
  protected void onVisibleChange(boolean isVisibleToUser) {
    super.onVisibleChange(isVisibleToUser);
    if (isVisibleToUser) {
      if (!fromStockDetail) {
        if (stock == null) {
          stockItemView.setVisibility(View.GONE);
          selectedView.setVisibility(View.GONE);
          dividerView.setVisibility(View.INVISIBLE);
        } else {
          stockItemView.setVisibility(View.VISIBLE);
          selectedView.setVisibility(View.VISIBLE);
          dividerView.setVisibility(View.VISIBLE);
        }
        stockItemView.setStockInfo(stock);
        loadTopInfo();
      }

      if (pendingDetailEvent != null) {
        TreeSet selected = typePopup.getSelectedSet();
        selected.add(toPopupIndex(pendingDetailEvent.getWarrantType()));
        typePopup.setSelectedSet(selected);
        popupListener.onSelected(selected, typePopup, false);
        multiFilterPopup.setPreset(pendingDetailEvent.getFilterKey(), pendingDetailEvent.getFilterValue());
        multiFilterPopup.applyPreset();
        setMultiFilterSelected(multiFilterPopup.hasFilter());
        pendingDetailEvent = null;
      } else {
        loadWarrants();
      }


    } else {
      cancelPendingDelay();
      clearDisposables();
    }
  }

  /**
   * An empty code clears the stock, so requests carry no security code.
   */
  public void setStock(String code, String market) {
    this.market = market;
    stock = Check.isNotEmpty(code) ? Stock.newStock(this.market, code) : null;
    // Filters are reset only once the views exist; this does not start a load by itself.
    if (baseViewReady) {
      resetFilter();
    }
  }

  /**
   * Clears the popups that exist so far (the issuer popup only exists once issuers were loaded),
   * restores their default labels and rewinds paging, without starting a load.
   */
  public void resetFilter() {
    filter = new WarrantRequest.FilterBean();
    if (typePopup != null) {
      typePopup.clearSelection();
      typeText.setText(R.string.warrant_type);
    }
    if (issuerPopup != null) {
      issuerPopup.clearSelection();
      issuerText.setText(R.string.warrant_issuer);
    }
    if (expiryPopup != null) {
      expiryPopup.clearSelection();
      expiryText.setText(R.string.warrant_expiry_date);
    }
    setMultiFilterSelected(false);
    offset = 0;
    recyclerView.scrollToPosition(0);
  }

  /**
   * Failed or empty issuer responses are dropped by the filter, so issuers stays empty and the
   * next issuer click retries. doFinally clears the in-flight flag in every case.
   */
  private void loadIssues() {
    if (issuers.isEmpty() && !loadingIssues) {
      loadingIssues = true;
      warrantLoader.getIssuesList()
          .compose(bindUntilEvent(FragmentEvent.DESTROY))
          .filter(response -> isIssuesValid(response))
          .doFinally(this::resetIssuesLoading)
          .subscribe(this::onIssuesLoaded, Throwable::printStackTrace);
    }

  }

  private void resetIssuesLoading() {
    loadingIssues = false;
  }

  /**
   * Needs a stock, since it subscribes to the stock's realtime quote and its top info. Both
   * subscriptions go into disposables, so hiding the fragment stops them.
   */
  private void loadTopInfo() {
    if (stock == null) {
      return;
    }
    startRealtimeQuote();
    warrantLoader.queryWarrantTopInfo(stock.getMarket(), stock.getCode(), 0)
        .compose(bindUntilEvent(FragmentEvent.DESTROY))
        .subscribe(new ResponseObserver<BaseResponse>() {
          @Override
          public void onSubscribe(Disposable d) {
            super.onSubscribe(d);
            disposables.add(d);
          }

          @Override
          public void onNext(BaseResponse response) {
            super.onNext(response);
            selectedView.bindData((WarrantTopResponse) response.getData(), stock.getId(), showCbAd);
          }
        });
  }

  /**
   * A quote permission of 2 or more watches a live stream at the resend frequency. Lower
   * permissions build a delayed stream polled at the delayed-quote frequency. Only data-source
   * emissions that pass checkStreamResult reach the header, and the watch ends at STOP.
   */
  private void startRealtimeQuote() {
    int permission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
    RealtimeStream s;
    int frequency;
    if (permission >= 2) {
      frequency = GlobalSettingManager.get().getQuoteResendFreq();
      s = QuoteManager.buildRealtimeStream(stock, 1, permission);
    } else {
      boolean permission1 = false;
      s = QuoteManager.buildRealtimeStream(stock, 1, permission1, 0);
      frequency = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
    }

    QuoteModelHelper.getQuoteManager().beginWatchStream(s, frequency)
        .filter(WarrantFragment::isDataSourceStream)
        .compose(bindUntilEvent(FragmentEvent.STOP))
        .observeOn(AndroidSchedulers.mainThread())
        .filter(this::checkStreamResult)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new NextObserver<RealtimeStream>() {
              @Override
              public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                disposables.add(d);
              }

              @Override
              public void onError(Throwable e) {
                super.onError(e);
                refreshLayout.finishRefresh();
              }

              @Override
              public void onNext(RealtimeStream stream) {
                super.onNext(stream);
                stockItemView.bindRealtimeData(stream);
              }
            }
        );
  }

  /**
   * Errors end any pull-to-refresh in progress and show a toast only when offline; only successful
   * streams pass on.
   */
  private boolean checkStreamResult(RealtimeStream stream) {
    if (stream.getError() != null) {
      YXLog.v(TAG, "receive RealtimeStream error:" + stream.getError().toString());
      refreshLayout.finishRefresh();
      if (!NetUtil.isNetWorkConnected(mActivity)) {
        Tip.showShortToast(getString(R.string.network_error));
      }
    }
    return stream.isSuccessed();
  }

  private static boolean isDataSourceStream(RealtimeStream realtimeStream) {
    return realtimeStream.isDataSource();
  }

  /**
   * The argument only chooses the label color: highlighted when true, secondary text color when
   * false.
   */
  private void setMultiFilterSelected(boolean prevSelected) {
    multiFilterText.setTextColor(ResourceUtils.getColor(mActivity, prevSelected ? R.color.guide_button_color : R.color.textColorSecond));
  }

  /**
   * Slides the requested window by 5 rows when the visible rows come within 5 rows of its edge.
   * For example, with offset 0 and pageSize 30 the window ends at 30, so scrolling down until the
   * last visible position is 25 sets offset to 5 and reloads rows 5 to 34. Scrolling up with
   * offset 10 and first visible 14 moves offset back to 5. Visible positions are compared directly
   * with offset, so list positions count from the start of the full result.
   */
  public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
      if (total <= pageSize) {
        return;
      }
      LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();

      int first = offset;
      int last = offset + pageSize;

      int dispFirst = manager.findFirstVisibleItemPosition();
      int dispLast = manager.findLastVisibleItemPosition();

      if (first > 0 && dispFirst - first <= 5 && dy < 0) {
        first -= 5;

      } else if (last - dispLast <= 5 && dy > 0) {
        first += 5;
      }

      if (offset != first) {
        offset = first;
        YXLog.d(TAG, "first = " + offset + " 、dispFirst = " + dispFirst + " 、dispLast = " + dispLast);

        loadWarrants();
      }

    }
  };

  private void addScrollListener() {
    recyclerView.addOnScrollListener(scrollListener);
  }

  /**
   * Returns 200 when a running poll was cancelled, so the replacement waits 200 ms before
   * subscribing, and 0 when nothing was running.
   */
  public int cancelPendingDelay() {
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
      return 200;
    }

    return 0;
  }

  private void loadWarrants() {
    int delay = cancelPendingDelay();
    adapter.setShowDelay(false);
    // Rows are marked as delayed when the quote permission for the market is 1 or less.
    int permission = SingleManager.getUserInfo().getQuotePermission(market);
    adapter.setShowDelay(permission <= 1);
    int freq;
    // For HK under this feature strategy, the period is Integer.MAX_VALUE seconds, so only the
    // immediate first tick fetches; otherwise the list is re-fetched at the rank polling
    // frequency.
    if ("hk".equals(market) && SingleManager.getFeatureStrategy().isPayPreTimes()) {
      freq = Integer.MAX_VALUE;
    } else {
      freq = GlobalSettingManager.get().getRankPallFreq();
    }

    // The interval fires at once and then every freq seconds. Each tick builds a new request from
    // the current state, and the chain stops at STOP or when cancelPendingDelay disposes it.
    Observable.interval(0, freq, TimeUnit.SECONDS)
        .delaySubscription(delay, TimeUnit.MILLISECONDS)
        .compose(bindUntilEvent(FragmentEvent.STOP))
        .flatMap(this::requestWarrants)
        .subscribe(new ResponseObserver<BaseResponse>() {
          @Override
          public void onSubscribe(Disposable d) {
            super.onSubscribe(d);
            disposable = d;
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
            // A failed request keeps an existing list visible; with no rows it shows the error
            // view when online and the timeout view when offline.
            if (!warrants.isEmpty()) {
              stateLayout.showSuccessView();
            } else if (NetUtil.isNetWorkConnected(mActivity)) {
              stateLayout.showErrorView();
            } else {
              stateLayout.showTimeoutView();
            }
            YXLog.e(TAG, e.getLocalizedMessage());
            refreshLayout.finishRefresh();
          }

          @Override
          public void onNext(BaseResponse response) {
            super.onNext(response);
            // Only a successful response replaces total and the page. On failure the old page
            // stays, and the empty or success view is chosen from it.
            if (response.isSuccess()) {
              total = ((WarrantResponse) response.getData()).total;
              warrants = ((WarrantResponse) response.getData()).warrants;
              adapter.setPageData(offset, total, warrants);
              // Access is tracked under one of two keys: the standalone HK warrant screen, or a
              // showing fragment elsewhere.
              if(mActivity instanceof WarrantActivity && "hk".equals(market)){
                QuoteAccessTracker.INSTANCE.track("Market-Warrants-Warrants","Access1",stock!=null?stock.getId():null);
              }else if(isShowing()){
                QuoteAccessTracker.INSTANCE.track("HKindex-detailpage-warrants","Access1",stock!=null?stock.getId():null);
              }
            }
            if (!warrants.isEmpty()) {
              stateLayout.showSuccessView();
            } else {
              stateLayout.showEmptyView();
            }
            refreshLayout.finishRefresh();
          }
        });
  }

  /**
   * Clears only the top-info and realtime subscriptions; the polling subscription is stopped by
   * cancelPendingDelay.
   */
  public void clearDisposables() {
    if (disposables != null) {
      disposables.clear();
    }
  }

  /**
   * The tick index is ignored. sort_direction is 0 for ascending and 1 for descending, and a
   * missing stock sends a null security code.
   */
  private ObservableSource<BaseResponse<WarrantResponse>> requestWarrants(Long idx) {
    WarrantRequest request = new WarrantRequest();
    request.market = market;
    request.security_code = stock == null ? null : stock.getCode();
    request.from = offset;
    request.count = pageSize;
    request.sort_direction = sortAscending ? 0 : 1;
    request.sort_type = sortType;
    request.filter = filter;
    return warrantLoader.getWarrant(request);
  }

  /**
   * State 0 clears the column sort and falls back to sort type 3 descending, state 2 sorts the
   * column ascending, and any other state sorts it descending. The offset is kept, so the current
   * window is reloaded in the new order.
   */
  @Override
  public void onStateChanged(int index, int state) {
    YXLog.e(TAG, index + "  " + state);
    if (state == 0) {
      sortType = 3;
      sortAscending = false;
    } else {
      sortAscending = state == 2;
      sortType = SortMapper.toSortType(index);
    }
    loadWarrants();
  }

  @Override
  public void onRefresh(RefreshLayout refreshLayout) {
    offset = 0;
    loadWarrants();
  }

  private void onReload() {
    stateLayout.showLoadingView();
    loadWarrants();
  }

  /**
   * Each filter label collapses the app bar without animation and posts the popup, so the popup is
   * anchored after the collapsed layout is applied.
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.tv_warrant_type) {
      appBarLayout.setExpanded(false, false);
      appBarLayout.post(this::showTypePopup);
    } else if (id == R.id.tv_duo_date) {
      appBarLayout.setExpanded(false, false);
      appBarLayout.post(this::showExpiryPopup);
    } else if (id == R.id.tv_multi_filter) {
      appBarLayout.setExpanded(false, false);
      appBarLayout.post(this::showMultiFilter);
    } else if (id == R.id.tv_issuer) {
      appBarLayout.setExpanded(false, false);
      appBarLayout.post(this::onIssuerClick);
    }
  }

  /**
   * Copies only the multi-filter fields, so type, issuer and expiry selections are kept, then
   * reloads from row 0.
   */
  @Override
  public void onFilterConfirm(WarrantRequest.FilterBean ft) {
    filter.moneyness = ft.moneyness;
    filter.leverage_ratio = ft.leverage_ratio;
    filter.premium = ft.premium;
    filter.outstanding_ratio = ft.outstanding_ratio;
    filter.strike_price = ft.strike_price;
    filter.exchange_ratio = ft.exchange_ratio;
    filter.call_price = ft.call_price;
    filter.implied_volatility = ft.implied_volatility;

    offset = 0;
    recyclerView.scrollToPosition(0);
    loadWarrants();
  }

  /**
   * Pull-to-refresh is enabled only while the app bar is fully expanded, at offset 0.
   */
  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    refreshLayout.setEnableRefresh(verticalOffset >= 0);
  }

  /**
   * A response counts only when it succeeded and carries a non-empty issuer list.
   */
  private static boolean isIssuesValid(BaseResponse response) {
    return response.isSuccess() && Check.isNotEmpty(((IssuesResponse) response.getData()).list);
  }

  private void onIssuesLoaded(BaseResponse response) {
    // The empty check keeps a second response from appending the issuers twice.
    if (issuers.isEmpty()) {
      issuers.addAll(((IssuesResponse) response.getData()).list);

      showIssuerPopup();
    }
  }

  /**
   * Created lazily because its items are the issuers list, which exists only after the first
   * successful fetch; later calls reuse the same popup.
   */
  private void showIssuerPopup() {
    if (issuerPopup == null) {
      issuerPopup = new FilterPopup(mActivity, issuers, popupListener) {
        @Override
        public String getItemText(Object item) {
          return ((IssuesResponse.IssuesBean) item).name;
        }

        @Override
        public void onDismiss() {
          issuerPopup.setSelectedSet(getSelectedSet());
          issuerText.postDelayed(this::updateSelectedState, 50L);
        }

        private void updateSelectedState() {
          boolean isSelected = !getSelectedSet().isEmpty();
          issuerText.setSelected(isSelected);
          issuerText.setTextColor(ResourceUtils.getColor(mActivity, isSelected ? R.color.guide_button_color : R.color.textColorSecond));
        }
      };
    }

    issuerPopup.showAsDropDown(popAnchorView);
  }
}
