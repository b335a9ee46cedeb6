/*
 * Holds the settings of the WR indicator as two lines, each with a cycle length and an on/off
 * flag, saved as a JSON array of objects with the keys cycle and enable. Every indexed accessor
 * goes through getEntry, so an index outside the array makes getters return 0 or false and makes
 * setters do nothing. resetDefaults must create the array before any accessor, load or save runs,
 * since they all read it. Setters mark the inherited dirty flag only on a real change, while
 * loading writes entries directly and never sets it.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指标：WR
 *
 */
public class CoreConfigWR extends BaseCoreConfig {
    /**
     * Created only by resetDefaults, with two entries. Array position matches the element order
     * in the saved JSON.
     */
    private CycleEntry[] entries;

    public CoreConfigWR() {
        super("wr");
    }

    private CycleEntry getEntry(int index) {
        if (index >= 0 && index < entries.length) {
            return entries[index];
        }
        return null;
    }

    public int getCycle(int index) {
        CycleEntry entry = getEntry(index);
        return entry != null ? entry.getCycle() : 0;
    }

    @Override
    protected void loadFromJson(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                final JSONArray arr = new JSONArray(json);
                // Elements are matched to entries by position. Extra elements past the second are
                // skipped by the null check, and a shorter array leaves the later entries
                // unchanged.
                for (int i = 0; i < arr.length(); i++) {
                    final JSONObject jo = arr.getJSONObject(i);
                    CycleEntry entry = getEntry(i);
                    if (entry != null) {
                        // getBoolean and getInt throw on a missing or mistyped key, which ends the
                        // whole load. The flag may then already be set while the cycle of the same
                        // element is not.
                        entry.setEnabled(jo.getBoolean("enable"));
                        entry.setCycle(jo.getInt("cycle"));
                        // A cycle below 2 switches the line off and stores 2, so cycle 0 becomes
                        // disabled with cycle 2. A cycle of 150 becomes 100 and keeps its flag.
                        if (entry.getCycle() < 2) {
                            entry.setEnabled(false);
                            entry.setCycle(2);
                        } else if (entry.getCycle() > 100) {
                            entry.setCycle(100);
                        }
                    }
                }
            }
        } catch (Exception e) {
            YXLog.v(tag, e.toString());
        }
    }

    public void setCycle(int index, int val) {
        CycleEntry entry = getEntry(index);
        if (entry != null && entry.getCycle() != val) {
            entry.setCycle(val);
            dirty = true;
        }
    }

    public boolean isEnabled(int index) {
        CycleEntry entry = getEntry(index);
        return entry != null ? entry.isEnabled() : false;
    }

    @Override
    protected void resetDefaults() {
        entries = new CycleEntry[2];
        entries[0] = new CycleEntry(1, true, 10);
        entries[1] = new CycleEntry(2, true, 6);
    }

    @Override
    public String toJson() {
        String result = "";
        try {
            JSONArray arr = new JSONArray();
            // Writing follows array order, so reading the result back restores each line to the
            // same position.
            for (CycleEntry entry : entries) {
                JSONObject jo = new JSONObject();
                jo.put("cycle", entry.getCycle());
                jo.put("enable", entry.isEnabled());
                arr.put(jo);
            }
            result = arr.toString();
        } catch (JSONException e) {
            YXLog.v(tag, "saveDate Error:" + e.toString());
        }
        return result;
    }

    public int getCount() {
        return entries.length;
    }

    public void setEnabled(int index, boolean enabled) {
        CycleEntry entry = getEntry(index);
        if (entry != null && entry.isEnabled() != enabled) {
            entry.setEnabled(enabled);
            dirty = true;
        }
    }


    private class CycleEntry {
        private int cycle;
        private boolean enabled;
        private final int index;

        public CycleEntry(int index, boolean b, int c) {
            this.index = index;
            this.enabled = b;
            this.cycle = c;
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
