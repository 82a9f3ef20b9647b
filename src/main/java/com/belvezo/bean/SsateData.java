/*
 * Holds a header with status, sys and msg fields and a version-info record with an app version
 * string, a URL and a force-update flag. There is no data part. Both nested classes are plain
 * mutable holders that store values as given.
 */
package com.belvezo.bean;

public class SsateData {

    private HeaderBean header;
    private VersionInfoBean versionInfo;

    public HeaderBean getHeader() {
        return header;
    }

    public VersionInfoBean getVersionInfo() {
        return versionInfo;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public void setVersionInfo(VersionInfoBean versionInfo) {
        this.versionInfo = versionInfo;
    }

    public static class HeaderBean {

        /**
         * This header has a msg text field in addition to status and sys.
         */
        private String msg;
        private int status;
        private String sys;

        public String getMsg() {
            return msg;
        }

        public int getStatus() {
            return status;
        }

        public String getSys() {
            return sys;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSys(String sys) {
            this.sys = sys;
        }
    }

    public static class VersionInfoBean {

        /**
         * isForceUpdate is read through isIsForceUpdate and written through setIsForceUpdate; it
         * defaults to false, so a record that was never filled reads as no forced update.
         */
        private boolean isForceUpdate;
        /**
         * versionApp is kept as text, so comparing versions is left to callers; a plain string
         * comparison orders "10" before "9".
         */
        private String versionApp;
        private String versionUrl;

        public String getVersionApp() {
            return versionApp;
        }

        public String getVersionUrl() {
            return versionUrl;
        }

        public boolean isIsForceUpdate() {
            return isForceUpdate;
        }

        public void setIsForceUpdate(boolean isForceUpdate) {
            this.isForceUpdate = isForceUpdate;
        }

        public void setVersionApp(String versionApp) {
            this.versionApp = versionApp;
        }

        public void setVersionUrl(String versionUrl) {
            this.versionUrl = versionUrl;
        }
    }
}
