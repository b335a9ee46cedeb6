package rank;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.MarketStockItem;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import formatter.ColorUtils;

import java.util.Locale;

/**
 * The rank sort types of the market pages' filters, and the text a row shows for each: 1 change
 * rate, 2 change, 3 price, 4 volume, 5 turnover, 6 amplitude, 9 code.
 */
public final class RankHelper {

    private RankHelper() {
    }

    /**
     * The rank request's sort type for a filter's sort type.
     */
    public static int getRankType(int filterSortType) {
        return filterSortType;
    }

    public static String getIndexText(MarketStockItem item, int sortType) {
        QuoteData data = item.getQuoteInfo().getQuote_data();
        if (data == null) {
            return "--";
        }
        switch (sortType) {
            case 2:
                return String.format(Locale.ROOT, "%+.3f", data.getChange());
            case 3:
                return item.price;
            case 4:
                return formatAmount(data.getVolume());
            case 5:
                return formatAmount(data.getAmount());
            case 6:
                return ColorUtils.formatAmplitude(item.getQuoteInfo());
            default:
                return item.changeRate;
        }
    }

    public static int getIndexColor(MarketStockItem item, int sortType) {
        return sortType == 1 || sortType == 2 || sortType == 9 ? item.priceColor
                : ResourceUtils.getColor(R.color.market_text_main);
    }

    /**
     * Short text of a large number: 12345678 gives "12.35M".
     */
    public static String formatAmount(double value) {
        if (value >= 1e9) {
            return String.format(Locale.ROOT, "%.2fB", value / 1e9);
        } else if (value >= 1e6) {
            return String.format(Locale.ROOT, "%.2fM", value / 1e6);
        } else if (value >= 1e3) {
            return String.format(Locale.ROOT, "%.2fK", value / 1e3);
        }
        return String.format(Locale.ROOT, "%.0f", value);
    }
}
