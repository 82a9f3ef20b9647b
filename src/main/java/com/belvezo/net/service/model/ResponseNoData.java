package com.belvezo.net.service.model;

/**
 * <p>Desc  : 无数据的Response
 */

public class ResponseNoData extends Response<Object> {
}
