/*
 * Holds the EMV settings: two period lengths and two line flags, read from and written to a flat
 * JSON object. resetDefaults sets 14 and 9 with both flags on. loadFromJson overwrites only the
 * period keys it finds and clamps them, and toJson writes all four keys back under the same names.
 * Each setter marks the inherited dirty flag only when the value actually changes.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EMV指标配置
 */
public class CoreConfigEMV extends BaseCoreConfig {
    private int emvPeriod;
    private int maEmvPeriod;
    private boolean emvLine;
    private boolean emvaLine;

    public CoreConfigEMV() {
        super("emv");
    }

    public int getEmvPeriod() {
        return emvPeriod;
    }

    public boolean isEmvLine() {
        return emvLine;
    }

    /**
     * Null or empty text changes nothing. A failure while parsing is only logged, and fields set
     * before the failing key keep their new values.
     */
    @Override
    protected void loadFromJson(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject object = new JSONObject(string);
                // A missing key keeps the current period. A present one is clamped to 2..90, so 1
                // becomes 2 and 120 becomes 90.
                if (object.has("emv")) {
                    emvPeriod = object.getInt("emv");
                    if (emvPeriod < 2) {
                        emvPeriod = 2;
                    } else if (emvPeriod > 90) {
                        emvPeriod = 90;
                    }
                }
                if (object.has("maemv")) {
                    maEmvPeriod = object.getInt("maemv");
                    if (maEmvPeriod < 2) {
                        maEmvPeriod = 2;
                    } else if (maEmvPeriod > 90) {
                        maEmvPeriod = 90;
                    }
                }
                // Absent flags default to true rather than keeping their old values. If a period
                // key holds a non-number, getInt throws first, so these lines are skipped and the
                // flags keep their previous state.
                emvLine = object.optBoolean("emv_line", true);
                emvaLine = object.optBoolean("emva_line", true);
            } catch (Exception e) {
                YXLog.v(tag, e.toString());
            }
        }
    }

    /**
     * There is no range check here; any int is stored as given, outside the load-time 2..90 clamp.
     */
    public void setEmvPeriod(int p) {
        if (emvPeriod != p) {
            emvPeriod = p;
            dirty = true;
        }
    }

    public boolean isEmvaLine() {
        return emvaLine;
    }

    @Override
    protected void resetDefaults() {
        emvPeriod = 14;
        maEmvPeriod = 9;
        emvLine = true;
        emvaLine = true;
    }

    /**
     * Writes the same keys that loadFromJson reads. Returns an empty string on a JSONException.
     */
    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("emv", emvPeriod);
            object.put("maemv", maEmvPeriod);
            object.put("emv_line", emvLine);
            object.put("emva_line", emvaLine);
            return object.toString();
        } catch (JSONException e) {
            YXLog.v(tag, "saveDate Error:" + e.toString());
        }
        return "";
    }

    /**
     * Unlike loading, this stores any value without clamping.
     */
    public void setMaEmvPeriod(int p) {
        if (maEmvPeriod != p) {
            maEmvPeriod = p;
            dirty = true;
        }
    }

    public int getMaEmvPeriod() {
        return maEmvPeriod;
    }

    public void setEmvLine(boolean emvLine) {
        if (this.emvLine != emvLine) {
            this.emvLine = emvLine;
            dirty = true;
        }
    }

    public void setEmvaLine(boolean emvaLine) {
        if (this.emvaLine != emvaLine) {
            this.emvaLine = emvaLine;
            dirty = true;
        }
    }
}
