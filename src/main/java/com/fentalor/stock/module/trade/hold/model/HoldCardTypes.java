/*
 * Fixes the seven card-type numbers 0 to 6, the values compared with the server cards'
 * appCardType, and maps each to a market string. AssetAccounts builds its cards from the shared
 * instances the accessors return.
 */
package com.fentalor.stock.module.trade.hold.model;

/**
 * The account kinds an asset card stands for, by the server's card type.
 */
public final class HoldCardTypes {

    private static final HoldCardTypes ALL = new HoldCardTypes(0);
    private static final HoldCardTypes HK = new HoldCardTypes(1);
    private static final HoldCardTypes US = new HoldCardTypes(2);
    private static final HoldCardTypes HS = new HoldCardTypes(3);
    private static final HoldCardTypes US_OPTION = new HoldCardTypes(4);
    private static final HoldCardTypes CRYPTO_OSL = new HoldCardTypes(5);
    private static final HoldCardTypes CRYPTO_HASH = new HoldCardTypes(6);

    public final int appCardType;

    /**
     * Private, so these seven are the only instances and can be compared by reference.
     */
    private HoldCardTypes(int appCardType) {
        this.appCardType = appCardType;
    }

    public static HoldCardTypes all() {
        return ALL;
    }

    public static HoldCardTypes hk() {
        return HK;
    }

    public static HoldCardTypes us() {
        return US;
    }

    public static HoldCardTypes hs() {
        return HS;
    }

    public static HoldCardTypes usOption() {
        return US_OPTION;
    }

    public static HoldCardTypes cryptoOsl() {
        return CRYPTO_OSL;
    }

    public static HoldCardTypes cryptoHash() {
        return CRYPTO_HASH;
    }

    /**
     * The markets whose orders the card types cover ("hk", "us", "hs"...).
     */
    public static String marketOf(int appCardType) {
        // For example, marketOf(4) is "usoption". Type 0, the summary type, and any unknown number
        // give null, and a market string passed to AccountActivity.open never equals null.
        switch (appCardType) {
            case 1:
                return "hk";
            case 2:
                return "us";
            case 3:
                return "hs";
            case 4:
                return "usoption";
            case 5:
                return "cryptoosl";
            case 6:
                return "cryptohash";
            default:
                return null;
        }
    }
}
