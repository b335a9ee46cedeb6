/*
 * Subclasses supply the defaults, the JSON loading and the JSON output; the constructor records
 * the key and the class's simple name and applies the defaults before returning.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

/**
 * K线指标参数配置的基类：以 key 存取 JSON，创建时即为默认值
 */
public abstract class BaseCoreConfig {
    protected final String key;
    protected final String tag;
    protected boolean dirty;

    public BaseCoreConfig(String key) {
        this.key = key;
        this.tag = getClass().getSimpleName();
        resetDefaults();
    }

    protected abstract void resetDefaults();

    protected abstract void loadFromJson(String json);

    public abstract String toJson();
}
