/*
 * Keeps the latest assets in LiveData, along with the user's position choice. The choice is read
 * from shared preferences when the model is created and saved there on every change. A new choice
 * re-emits the current assets so every observer recomputes with it.
 */
package com.fentalor.stock.module.trade.hold.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.utils.SharedPrefsUtils;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * The user's assets as the asset page and its card lists share them.
 */
public class MultiAssetViewModel extends ViewModel {

    public final MutableLiveData<AssetsResponse> assetsLiveData = new MutableLiveData<>();
    /**
     * The positions the cards list, as PositionPopup codes them ("0" none, "100" those of 100 or
     * more in market value, "" all), kept per user.
     */
    public String positionCode = SharedPrefsUtils.getTools().getString(positionKey());
    /**
     * True while the user hides all positions.
     */
    public final MutableLiveData<Boolean> hiddenLiveData = new MutableLiveData<>(positionCode.equals("0"));
    /**
     * Cleared in onCleared, so a load still pending when the model goes is disposed and sets
     * nothing.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Loads the assets anew; the shown ones (current) stay when the load fails.
     */
    public void refreshAssets(AssetsResponse current) {
        // An unsuccessful response or null data leaves the value as it is. The empty error handler
        // swallows stream errors that RxJava would otherwise report as unhandled.
        disposables.add(TradeLoader.get().queryAssets().subscribe(response -> {
            if (response.isSuccess() && response.getData() != null) {
                assetsLiveData.setValue(response.getData());
            }
        }, e -> { }));
    }

    /**
     * Keeps the user's choice of positions and lists the cards anew by it.
     */
    public void setPositionCode(String code) {
        positionCode = code;
        SharedPrefsUtils.getTools().saveString(positionKey(), code);
        // Code "0" sets hidden to true; any other code, including "100" and "", sets it to false.
        hiddenLiveData.setValue(code.equals("0"));
        if (assetsLiveData.getValue() != null) {
            assetsLiveData.setValue(assetsLiveData.getValue());
        }
    }

    private static String positionKey() {
        return SharedPrefsTools.buildUserKey("tradePositionVisibility");
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
