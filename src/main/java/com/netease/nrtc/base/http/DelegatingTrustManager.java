/*
 * Wraps the platform's X509 trust manager so that TLS certificate checks go through it, with an
 * extra date check when a server sends exactly one certificate. The constructor builds the
 * delegate once from a TrustManagerFactory. Every check method then forwards to that delegate, and
 * getAcceptedIssuers returns its issuers unchanged.
 */
package com.netease.nrtc.base.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * trust manager,checks a lone certificate's dates first, then the platform trust.
 */
public class DelegatingTrustManager implements X509TrustManager {

    private X509TrustManager delegate = null;

    public DelegatingTrustManager(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException {
        // Passing a null KeyStore to init makes the factory load the platform's default trust
        // store, which is how HttpUtil and SslContextProvider build this class.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm ());
        trustManagerFactory.init(keyStore);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        if (trustManagers.length == 0) {
            throw new NoSuchAlgorithmException ("no trust manager found");
        }
        // Only the first trust manager is kept, and the cast throws ClassCastException if it is
        // not an X509TrustManager.
        this.delegate = (X509TrustManager) trustManagers[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        // Client chains get no extra check and go to the delegate unchanged.
        delegate.checkClientTrusted(x509Certificates, s);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {

        // check chain.
        if (chain == null || chain.length != 1) {
            // Null chains and chains of two or more certificates skip the date check and go
            // straight to the delegate.
            this.delegate.checkServerTrusted(chain, authType);
            return;
        }

        // check the cert date is in the validate date range, then let the platform check the rest.
        X509Certificate cert = chain[0];
        // Throws CertificateExpiredException or CertificateNotYetValidException before the
        // delegate is consulted, so a lone certificate outside its date range is rejected even if
        // the platform would trust its issuer.
        cert.checkValidity();
        this.delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
