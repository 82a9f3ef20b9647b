package com.belvezo.net.service;

public class ServiceFactory {

    public static <T> T create2(Class<T> service) {
        return RetrofitClient.getRetrofit().create(service);
    }

}
