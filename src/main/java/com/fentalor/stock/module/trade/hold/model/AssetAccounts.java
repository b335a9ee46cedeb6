/*
 * Builds and caches the seven asset cards and rebuilds them when the default locale changes, so
 * their names follow the language. The list order fixes what the accessors return: index 0 is the
 * summary, 1 hk, 2 us, 3 hs, 4 us option, and 5 and 6 the two crypto cards.
 */
package com.fentalor.stock.module.trade.hold.model;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The asset cards the app knows: the summary of all assets, then one per account kind.
 */
public final class AssetAccounts {

    private static List<AssetAccount> accounts;
    private static Locale locale;

    private AssetAccounts() {
    }

    /**
     * Synchronized so two threads cannot build the list at once. A rebuild creates new
     * AssetAccount objects, so holdAsset values set on the old ones are not carried over.
     */
    public static synchronized List<AssetAccount> allAccounts() {
        // The names are read in the app's language: a language picked since rebuilds them
        if (accounts == null || !Locale.getDefault().equals(locale)) {
            locale = Locale.getDefault();
            // Arrays.asList gives a fixed-size list. Ids do not follow list order, so lookups
            // compare ids.
            accounts = Arrays.asList(
                    account(1, HoldCardTypes.all(), R.string.asset_card_all, R.drawable.ic_account_all),
                    account(10, HoldCardTypes.hk(), R.string.asset_card_hk, R.drawable.ic_account_hk),
                    account(30, HoldCardTypes.us(), R.string.asset_card_us, R.drawable.ic_account_us),
                    account(40, HoldCardTypes.hs(), R.string.asset_card_hs, R.drawable.ic_account_hs),
                    account(11, HoldCardTypes.usOption(), R.string.asset_card_us_option, R.drawable.ic_account_us),
                    account(50, HoldCardTypes.cryptoOsl(), R.string.asset_card_crypto_osl, R.drawable.ic_account_crypto),
                    account(51, HoldCardTypes.cryptoHash(), R.string.asset_card_crypto_hash, R.drawable.ic_account_crypto));
        }
        return accounts;
    }

    private static AssetAccount account(int id, HoldCardTypes type, int name, int icon) {
        String text = ResourceUtils.getString(name);
        // The name and the account name are the same string, and every card built here is
        // openable.
        return new AssetAccount(id, type.appCardType, text, text, icon, true);
    }

    public static AssetAccount summaryAccount() {
        return allAccounts().get(0);
    }

    /**
     * Index 1, the hk card with id 10, not the summary.
     */
    public static AssetAccount firstAccount() {
        return allAccounts().get(1);
    }

    public static AssetAccount secondAccount() {
        return allAccounts().get(2);
    }

    public static AssetAccount thirdAccount() {
        return allAccounts().get(3);
    }

    public static AssetAccount fourthAccount() {
        return allAccounts().get(4);
    }

    public static AssetAccount fifthAccount() {
        return allAccounts().get(5);
    }

    public static AssetAccount sixthAccount() {
        return allAccounts().get(6);
    }
}
