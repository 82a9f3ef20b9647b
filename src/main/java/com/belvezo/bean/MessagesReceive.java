/*
 * Carries a message text with two int codes, payState and type; being Serializable, it can be
 * stored or passed through Serializable-based channels.
 */
package com.belvezo.bean;

import java.io.Serializable;

public class MessagesReceive implements Serializable {

    private String msg;
    private int payState;
    private int type;

    public String getMsg() {
        return msg;
    }

    public int getPayState() {
        return payState;
    }

    public int getType() {
        return type;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public void setType(int type) {
        this.type = type;
    }
}
