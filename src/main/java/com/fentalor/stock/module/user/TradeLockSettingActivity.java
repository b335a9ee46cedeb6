/*
 * Converts between the stored lock interval in milliseconds and a row index through MINUTES, whose
 * order must match the option strings.
 */
package com.fentalor.stock.module.user;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;

/**
 * How long the trade page stays unlocked: 5, 10, 20, 30 or 60 minutes.
 */
public class TradeLockSettingActivity extends OptionListActivity {

    /**
     * Same order as getOptionIds: row i stands for MINUTES[i] minutes.
     */
    private static final int[] MINUTES = {5, 10, 20, 30, 60};

    @Override
    protected int getTitleId() {
        return R.string.trade_lock_interval;
    }

    @Override
    protected int[] getOptionIds() {
        return new int[]{R.string.minutes_5, R.string.minutes_10, R.string.minutes_20, R.string.minutes_30, R.string.minutes_60};
    }

    @Override
    protected int getCurrentOption() {
        // Example: 600000 ms / 60000 gives 10, which matches row 1. Integer division drops any
        // remainder, so 90000 ms gives 1, matches no entry, and returns -1, leaving no row marked.
        long minutes = SecureManager.instance.getTradeLockInterval() / 60000;
        for (int i = 0; i < MINUTES.length; i++) {
            if (MINUTES[i] == minutes) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onOptionPicked(int position) {
        // 60000L keeps the multiplication in long arithmetic. For example, 30 minutes saves
        // 1800000 ms.
        SecureManager.instance.setTradeLockInterval(MINUTES[position] * 60000L);
    }
}
