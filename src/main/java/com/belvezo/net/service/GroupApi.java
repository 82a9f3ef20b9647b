/*
 * Retrofit declarations for chat groups. One lists recommended groups for a request body, and the
 * other joins a group and returns the join result.
 */
package com.belvezo.net.service;

import io.reactivex.Observable;

import com.belvezo.net.service.model.Response;
import com.belvezo.net.service.model.activity.ActivityTypeReq;
import com.belvezo.net.service.model.im.JoinGroupReq;
import com.belvezo.net.service.model.im.JoinGroupResp;
import com.belvezo.net.service.model.im.RecommendGroupResp;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 聊天室相关接口
 */

public interface GroupApi {

    /**
     * The body reuses ActivityTypeReq from the activity model package rather than a group-specific
     * request type.
     */
    @POST("im/group/recommend")
    Observable<Response<List<RecommendGroupResp>>> recommendGroups(@Body ActivityTypeReq req);


    /**
     * This call carries no NoAuth header, so the Authorization value from AppConfig is attached
     * when present.
     */
    @POST("im/group/join")
    Observable<Response<JoinGroupResp>> joinGroup(@Body JoinGroupReq req);
}
