package com.fentalor.stock.module.trade.hold.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * The user's assets as the asset page and its card lists share them.
 */
public class MultiAssetViewModel extends ViewModel {

    public final MutableLiveData<AssetsResponse> assetsLiveData = new MutableLiveData<>();
    /**
     * True while the user hides the amounts.
     */
    public final MutableLiveData<Boolean> hiddenLiveData = new MutableLiveData<>(false);
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Loads the assets anew; the shown ones (current) stay when the load fails.
     */
    public void refreshAssets(AssetsResponse current) {
        disposables.add(TradeLoader.get().queryAssets().subscribe(response -> {
            if (response.isSuccess() && response.getData() != null) {
                assetsLiveData.setValue(response.getData());
            }
        }, e -> { }));
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
