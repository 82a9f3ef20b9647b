/*
 * Holds four strings, title, subtitle, photoUrl and targetUrl, as plain get/set pairs. There is no
 * validation, and each value stays null until set.
 */
package com.belvezo.bean;

public class PareamsData  {

    private String title;
    private String subtitle;
    private String photoUrl;
    private String targetUrl;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
