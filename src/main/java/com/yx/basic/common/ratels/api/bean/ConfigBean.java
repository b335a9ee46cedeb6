/*
 * A plain holder with one public field, so a JSON parser can fill it directly.
 */
package com.yx.basic.common.ratels.api.bean;

/**
 * An offline package's config.json: the version it holds.
 */
public class ConfigBean {
    public String version;
}
