/*
 * Retrofit declarations for the activity endpoints. Each method returns an Observable that sends
 * its POST only when subscribed.
 */
package com.belvezo.net.service;

import io.reactivex.Observable;

import com.belvezo.net.service.model.Response;
import com.belvezo.net.service.model.ResponseNoData;
import com.belvezo.net.service.model.activity.ActivityListResp;
import com.belvezo.net.service.model.activity.ActivityLoggerReq;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * activity
 */

public interface ActivityApi {

    /**
     * This call sends no request body, so the signing interceptor in RetrofitClient hashes an
     * empty string for the ck header.
     */
    @POST("activity/portal")
    Observable<Response<List<ActivityListResp>>> listActivities();

    @POST("adv/addActivityRecord")
    Observable<ResponseNoData> addActivityRecord(@Body ActivityLoggerReq req);

}
