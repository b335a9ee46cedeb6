/*
 * Holds the RSI settings as three period entries, each with a cycle length and an enabled flag,
 * kept as a JSON array. resetDefaults creates 6, 12 and 24, all on. loadFromJson overwrites
 * entries by position, and toJson writes them back in the same order. setCycle and setEnabled
 * change one entry by index and raise the inherited dirty flag only on a real change. The array
 * exists only once resetDefaults has run.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RSI指标配置
 */
public class CoreConfigRsi extends BaseCoreConfig {
    private PeriodEntry[] entries;

    public CoreConfigRsi() {
        super("rsi");
    }

    /**
     * Returns null for indexes outside 0..count-1; the getters turn that into 0 or false.
     */
    private PeriodEntry getEntry(int i) {
        if (i < 0 || i >= entries.length) {
            return null;
        }
        return entries[i];
    }

    public int getCycle(int i) {
        PeriodEntry entry = getEntry(i);
        return entry != null ? entry.getCycle() : 0;
    }

    /**
     * Null or empty text is ignored. Array elements pair with entries by index: extras are
     * skipped, and entries without an element keep their values.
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
                    // The flag is stored before cycle is read, so a bad cycle key leaves this
                    // entry's flag changed, and the catch stops the loop.
                    entry.setEnabled(jsonObject.getBoolean("enable"));
                    entry.setCycle(jsonObject.getInt("cycle"));
                    // The lower bound here is 2, not 1 as in the MA and EMA loaders. A cycle of 1
                    // disables the entry and stores 2, and 251 becomes 250.
                    if (entry.getCycle() < 2) {
                        entry.setEnabled(false);
                        entry.setCycle(2);
                    } else if (entry.getCycle() > 250) {
                        entry.setCycle(250);
                    }
                }
            } catch (Exception e) {
                YXLog.e(tag, e);
            }
        }
    }

    /**
     * Stores the cycle unclamped. An unchanged value or a bad index does nothing.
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
        entries[0] = new PeriodEntry(1, true, 6);
        entries[1] = new PeriodEntry(2, true, 12);
        entries[2] = new PeriodEntry(3, true, 24);
    }

    /**
     * Emits one {cycle, enable} object per entry in index order to match the load. An empty string
     * signals a JSONException.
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

    public int getCount() {
        return entries.length;
    }

    /**
     * Changes one entry's flag. An out-of-range index or an unchanged value leaves dirty as it
     * was.
     */
    public void setEnabled(int i, boolean enabled) {
        PeriodEntry entry = getEntry(i);
        if (entry != null && entry.isEnabled() != enabled) {
            entry.setEnabled(enabled);
            dirty = true;
        }
    }

    /**
     * Holds one period's cycle length and enabled flag, and is mutated only through the outer
     * class.
     */
    private class PeriodEntry {
        private final int id;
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
