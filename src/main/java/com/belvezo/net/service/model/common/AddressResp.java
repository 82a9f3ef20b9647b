/*
 * One selectable area entry: an id and a name, whether it has child levels, and whether it is
 * currently selected.
 */
package com.belvezo.net.service.model.common;

/**
 * <p>Desc  : AddressResp
 */

public class AddressResp {
    /**
     * 区域ID
     */
    private String areaId;
    /**
     * 区域名
     */
    private String areaName;
    /**
     * 区下是否有子级(布尔)
     */
    private boolean hasCity;
    /**
     * 是否被选中
     */
    private boolean isSelected;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public boolean isHasCity() {
        return hasCity;
    }

    /**
     * The field is named isSelected, but its accessors are isSelected() and setSelected(), so the
     * bean property name drops the is prefix.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setHasCity(boolean hasCity) {
        this.hasCity = hasCity;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
