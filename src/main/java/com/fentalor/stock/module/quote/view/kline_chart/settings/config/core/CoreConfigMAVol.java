/*
 * Holds three period entries (a cycle length plus an enabled flag) for the mavol config and moves
 * them to and from a JSON array. resetDefaults creates 5, 10 and 20, all on. loadFromJson
 * overwrites them by index and toJson writes them in the same order, so a saved string reloads to
 * the same entries. updateEntry is the only public mutator, and it raises the inherited dirty flag
 * only when the cycle or flag differs. Every other method needs the array that resetDefaults
 * creates.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VOL指标配置
 */
public class CoreConfigMAVol extends BaseCoreConfig {
    /**
     * resetDefaults fixes the length at three; it bounds every index lookup and the load loop.
     */
    private PeriodEntry[] entries;
    private Integer cache;

    public CoreConfigMAVol() {
        super("mavol");
    }

    /**
     * Returns null for out-of-range indexes, letting the public getters return 0 or false instead
     * of throwing.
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
     * Skips null or empty text. Elements beyond the third are ignored, and entries with no element
     * are left as they were.
     */
    @Override
    protected void loadFromJson(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONArray array = new JSONArray(string);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    PeriodEntry entry = getEntry(i);
                    if (entry == null) {
                        continue;
                    }
                    // The flag is applied before the cycle is read, so a missing cycle key ends
                    // the loop with that entry's flag already changed.
                    entry.setEnabled(object.getBoolean("enable"));
                    entry.setCycle(object.getInt("cycle"));
                    // The range is 1..250: for example, -5 disables the entry and stores 1, and
                    // 260 stores 250.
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
     * Compares both values first. For example, (true, 10) on an entry already at (true, 10) leaves
     * dirty untouched, while (false, 10) sets it. Values are not clamped here.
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
        entries = new PeriodEntry[3];
        entries[0] = new PeriodEntry(1, true, 5);
        entries[1] = new PeriodEntry(2, true, 10);
        entries[2] = new PeriodEntry(3, true, 20);
        cache = null;
    }

    /**
     * Returns an empty string on a JSONException; otherwise the objects come out in entry order
     * for the index-based reload.
     */
    @Override
    public String toJson() {
        try {
            JSONArray array = new JSONArray();
            for (PeriodEntry entry : entries) {
                JSONObject object = new JSONObject();
                object.put("cycle", entry.getCycle());
                object.put("enable", entry.isEnabled());
                array.put(object);
            }
            return array.toString();
        } catch (JSONException e) {
            YXLog.e(tag, e);
        }
        return "";
    }

    /**
     * This is three after resetDefaults, since no other method replaces the array.
     */
    public int getCount() {
        return entries.length;
    }

    private class PeriodEntry {
        private final int id; // 未使用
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
