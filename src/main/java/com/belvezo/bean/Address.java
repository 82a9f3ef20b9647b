/*
 * Holds a list of area entries and a shared Header. Each entry carries an id, a display name and
 * two flags. The outer class and its nested entry type only store and return values as given, with
 * no checks.
 */
package com.belvezo.bean;

import com.belvezo.bean.common.Header;

import java.util.List;

public class Address {


    /**
     * Null until setData is called. The getter returns this same list reference, so changes a
     * caller makes to the returned list show up here.
     */
    private List<DataBean> data;

    private Header header;

    public List<DataBean> getData() {
        return data;
    }

    public Header getHeader() {
        return header;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setHeader(Header header) {
        this.header = header;
    }


    public static class DataBean {

        private String areaId;
        private String areaName;
        private boolean hasCity;
        /**
         * Read through isSelected and written through setSelected, so under JavaBeans naming the
         * property is "selected". It is false until set.
         */
        private boolean isSelected;

        public DataBean() {
        }

        public DataBean(String areaId, String areaName, boolean hasCity, boolean isSelected) {
            this.areaId = areaId;
            this.areaName = areaName;
            this.hasCity = hasCity;
            this.isSelected = isSelected;
        }

        public String getAreaId() {
            return areaId;
        }

        public String getAreaName() {
            return areaName;
        }

        public boolean isHasCity() {
            return hasCity;
        }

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
}
