/*
 * Turns a comma-separated range option into an order query option. It collects the positive whole
 * numbers, sorted and without repeats, builds the option from that list, then refreshes its
 * offsets from the server time. It gives null when no number is left.
 */
package common;

import com.fentalor.stock.module.trade.api.response.OrderQueryOptionResp;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Reads the server's order query option: the quick ranges in days, comma separated
 * ("7,30,90,180,365").
 */
public final class OrderQueryOptionParser {

    private OrderQueryOptionParser() {
    }

    /**
     * The option with its dates counted from serverTime ("yyyy-MM-dd"), or null when the text
     * holds no positive number of days. Unreadable parts are skipped; repeats count once.
     */
    public static OrderQueryOptionResp parse(String serverTime, String rangeOption) {
        // A TreeSet keeps the days ascending and drops repeats: "90, 7,x,-5,7" gives 7 and 90.
        TreeSet<Integer> days = new TreeSet<>();
        if (rangeOption != null) {
            for (String part : rangeOption.split(",")) {
                try {
                    // Blank parts and parts that are not whole numbers, including numbers too
                    // large for an int, throw and are skipped; zero and negatives fail the check
                    // below.
                    int value = Integer.parseInt(part.trim());
                    if (value > 0) {
                        days.add(value);
                    }
                } catch (NumberFormatException ignored) {
                    // not a number of days
                }
            }
        }
        if (days.isEmpty()) {
            return null;
        }
        OrderQueryOptionResp option = new OrderQueryOptionResp(new ArrayList<>(days));
        // Called only after the sorted list is handed over, so the offsets are worked out on the
        // final days.
        option.refreshOffsetTime(serverTime);
        return option;
    }
}
