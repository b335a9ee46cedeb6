/*
 * Holds the EMA settings as three period entries, each a cycle length and an enabled flag, and
 * moves them to and from a JSON array. resetDefaults builds the entries (5, 10 and 20, all on).
 * loadFromJson overwrites them by position from saved text, and toJson writes them back in the
 * same order, so a saved string reloads to the same entries. The setters change one entry by index
 * and raise the inherited dirty flag only when the value really changes. The entries array is
 * created only in resetDefaults, so that must run before any other method.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EMA指标配置
 */
public class CoreConfigEMA extends BaseCoreConfig {
    /**
     * Its length is set in resetDefaults and bounds every index lookup and the load loop.
     */
    private PeriodEntry[] entries;
    private Integer cache;  // 无用 字段

    public CoreConfigEMA() {
        super("ema");
    }

    /**
     * Returns null for any index outside the array, so callers can treat a bad index as "no entry"
     * instead of throwing.
     */
    private PeriodEntry getEntry(int i) {
        if (i < 0 || i >= entries.length) {
            return null;
        }
        return entries[i];
    }

    /**
     * An out-of-range index yields 0; for example, getCycle(3) with the three default entries
     * returns 0.
     */
    public int getCycle(int i) {
        PeriodEntry entry = getEntry(i);
        return entry != null ? entry.getCycle() : 0;
    }

    /**
     * Null or empty text leaves the current entries untouched. Elements are matched to entries by
     * position: extra elements past the entry count are skipped, and entries with no matching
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
                    // The flag is written before cycle is read, so an element missing cycle still
                    // has its flag changed when the JSONException ends the loop. Earlier entries
                    // stay updated and later ones keep their old values.
                    entry.setEnabled(jsonObject.getBoolean("enable"));
                    entry.setCycle(jsonObject.getInt("cycle"));
                    // Cycles are kept within 1..250: 0 or a negative value turns the entry off and
                    // stores 1, while 300 becomes 250 with the flag unchanged.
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
     * Stores the cycle as given, with no range check, unlike loadFromJson. Setting 10 on an entry
     * already at 10 does nothing and leaves dirty as it was.
     */
    public void setCycle(int i, int cycle) {
        PeriodEntry entry = getEntry(i);
        if (entry != null && entry.getCycle() != cycle) {
            entry.setCycle(cycle);
            dirty = true;
        }
    }

    public boolean isEnabled(int i) {
        PeriodEntry entry = getEntry(i);
        return entry != null ? entry.isEnabled() : false;
    }

    @Override
    protected void resetDefaults() {
        this.entries = new PeriodEntry[3];
        this.entries[0] = new PeriodEntry(1, true, 5);
        this.entries[1] = new PeriodEntry(2, true, 10);
        this.entries[2] = new PeriodEntry(3, true, 20);
        this.cache = null;
    }

    /**
     * Writes one {cycle, enable} object per entry in array order, which is the order loadFromJson
     * reads back by index. Returns an empty string if building the JSON fails.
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
            YXLog.v(tag, "saveDate Error:" + e.toString());
        }
        return "";
    }

    public int getCount() {
        return entries.length;
    }

    /**
     * Ignores bad indexes and unchanged values; only a real flag change marks the config dirty.
     */
    public void setEnabled(int i, boolean enabled) {
        PeriodEntry entry = getEntry(i);
        if (entry != null && entry.isEnabled() != enabled) {
            entry.setEnabled(enabled);
            dirty = true;
            cache = null;
        }
    }

    /**
     * Mutable holder for one period's cycle length and enabled flag, reachable only from the outer
     * class.
     */
    private class PeriodEntry {
        private final int id;   // 无用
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
