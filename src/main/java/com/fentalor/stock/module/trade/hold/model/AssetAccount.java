/*
 * Holds one asset card's fixed description and, once set, the server's card for it. getIcon and
 * getIconRes both return icon, and getId and getAccountId both return id. getHoldAsset and
 * getHoldAssetItem both return holdAsset, which Kotlin code reads as holdAssetItem.
 */
package com.fentalor.stock.module.trade.hold.model;

import com.fentalor.stock.module.trade.api.response.AssetsResponse;

/**
 * An asset card: its account kind, names and icon, and the server's card (holdings and today's
 * orders) once the assets are loaded.
 */
public class AssetAccount {

    private final int id;
    private final int cardType;
    private final String name;
    private final String accountName;
    private final int icon;
    private final boolean openable;
    /**
     * Null until setHoldAsset runs; this is the only mutable field. AssetAccounts hands out shared
     * instances, so a value set here is seen by every reader until that list is rebuilt.
     */
    private AssetsResponse.HoldAssetResp holdAsset;

    public AssetAccount(int id, int cardType, String name, String accountName, int icon, boolean openable) {
        this.id = id;
        this.cardType = cardType;
        this.name = name;
        this.accountName = accountName;
        this.icon = icon;
        this.openable = openable;
    }

    public int getId() {
        return id;
    }

    public int getCardType() {
        return cardType;
    }

    public String getName() {
        return name;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getIcon() {
        return icon;
    }

    public int getIconRes() {
        return icon;
    }

    public boolean isOpenable() {
        return openable;
    }

    /**
     * The id the account's own page is opened with.
     */
    public int getAccountId() {
        return id;
    }

    public AssetsResponse.HoldAssetResp getHoldAsset() {
        return holdAsset;
    }

    public AssetsResponse.HoldAssetResp getHoldAssetItem() {
        return holdAsset;
    }

    public void setHoldAsset(AssetsResponse.HoldAssetResp holdAsset) {
        this.holdAsset = holdAsset;
    }
}
