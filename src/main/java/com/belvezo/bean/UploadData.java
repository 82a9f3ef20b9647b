/*
 * Pairs a header with a single text data value. data is a public field, so it can be read or
 * written directly as well as through getData and setData.
 */
package com.belvezo.bean;

public class UploadData {

    public String data;
    private HeaderBean header;

    public String getData() {
        return data;
    }

    public HeaderBean getHeader() {
        return header;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }
}
