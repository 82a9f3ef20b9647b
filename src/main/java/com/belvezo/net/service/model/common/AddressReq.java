/*
 * Holds a single city id as a string; it stays null until setCityId is called.
 */
package com.belvezo.net.service.model.common;

/**
 * <p>Desc  : AddressReq
 */

public class AddressReq {
    private String cityId;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
