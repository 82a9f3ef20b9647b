/*
 * Generic reply wrapper that pairs a Header with a payload of type T; both stay null until their
 * setters run.
 */
package com.belvezo.net.service.model;

/**
 * <p>Desc  : 请求的Response基类
 */

public class Response<T> {

    private Header header;

    private T data;

    public T getData() {
        return data;
    }

    public Header getHeader() {
        return header;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setHeader(Header header) {
        this.header = header;
    }
}
