/*
 * Holds the KDJ settings: the k, d and rsv period lengths, plus show flags for the k, d and j
 * lines, stored as one JSON object. resetDefaults gives 3, 3 and 9 with all lines on. loadFromJson
 * reads keys k, d, rsv and the three *_line flags, clamping each period. toJson writes the same
 * six keys, so the result reloads unchanged. Setters touch one field and raise the inherited dirty
 * flag only when the new value differs.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KDJ指标配置
 */
public class CoreConfigKdj extends BaseCoreConfig {
    private int kPeriod;
    private int dPeriod;
    private int rsvPeriod;
    private boolean kLine;
    private boolean dLine;
    private boolean jLine;

    public CoreConfigKdj() {
        super("kdj");
    }

    public int getDPeriod() {
        return dPeriod;
    }

    public void setJLine(boolean jLine) {
        if (this.jLine != jLine) {
            this.jLine = jLine;
            dirty = true;
        }
    }

    /**
     * Takes the value as given; the 2..30 clamp applies only when loading.
     */
    public void setKPeriod(int p) {
        if (kPeriod != p) {
            kPeriod = p;
            dirty = true;
        }
    }

    public int getRsvPeriod() {
        return rsvPeriod;
    }

    /**
     * Null or empty input leaves every field as it was. Any parse failure is only logged, and
     * fields set before the failing key keep their new values.
     */
    @Override
    protected void loadFromJson(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject object = new JSONObject(string);
                // k and d are limited to 2..30 and rsv to 2..90. For example, k 45 loads as 30 and
                // rsv 1 loads as 2. A missing key keeps the current value.
                if (object.has("k")) {
                    kPeriod = object.getInt("k");
                    if (kPeriod < 2) {
                        kPeriod = 2;
                    } else if (kPeriod > 30) {
                        kPeriod = 30;
                    }
                }
                if (object.has("d")) {
                    dPeriod = object.getInt("d");
                    if (dPeriod < 2) {
                        dPeriod = 2;
                    } else if (dPeriod > 30) {
                        dPeriod = 30;
                    }
                }
                if (object.has("rsv")) {
                    rsvPeriod = object.getInt("rsv");
                    if (rsvPeriod < 2) {
                        rsvPeriod = 2;
                    } else if (rsvPeriod > 90) {
                        rsvPeriod = 90;
                    }
                }
                // Missing flags become true. A non-numeric period throws before this point, so on
                // that failure the flags and any later periods keep their earlier values.
                kLine = object.optBoolean("k_line", true);
                dLine = object.optBoolean("d_line", true);
                jLine = object.optBoolean("j_line", true);
            } catch (Exception e) {
                YXLog.v(tag, e.toString());
            }
        }
    }

    public boolean isJLine() {
        return jLine;
    }

    public boolean isDLine() {
        return dLine;
    }

    @Override
    protected void resetDefaults() {
        kPeriod = 3;
        dPeriod = 3;
        rsvPeriod = 9;
        kLine = true;
        dLine = true;
        jLine = true;
    }

    public void setKLine(boolean kLine) {
        if (this.kLine != kLine) {
            this.kLine = kLine;
            dirty = true;
        }
    }

    /**
     * Writes keys matching those loadFromJson reads. Returns an empty string if building the
     * object throws.
     */
    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("k", kPeriod);
            object.put("d", dPeriod);
            object.put("rsv", rsvPeriod);
            object.put("k_line", kLine);
            object.put("d_line", dLine);
            object.put("j_line", jLine);
            return object.toString();
        } catch (JSONException e) {
            YXLog.v(tag, "saveDate Error:" + e.toString());
        }
        return "";
    }

    public void setDLine(boolean b) {
        if (this.dLine != b) {
            this.dLine = b;
            dirty = true;
        }
    }

    public int getKPeriod() {
        return kPeriod;
    }

    public boolean isKLine() {
        return kLine;
    }

    /**
     * Accepts values outside the 2..90 load range.
     */
    public void setRsvPeriod(int p) {
        if (rsvPeriod != p) {
            rsvPeriod = p;
            dirty = true;
        }
    }

    /**
     * Accepts values outside the 2..30 load range.
     */
    public void setDPeriod(int p) {
        if (dPeriod != p) {
            dPeriod = p;
            dirty = true;
        }
    }
}
