package com.belvezo.net.service;

import b.a.l;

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

    @POST("activity/portal")
    l<Response<List<ActivityListResp>>> listActivities();

    @POST("adv/addActivityRecord")
    l<ResponseNoData> addActivityRecord(@Body ActivityLoggerReq req);

}
