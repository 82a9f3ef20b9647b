/*
 * Holds a single page value, kept as a string rather than a number.
 */
package com.belvezo.net.service.model.activity;

/**
 * <p>Desc  : ActivityTypeReq
 */

public class ActivityTypeReq {
    private String page;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
