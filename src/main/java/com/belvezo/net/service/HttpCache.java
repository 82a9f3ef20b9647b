/*
 * Lazily creates one OkHttp disk cache in the app cache directory's "response" folder, shared by
 * every client built in RetrofitClient.
 */
package com.belvezo.net.service;

import com.belvezo.MyApp;

import java.io.File;

import okhttp3.Cache;

public class HttpCache {

    /**
     * This field is volatile so the double-checked lock below hands other threads a fully built
     * Cache.
     */
    private static volatile Cache cache;

    public static Cache getCache() {
        if (cache == null) {
            synchronized (HttpCache.class) {
                if (cache == null) {
                    // MyApp.context must already be set before the first call, because the cache
                    // directory comes from it.
                    File dir = new File(MyApp.context.getCacheDir(), "response");
                    // The size limit is 10 * 1024 * 1024 = 10,485,760 bytes.
                    cache = new Cache(dir, 10 * 1024 * 1024);
                }
            }
        }
        return cache;
    }

}
