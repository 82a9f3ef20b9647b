/*
 * Retrofit declaration that fetches a list of areas matching the request body.
 */
package com.belvezo.net.service;

import io.reactivex.Observable;

import com.belvezo.net.service.model.Response;
import com.belvezo.net.service.model.common.AddressReq;
import com.belvezo.net.service.model.common.AddressResp;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 获取前端地址的接口
 */

public interface AddressApi {

    /**
     * The leading slash makes Retrofit resolve this path against the host root, dropping any path
     * segment of the configured base URL.
     */
    @POST("/address/getAreas")
    Observable<Response<List<AddressResp>>> getAreas(@Body AddressReq postData);

}
