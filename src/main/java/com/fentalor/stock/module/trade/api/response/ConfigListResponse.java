/*
 * Wraps the list of SystemConfigResponse entries; getList returns the field as it is, which is
 * null if it was never filled.
 */
package com.fentalor.stock.module.trade.api.response;

import java.util.List;

/**
 * The system configs asked for by code.
 */
public class ConfigListResponse {
    private List<SystemConfigResponse> list;

    public List<SystemConfigResponse> getList() {
        return list;
    }
}
