/*
 * Models a security as a market plus a code, with its name and type codes, and answers from those
 * fields the kind checks that the app branches on. newStock(String) splits a combined id by its
 * market prefix. The Parcelable methods write and read every field in one fixed order, so a stock
 * can be passed between Android components in a Parcel.
 */
package com.yx.quote.domainmodel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.yx.quote.domainmodel.model.secu.SecuID;

/**
 * A security with its name and its type codes as the quote host classes it: type1 is the kind
 * (1 stock, 2 fund or ETF, 3 warrant, 6 index...), type2 and type3 narrow it down.
 */
public class Stock extends SecuID implements Parcelable {

    /**
     * Order matters: newStock(String) takes the first prefix that matches. usoption must therefore
     * come before us, or usoptionAAPL would split into us and optionAAPL.
     */
    private static final String[] MARKETS = {"usoption", "hk", "us", "sh", "sz", "of"};

    private String name;
    private int type1;
    private int type2;
    private int type3;
    private boolean grey_flag;
    private int supportGreyMarkets;

    protected Stock(String market, String code, String name) {
        super(market, code);
        this.name = name;
    }

    public static Stock newStock(String market, String code) {
        // The name is empty, not null.
        return newStock(market, code, "");
    }

    public static Stock newStock(String market, String code, String name) {
        return new Stock(market, code, name);
    }

    /**
     * The stock of an id ("hk00700", "usAAPL", "usoptionAAPL...") or null when no known market
     * starts it or no code follows.
     */
    public static Stock newStock(String id) {
        if (id == null) {
            return null;
        }
        for (String market : MARKETS) {
            // The match ignores case and needs at least one character after the prefix. HK00700
            // gives market hk, in the case written here, and code 00700, while hk on its own
            // matches nothing and yields null.
            if (id.length() > market.length() && id.regionMatches(true, 0, market, 0, market.length())) {
                return newStock(market, id.substring(market.length()));
            }
        }
        return null;
    }

    public boolean isCryptosCoin() {
        // No MARKETS entry starts with crypto, so only the market-and-code factories can make such
        // a stock.
        return market != null && market.startsWith("crypto");
    }

    public String getName() {
        return name;
    }

    public String getStockId() {
        return getId();
    }

    /**
     * Whether the stock trades on the grey market, and the markets that carry it (a bit each).
     */
    public boolean isGrey_flag() {
        return grey_flag;
    }

    public int getSupportGreyMarkets() {
        return supportGreyMarkets;
    }

    public int getType1() {
        return type1;
    }

    public int getType2() {
        return type2;
    }

    public boolean isHKStock() {
        return "hk".equals(market);
    }

    public boolean isUSStock() {
        return "us".equals(market);
    }

    public boolean isUSStockOpt() {
        return "usoption".equals(market);
    }

    /**
     * An HK warrant (type1 3) or CBBC (type1 4).
     */
    public boolean isHKWarrant() {
        return isHKStock() && type1 == 3;
    }

    public boolean isHKCbbc() {
        return isHKStock() && type1 == 4;
    }

    /**
     * A-shares: Shanghai or Shenzhen.
     */
    public boolean isHSStock() {
        return "sh".equals(market) || "sz".equals(market);
    }

    /**
     * An over-the-counter fund, which has a web page rather than a quote page.
     */
    public boolean isOtcFundStock() {
        return "of".equals(market);
    }

    /**
     * An index: type1 6, or an HK code of letters ("HSI"), which no HK stock has.
     */
    public boolean isIndexStock() {
        // For 00700, which is all digits, only type1 decides. HSI contains letters, so an HK stock
        // with that code counts as an index whatever its type1.
        return type1 == 6 || (isHKStock() && !code.matches("\\d+"));
    }

    /**
     * A plain stock, not a fund, warrant, option or index.
     */
    public boolean isStandStock() {
        return type1 == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the fields in exactly this order, so a field added here must be
        // added there at the same place.
        dest.writeString(market);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeInt(type1);
        dest.writeInt(type2);
        dest.writeInt(type3);
        dest.writeByte((byte) (grey_flag ? 1 : 0));
        dest.writeInt(supportGreyMarkets);
    }

    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three strings are read as market,
            // code and name, matching the write order.
            Stock stock = new Stock(in.readString(), in.readString(), in.readString());
            stock.type1 = in.readInt();
            stock.type2 = in.readInt();
            stock.type3 = in.readInt();
            stock.grey_flag = in.readByte() != 0;
            stock.supportGreyMarkets = in.readInt();
            return stock;
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };
}
