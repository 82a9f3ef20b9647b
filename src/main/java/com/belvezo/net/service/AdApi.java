/*
 * Retrofit declaration for the screen ad fetched during the guide or splash flow.
 */
package com.belvezo.net.service;

import io.reactivex.Observable;

import com.belvezo.net.service.model.Response;
import com.belvezo.net.service.model.ad.ScreenAdResp;

import retrofit2.http.GET;
import retrofit2.http.Headers;

/**
 * 广告引导相关
 */

public interface AdApi {

    /**
     * NoAuth makes RetrofitClient leave out Authorization. The one-day max-age is copied onto the
     * response, so the shared disk cache can reuse it.
     */
    @GET("adv/getScreenAdv")
    @Headers({"NoAuth: yes", "Cache-Control: public ,max-age=86400"})
    Observable<Response<ScreenAdResp>> getScreenAd();
}
