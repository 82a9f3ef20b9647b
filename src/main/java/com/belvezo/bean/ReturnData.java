/*
 * Wraps a response in three parts: an untyped data value, a header and version details, each set
 * and read with no checks.
 */
package com.belvezo.bean;

public class ReturnData {

    /**
     * data is typed Object, so callers must cast or convert it to the concrete type they expect.
     */
    public Object data;
    private HeaderBean header;
    private VersionInfo versionInfo;

    public Object getData() {
        return data;
    }

    public HeaderBean getHeader() {
        return header;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }


    public static class VersionInfo {
        /**
         * isForceUpdate is a boxed Boolean that starts as null. Unboxing getForceUpdate() straight
         * into a boolean throws NullPointerException when it was never set.
         */
        private Boolean isForceUpdate;
        private String versionApp;
        private String versionUrl;

        public Boolean getForceUpdate() {
            return isForceUpdate;
        }

        public String getVersionApp() {
            return versionApp;
        }

        public String getVersionUrl() {
            return versionUrl;
        }

        public void setForceUpdate(Boolean forceUpdate) {
            isForceUpdate = forceUpdate;
        }

        public void setVersionApp(String versionApp) {
            this.versionApp = versionApp;
        }

        public void setVersionUrl(String versionUrl) {
            this.versionUrl = versionUrl;
        }
    }


}
