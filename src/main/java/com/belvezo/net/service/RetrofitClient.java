/*
 * Lazily builds the one Retrofit instance behind every API interface in this package;
 * ServiceFactory is the usual entry point. An application interceptor rebuilds each request's
 * headers from AppConfig and adds a ck header derived from the body. A network interceptor then
 * copies the request's cache policy onto responses fetched from the network, so the disk cache
 * from HttpCache can store them. Creation happens once, on the first getRetrofit call, so
 * AppConfig values read here must be set before that call.
 */
package com.belvezo.net.service;

import android.support.annotation.NonNull;
import android.util.Log;

import com.netease.nim.uikit.common.util.string.MD5;
import com.belvezo.AppConfig;
import com.belvezo.utils.RsaEncryptor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static final String TAG = RetrofitClient.class.getName();

    /**
     * This field is volatile so the double-checked lock in getRetrofit publishes a fully
     * configured instance.
     */
    private static volatile Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (RetrofitClient.class) {
                if (retrofit == null) {
                    retrofit = createRetrofit();
                }
            }
        }
        return retrofit;
    }

    /**
     * 添加一个预定义的请求头
     */
    private static void addHeader(Headers.Builder builder, String key) {
        // Keys missing from AppConfig are skipped. A value is URL-encoded as UTF-8 so non-ASCII
        // text fits in a header; for example, an ADDR value "No 5 Road" is sent as "No+5+Road".
        if (AppConfig.has(key)) {
            try {
                builder.add(key, URLEncoder.encode(AppConfig.get(key).toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e(RetrofitClient.class.getName(), "addHeader: UTF-8编码失败。", e);
            }
        }
    }

    /**
     * 构建请求头
     */
    private static Headers buildHeaders(boolean withAuth, String cacheControl) {
        // Authorization is added only when withAuth is true. Cache-Control is copied as given. The
        // remaining keys follow in a fixed order, each only if AppConfig has it.
        Headers.Builder builder = new Headers.Builder();
        if (withAuth) {
            addHeader(builder, "Authorization");
        }
        if (cacheControl != null) {
            builder.add("Cache-Control", cacheControl);
        }
        addHeader(builder, "imei");
        addHeader(builder, "appversion");
        addHeader(builder, "os");
        addHeader(builder, "osversion");
        addHeader(builder, "company");
        addHeader(builder, "device");
        addHeader(builder, "CHANNEL");
        addHeader(builder, "api-version");
        addHeader(builder, "PROVINCE");
        addHeader(builder, "CITY");
        addHeader(builder, "DISTRICT");
        addHeader(builder, "ADDR");
        addHeader(builder, "LNG");
        addHeader(builder, "LAT");
        return builder.build();
    }

    private static Retrofit createRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            @NonNull
            public Response intercept(@NonNull Chain chain) throws IOException {
                Request request = chain.request();
                // The presence of NoAuth is checked here, before headers() below replaces the
                // header set, which also drops NoAuth itself.
                boolean withAuth = request.header("NoAuth") == null;

                String validcode = "";
                RequestBody body = request.body();
                // Only a body with a known positive length is read into validcode. An empty body,
                // or one whose length is unknown (-1), is hashed as an empty string.
                if (body != null && body.contentLength() > 0) {
                    Buffer bufferedSink = new Buffer();
                    body.writeTo(bufferedSink);
                    validcode = bufferedSink.buffer().readUtf8();
                }
                try {
                    // ck is the MD5 of the body text joined by "|" to the current time in
                    // milliseconds, passed to RsaEncryptor.encrypt. Line breaks are removed
                    // because header values cannot contain them.
                    validcode = RsaEncryptor.encrypt(MD5.getMD5(validcode.getBytes()) + "|" + System.currentTimeMillis());
                    validcode = validcode.replaceAll("\n", "");
                } catch (Exception e) {
                    Log.e(TAG, "post: 数据加密错误");
                    // If hashing or encryption throws, the request still goes out, with an empty
                    // ck.
                    validcode = "";
                }

                // headers() replaces every header on the original request, so only the values from
                // buildHeaders and ck remain. removeHeader followed by header ensures ck is sent
                // once.
                return chain.proceed(request.newBuilder()
                        .headers(buildHeaders(withAuth, request.cacheControl().toString()))
                        .removeHeader("ck")
                        .header("ck", validcode)
                        .method(request.method(), request.body())
                        .build());
            }
        });

        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            @NonNull
            public Response intercept(@NonNull Chain chain) throws IOException {
                Request build = chain.request();
                // For example, getScreenAd's request policy carries max-age=86400, and that policy
                // becomes the response's Cache-Control header.
                String cacheControl = build.cacheControl().toString();
                okhttp3.Request requestValue = build;
                return chain.proceed(requestValue).newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", cacheControl)
                        .build();
            }
        }).cache(HttpCache.getCache());

        OkHttpClient client = builder.build();

        String baseUrl;
        // A BASE_URL in AppConfig overrides the fixed default. Retrofit requires the base URL to
        // end with "/".
        if (AppConfig.has("BASE_URL")) {
            baseUrl = AppConfig.get("BASE_URL").toString();
        } else {
            baseUrl = "https://app.example/";
        }

        // The RxJava2 adapter lets the interfaces return Observable, and Gson converts request and
        // response bodies.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }
}
