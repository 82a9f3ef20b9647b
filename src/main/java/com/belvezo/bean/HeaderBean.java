package com.belvezo.bean;

import java.io.Serializable;

/**
 * The header of a server reply: status 0 is success, msg says why otherwise.
 */
public class HeaderBean implements Serializable {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
