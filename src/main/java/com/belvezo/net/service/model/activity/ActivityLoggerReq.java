/*
 * Request body carrying a single advId string, read and written through one getter and one setter.
 */
package com.belvezo.net.service.model.activity;

/**
 * <p>Desc  : ActivityLoggerReq
 */

public class ActivityLoggerReq {
    private String advId;

    public String getAdvId() {
        return advId;
    }

    public void setAdvId(String advId) {
        this.advId = advId;
    }
}
