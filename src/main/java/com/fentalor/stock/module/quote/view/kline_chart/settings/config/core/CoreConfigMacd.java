/*
 * Holds the MACD settings: the short, long and dea period lengths, plus show flags for the dif,
 * macd and dea lines, stored as one flat JSON object. resetDefaults sets 12, 26 and 9 with every
 * line on. loadFromJson reads keys short, long, dea and the three *_line flags and clamps each
 * period, and toJson writes the same six keys. Setters change one field and set the inherited
 * dirty flag only on a real change. Log lines here use the fixed string TechMacdConfig as their
 * tag.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MACD指标配置
 */
public class CoreConfigMacd extends BaseCoreConfig {
    private int shortPeriod;
    private int longPeriod;
    private int deaPeriod;
    private boolean difLine;
    private boolean macdLine;
    private boolean deaLine;

    public CoreConfigMacd() {
        super("macd");
    }

    public int getDeaPeriod() {
        return deaPeriod;
    }

    public void setDifLine(boolean b) {
        if (difLine != b) {
            difLine = b;
            dirty = true;
        }
    }

    /**
     * No range check is done here; the 2..250 clamp happens only at load time.
     */
    public void setLongPeriod(int p) {
        if (longPeriod != p) {
            longPeriod = p;
            dirty = true;
        }
    }

    public int getShortPeriod() {
        return shortPeriod;
    }

    /**
     * Null or empty input leaves all fields unchanged. Failures are logged and swallowed, so a
     * partly parsed object leaves earlier fields updated.
     */
    @Override
    protected void loadFromJson(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject object = new JSONObject(string);
                // Each period that is present is clamped to 2..250: short 1 becomes 2 and long 300
                // becomes 250. Absent keys keep their values, and short and long are not checked
                // against each other.
                if (object.has("short")) {
                    shortPeriod = object.getInt("short");
                    if (shortPeriod < 2) {
                        shortPeriod = 2;
                    } else if (shortPeriod > 250) {
                        shortPeriod = 250;
                    }
                }
                if (object.has("long")) {
                    longPeriod = object.getInt("long");
                    if (longPeriod < 2) {
                        longPeriod = 2;
                    } else if (longPeriod > 250) {
                        longPeriod = 250;
                    }
                }
                if (object.has("dea")) {
                    deaPeriod = object.getInt("dea");
                    if (deaPeriod < 2) {
                        deaPeriod = 2;
                    } else if (deaPeriod > 250) {
                        deaPeriod = 250;
                    }
                }
                // Missing flags fall back to true. A non-numeric period throws before this point,
                // leaving the flags and any later periods untouched.
                difLine = object.optBoolean("dif_line", true);
                macdLine = object.optBoolean("macd_line", true);
                deaLine = object.optBoolean("dea_line", true);
            } catch (Exception e) {
                YXLog.v("TechMacdConfig", e.toString());
            }
        }
    }

    public boolean isDifLine() {
        return difLine;
    }

    public boolean isMacdLine() {
        return macdLine;
    }

    @Override
    protected void resetDefaults() {
        shortPeriod = 12;
        longPeriod = 26;
        deaPeriod = 9;
        difLine = true;
        macdLine = true;
        deaLine = true;
    }

    public void setDeaLine(boolean b) {
        if (deaLine != b) {
            deaLine = b;
            dirty = true;
        }
    }

    /**
     * Writes the keys that loadFromJson reads. Returns an empty string when a JSONException
     * occurs.
     */
    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("short", shortPeriod);
            object.put("long", longPeriod);
            object.put("dea", deaPeriod);
            object.put("dif_line", difLine);
            object.put("macd_line", macdLine);
            object.put("dea_line", deaLine);
            return object.toString();
        } catch (JSONException e) {
            YXLog.v("TechMacdConfig", "saveDate Error:" + e.toString());
        }
        return "";
    }

    public void setMacdLine(boolean b) {
        if (macdLine != b) {
            macdLine = b;
            dirty = true;
        }
    }

    public int getLongPeriod() {
        return longPeriod;
    }

    public boolean isDeaLine() {
        return deaLine;
    }

    /**
     * Stores any int without the load-time clamp.
     */
    public void setShortPeriod(int p) {
        if (shortPeriod != p) {
            shortPeriod = p;
            dirty = true;
        }
    }

    /**
     * Like the other period setters, this accepts values outside 2..250.
     */
    public void setDeaPeriod(int p) {
        if (deaPeriod != p) {
            deaPeriod = p;
            dirty = true;
        }
    }
}
