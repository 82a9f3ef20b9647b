/*
 * Lazily builds one TLS SSLContext whose only trust manager is a DelegatingTrustManager over the
 * platform trust store, and hands that same instance to every later caller. If creation fails, the
 * error is printed and the field stays null, so the next call tries again.
 */
package com.netease.nrtc.base.http;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SslContextProvider {

    private static SSLContext sslContext = null;

    public static SSLContext getSslContext(){
        if(sslContext == null){
            sslContext = createSslContext();
        }
        return sslContext;
    }

    private static SSLContext createSslContext() {
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new DelegatingTrustManager(null)}, null);
            return context;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
