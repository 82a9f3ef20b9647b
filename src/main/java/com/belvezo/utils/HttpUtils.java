package com.belvezo.utils;

/**
 * The request helper of the pay screen; it hands every request on to {@link ApiClient}.
 */
public class HttpUtils {

    private static final HttpUtils instance = new HttpUtils();

    public static HttpUtils getInstance() {
        return instance;
    }

    /** The same as {@link ApiClient#post}: a JSON body, with the user's token when addHeader is set. */
    public void post(String url, Object params, boolean addHeader, HttpCallback callback) {
        ApiClient.getInstance().post(url, params, addHeader, callback);
    }
}
