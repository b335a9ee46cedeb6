/*
 * Holds the settings of the SAR indicator: three integer periods and an on/off flag, saved as one
 * JSON object under the keys na, nb, nc and bb. toJson writes all four fields, and loadFromJson
 * reads them back, clamping each period to 1..100. resetDefaults restores 4, 2, 20 and enabled.
 * The setters store values as given, without the clamp that loading applies, and mark the
 * inherited dirty flag only when a value actually changes.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import android.text.TextUtils;

import com.yx.basic.utils.log.YXLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指标：SAR
 *
 */
public class CoreConfigSar extends BaseCoreConfig {
    private int period1;//周期1
    private int period2;//周期2
    private int period3;//周期3
    private boolean enabled;

    public CoreConfigSar() {
        super("sar");
    }

    public int getPeriod1() {
        return period1;
    }

    public int getPeriod3() {
        return period3;
    }

    /**
     * Each key present overwrites its period, clamped to 1..100, and a missing key leaves the
     * current value. A failing read stops parsing but keeps keys already applied. Loading never
     * sets dirty.
     */
    @Override
    protected void loadFromJson(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                final JSONObject jo = new JSONObject(json);
                if (jo.has("na")) {
                    this.period1 = jo.getInt("na");
                    if (this.period1 < 1)
                        this.period1 = 1;
                    else if (this.period1 > 100)
                        this.period1 = 100;
                }

                if (jo.has("nb")) {
                    this.period2 = jo.getInt("nb");
                    if (this.period2 < 1) {
                        this.period2 = 1;
                    } else if (this.period2 > 100)
                        this.period2 = 100;
                }

                if (jo.has("nc")) {
                    this.period3 = jo.getInt("nc");
                    if (this.period3 < 1) {
                        this.period3 = 1;
                    } else if (this.period3 > 100) {
                        this.period3 = 100;
                    }
                }

                // Unlike the periods, a missing bb key does not keep the current flag: it sets
                // enabled back to true. A failing period read skips this line.
                this.enabled = jo.optBoolean("bb", true);
            }
        } catch (Exception e) {
            YXLog.v(tag, e.toString());
        }
    }

    public void setEnabled(boolean val) {
        // Comparing first means that setting the same value again leaves dirty untouched, so dirty
        // only reflects real edits.
        if (this.enabled != val) {
            this.enabled = val;
            dirty = true;
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    protected void resetDefaults() {
        period1 = 4;
        period2 = 2;
        period3 = 20;
        enabled = true;
    }

    @Override
    public String toJson() {
        // If building the object fails, the empty string is returned instead of partial JSON.
        String result = "";
        try {
            JSONObject jo = new JSONObject();
            jo.put("na", period1);
            jo.put("nb", period2);
            jo.put("nc", period3);
            jo.put("bb", enabled);
            result = jo.toString();
        } catch (JSONException e) {
            YXLog.v(tag, "saveDate Error:" + e.toString());
        }
        return result;
    }

    public void setPeriod3(int period3) {
        // Follows the same pattern as setEnabled. There is no clamp here, so a caller may store 0
        // or 150, which a later reload would turn into 1 or 100.
        if (period3 != this.period3) {
            this.period3 = period3;
            dirty = true;
        }
    }

    public int getPeriod2() {
        return period2;
    }

    public void setPeriod1(int period1) {
        if (period1 != this.period1) {
            this.period1 = period1;
            dirty = true;
        }
    }

    public void setPeriod2(int period2) {
        if (period2 != this.period2) {
            this.period2 = period2;
            dirty = true;
        }
    }
}
