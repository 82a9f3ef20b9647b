/*
 * Holds one activity entry: id, picture, link, target and time span, all as strings. It has no
 * setters, so only reflection, such as a JSON parser, can fill its fields.
 */
package com.belvezo.net.service.model.activity;

/**
 * <p>Desc  : ActivityListResp
 */

public class ActivityListResp {
    private String id;
    private String pic;
    private String url;
    private String target;
    private String beginTime;
    private String endTime;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public String getTarget() {
        return target;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
