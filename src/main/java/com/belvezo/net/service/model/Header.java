/*
 * Holds the status part of a service reply: a message, an internal code, a field name, a status
 * code and a sys string, each set and read through plain accessors, with four shared status
 * constants the status field can be compared against.
 */
package com.belvezo.net.service.model;

/**
 * <p>Desc  : 用来描述业务处理和系统管理的消息
 */
public class Header {
    /**
     * The status codes are boxed Integers like the status field, so a missing status stays null
     * rather than matching NORMAL's 0.
     */
    public static final Integer NORMAL = 0;
    public static final Integer ERROR = -1;
    public static final Integer WARNING = 1;
    public static final Integer DENIED = -10;

    /**
     * 消息内容
     */
    private String msg;

    /**
     * 内部错误码
     */
    private String msgCd;

    /**
     * 异常字段名
     */
    private String filed;

    /**
     * 处理状态
     */
    private Integer status;

    private String sys;

    public String getFiled() {
        return filed;
    }

    public void setFiled(String filed) {
        this.filed = filed;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgCd() {
        return msgCd;
    }

    public void setMsgCd(String msgCd) {
        this.msgCd = msgCd;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getSys() {
        return sys;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }
}
