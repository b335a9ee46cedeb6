/*
 * Builds the asset page: a total taken from the shared assets, a five-column function grid driven
 * by a HomeFunctionModel for market(), and two child lists, holdings and today's orders, switched
 * by a radio group. MultiAssetViewModel holds the assets. Its LiveData feeds onAssets, which
 * updates the total and passes the response on to the function model. Assets reload whenever an
 * OrderChangedEvent arrives or the page becomes visible. The position popup writes the user's
 * choice back into the view model.
 */
package com.fentalor.stock.module.trade.hold;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse;
import com.fentalor.stock.module.trade.hold.model.HomeFunctionModel;
import com.fentalor.stock.module.trade.hold.model.MultiAssetViewModel;
import com.fentalor.stock.module.trade.views.PositionPopup;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.HttpDomainPath;

import java.util.Locale;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import kotlin.Unit;
import orderevent.OrderChangedEvent;

import homefunction.HomeFunctionItem;

/**
 * The asset page: the total of the user's assets, the function grid, and the account cards, by
 * their holdings or by today's orders.
 */
public class MultiAssetFragment extends BaseFragment {

    /**
     * The tags let showList and a recreated fragment find the two child lists again.
     */
    private static final String TAG_HOLDINGS = "holdings";
    private static final String TAG_ORDERS = "orders";

    private MultiAssetViewModel viewModel;
    private HomeFunctionModel functionModel;
    private SlimAdapter functionAdapter;
    private TextView totalText;
    private TextView positionText;

    /**
     * The market the function grid serves.
     */
    protected String market() {
        // Read only once, when initBaseView builds functionModel; CryptoAssetFragment returns
        // "cryptoosl" instead.
        return "hk";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_multi_asset;
    }

    @Override
    protected void initBaseView(View root) {
        // Scoped to this fragment, so the loaded assets outlive a configuration change.
        viewModel = new ViewModelProvider(this).get(MultiAssetViewModel.class);
        functionModel = new HomeFunctionModel(mActivity, market(), true);
        totalText = root.findViewById(R.id.tv_total_asset);
        positionText = root.findViewById(R.id.tv_position);
        positionText.setText(PositionPopup.PositionItem.Companion.fromCode(viewModel.positionCode).getTitle());
        positionText.setOnClickListener(v -> openEdit());
        RecyclerView grid = root.findViewById(R.id.rv_functions);
        grid.setLayoutManager(new GridLayoutManager(mActivity, 5));
        functionAdapter = SlimAdapter.create()
                .register(R.layout.item_home_function, HomeFunctionItem.class, (item, injector) -> injector
                        .text(R.id.tv_function_title, item.getTitle())
                        .image(R.id.iv_function_icon, item.getIconRes())
                        .clicked(R.id.tv_function_title, item.getOnClick()))
                .register(R.layout.item_home_function, SystemConfigOtherResponse.MoreFunction.class, (item, injector) -> injector
                        .text(R.id.tv_function_title, item.getName())
                        .image(R.id.iv_function_icon, R.drawable.more)
                        .clicked(R.id.tv_function_title, v -> openServerFunction(item)))
                .attachTo(grid);
        ((RadioGroup) root.findViewById(R.id.rg_asset_list)).setOnCheckedChangeListener((group, id) -> showList(id == R.id.radio_today_orders));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs viewModel and functionModel, which initBaseView sets. Observing with the view's
        // lifecycle drops these observers when the view goes.
        viewModel.assetsLiveData.observe(getViewLifecycleOwner(), this::onAssets);
        SingleManager.getRxBus().toAutoLifecycleObservable(this, OrderChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<OrderChangedEvent>() {
                    @Override
                    public void onNext(OrderChangedEvent event) {
                        // Any order change reloads the assets, which reach onAssets through the
                        // LiveData observer.
                        viewModel.refreshAssets(viewModel.assetsLiveData.getValue());
                    }
                });
        functionModel.getHomeFunctions().observe(getViewLifecycleOwner(), functionAdapter::updateData);
        // On recreation both children are restored by tag, so they are added only once; the orders
        // list starts hidden behind the holdings.
        if (getChildFragmentManager().findFragmentByTag(TAG_HOLDINGS) == null) {
            Fragment orders = new AccountListTodayOrderFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.asset_list_container, new AccountListFragment(), TAG_HOLDINGS)
                    .add(R.id.asset_list_container, orders, TAG_ORDERS)
                    .hide(orders)
                    .commit();
        }
        functionModel.notifyUpdateHomeFunctions(true);
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        if (visible) {
            // Each time the page is shown, the assets and the server's functions are fetched
            // again.
            viewModel.refreshAssets(viewModel.assetsLiveData.getValue());
            functionModel.requestMoreFunctions(true);
        }
    }

    private void showList(boolean orders) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment holdings = getChildFragmentManager().findFragmentByTag(TAG_HOLDINGS);
        Fragment todayOrders = getChildFragmentManager().findFragmentByTag(TAG_ORDERS);
        // Showing orders hides holdings and shows todayOrders, and the reverse; both must already
        // have been added under their tags.
        transaction.hide(orders ? holdings : todayOrders).show(orders ? todayOrders : holdings).commit();
    }

    /**
     * The total comes from the card with appCardType 0: the last such card if there are several,
     * and 0 if there is none, which reads "0.00 HKD". The label always says HKD.
     */
    private void onAssets(AssetsResponse response) {
        double total = 0;
        for (AssetsResponse.HoldAssetResp card : response.holdAssetRespVOS) {
            if (card.appCardType == 0) {
                total = card.totalAsset;
            }
        }
        totalText.setText(String.format(Locale.ROOT, "%s %.2f HKD", getString(R.string.asset_total), total));
        // The function model receives every assets response, including the re-emits that
        // setPositionCode triggers.
        functionModel.updateAssets(response);
    }

    private void openServerFunction(SystemConfigOtherResponse.MoreFunction function) {
        // In edit mode a tap on a server function does nothing.
        if (!functionModel.isEditing()) {
            CommonWebViewActivity.start(mActivity, function.getName(), HttpDomainPath.buildWebUrl(function.getUrl()));
        }
    }

    /**
     * Lets the user choose which positions the cards show.
     */
    public void openEdit() {
        PositionPopup popup = new PositionPopup(mActivity);
        popup.selectItem(PositionPopup.PositionItem.Companion.fromCode(viewModel.positionCode));
        // The listener is a Kotlin function returning Unit, hence Unit.INSTANCE. The view model
        // stores the code and re-emits the assets, so the lists filter again.
        popup.setListener(item -> {
            positionText.setText(item.getTitle());
            viewModel.setPositionCode(item.getCode());
            return Unit.INSTANCE;
        });
        popup.showAsDropDown(positionText);
    }
}
