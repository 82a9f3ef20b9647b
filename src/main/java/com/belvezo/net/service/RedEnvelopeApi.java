/*
 * Retrofit declaration that reads the red envelope counts for all groups.
 */
package com.belvezo.net.service;

import io.reactivex.Observable;

import com.belvezo.bean.redenvelope.RedEnvelopeCount;
import com.belvezo.net.service.model.Response;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface RedEnvelopeApi {

    /**
     * max-age=10 lets the shared disk cache answer repeated calls made within ten seconds without
     * going to the network.
     */
    @GET("group-red-count/all-group-red-count")
    @Headers("Cache-Control: public ,max-age=10")
    Observable<Response<List<RedEnvelopeCount>>> getRedEnvelopeCounts();

}
