/*
 * Creates an implementation of an API interface from the shared Retrofit instance, building that
 * instance on first use.
 */
package com.belvezo.net.service;

public class ServiceFactory {

    public static <T> T create(Class<T> service) {
        return RetrofitClient.getRetrofit().create(service);
    }

}
