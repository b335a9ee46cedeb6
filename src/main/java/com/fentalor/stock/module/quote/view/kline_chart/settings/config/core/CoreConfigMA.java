/*
 * Holds the MA settings as five period entries, each a cycle length and an enabled flag, kept in a
 * JSON array. resetDefaults creates 5, 20, 60 and 120 (on) and 250 (off). loadFromJson overwrites
 * them by position, and toJson writes them back in that order. Callers change an entry through
 * updateEntry, which sets the cycle and flag together and marks the inherited dirty flag only when
 * something differs. The entries array is created only in resetDefaults, so that must run before
 * the other methods.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MA指标配置
 */
public class CoreConfigMA extends BaseCoreConfig {
    private PeriodEntry[] entries;
    private Integer cache;  // 无用的 字段

    public CoreConfigMA() {
        super("ma");
    }

    /**
     * Returns null for an index outside the array, so the getters can fall back to 0 or false.
     */
    private PeriodEntry getEntry(int i) {
        if (i < 0 || i >= entries.length) {
            return null;
        }
        return entries[i];
    }

    /**
     * For example, getCycle(5) on the five defaults returns 0.
     */
    public int getCycle(int i) {
        PeriodEntry entry = getEntry(i);
        return entry != null ? entry.getCycle() : 0;
    }

    /**
     * Empty or null text changes nothing. Surplus array elements are skipped, and entries with no
     * element keep their values.
     */
    @Override
    protected void loadFromJson(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONArray array = new JSONArray(string);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    PeriodEntry entry = getEntry(i);
                    if (entry == null) {
                        continue;
                    }
                    // The flag is set before cycle is read, so a bad cycle leaves that entry's
                    // flag changed when the exception stops the loop.
                    entry.setEnabled(jsonObject.getBoolean("enable"));
                    entry.setCycle(jsonObject.getInt("cycle"));
                    // Clamps to 1..250: a cycle of 0 disables the entry and stores 1, and 400
                    // becomes 250.
                    if (entry.getCycle() < 1) {
                        entry.setEnabled(false);
                        entry.setCycle(1);
                    } else if (entry.getCycle() > 250) {
                        entry.setCycle(250);
                    }
                }
            } catch (Exception e) {
                YXLog.v(tag, e.toString());
            }
        }
    }

    /**
     * Both values are stored as given, without the load-time clamp, and an out-of-range index is
     * ignored. For example, entry 1 at (true, 20) updated to (true, 30) changes the cycle and sets
     * dirty, while updating it to (true, 20) again does nothing.
     */
    public void updateEntry(int i, boolean enabled, int cycle) {
        PeriodEntry entry = getEntry(i);
        if (entry == null) {
            return;
        }
        if (entry.getCycle() != cycle || entry.isEnabled() != enabled) {
            entry.setCycle(cycle);
            entry.setEnabled(enabled);
            dirty = true;
            cache = null;
        }
    }

    public boolean isEnabled(int i) {
        PeriodEntry entry = getEntry(i);
        return entry != null ? entry.isEnabled() : false;
    }

    @Override
    protected void resetDefaults() {
        entries = new PeriodEntry[5];
        entries[0] = new PeriodEntry(1, true, 5);
        entries[1] = new PeriodEntry(2, true, 20);
        entries[2] = new PeriodEntry(3, true, 60);
        entries[3] = new PeriodEntry(4, true, 120);
        entries[4] = new PeriodEntry(5, false, 250);
        cache = null;
    }

    /**
     * Writes one {cycle, enable} object per entry in array order, matching the index-based read in
     * loadFromJson. An empty string means the build failed.
     */
    @Override
    public String toJson() {
        try {
            JSONArray array = new JSONArray();
            for (PeriodEntry entry : entries) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cycle", entry.getCycle());
                jsonObject.put("enable", entry.isEnabled());
                array.put(jsonObject);
            }
            return array.toString();
        } catch (JSONException e) {
            YXLog.e(tag, e);
        }
        return "";
    }

    /**
     * This is always 5 after resetDefaults, because no other method replaces the array.
     */
    public int getCount() {
        return entries.length;
    }

    private class PeriodEntry {
        private final int id;   // 无用的
        private boolean enabled;
        private int cycle;

        public PeriodEntry(int id, boolean enabled, int cycle) {
            this.id = id;
            this.enabled = enabled;
            this.cycle = cycle;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getCycle() {
            return cycle;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setCycle(int cycle) {
            this.cycle = cycle;
        }
    }
}
