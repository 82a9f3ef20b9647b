/*
 * Wraps a single commission-rate setting together with a shared Header. The nested holder only
 * stores the value and returns it.
 */
package com.belvezo.bean;

import com.belvezo.bean.common.Header;

public class Config {


    private DataBean data;
    private Header header;

    public DataBean getData() {
        return data;
    }

    public Header getHeader() {
        return header;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public static class DataBean {

        /**
         * Kept as text, so callers must parse it into a number themselves. It is null until set.
         */
        private String commissionRateBySend;

        public String getCommissionRateBySend() {
            return commissionRateBySend;
        }

        public void setCommissionRateBySend(String commissionRateBySend) {
            this.commissionRateBySend = commissionRateBySend;
        }
    }
}
