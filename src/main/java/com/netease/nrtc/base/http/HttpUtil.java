/*
 * Blocking POST helper that returns the status, body and Last-Modified value in an HttpResult. The
 * public post overloads fill in defaults and pass a null proxy to postWithProxy. postWithProxy has
 * openConnection create the connection, direct or through a SOCKS proxy with optional basic
 * credentials, and has prepareConnection set it up and write the optional, optionally
 * gzip-compressed body. It then reads the whole response. Any exception is printed and makes the
 * call return null, so callers must check for null.
 */
package com.netease.nrtc.base.http;

import android.util.Base64;

import com.netease.nrtc.base.ByteUtils;
import com.netease.nrtc.base.IoUtil;
import com.netease.nrtc.base.StringUtil2;
import com.netease.nrtc.sdk.NRtcNetworkProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

public class HttpUtil {

    /**
     * No headers, no body and a 3000 ms timeout.
     */
    public static HttpResult post(String url) {
        return post(url, null, null, 3000);
    }

    public static HttpResult post(String url, int timeout) {
        return post(url, null, null, timeout);
    }

    /**
     * millis is used for both the connect and read timeouts.
     */
    public static HttpResult post(String url, Map<String, String> headers, byte[] data, int millis) {
        return postWithProxy(url, headers, data, millis, null);
    }

    private static HttpResult postWithProxy(String url, Map<String, String> headers, byte[] data, int millis, NRtcNetworkProxy proxy) {
        // Stays null unless every step below succeeds.
        HttpResult result = null;
        HttpURLConnection connection = null;
        try {
            final URL target = new URL(url);
            connection = prepareConnection(target, "POST", headers, data, proxy, millis);
            // If no body was written, this call is what sends the request.
            int code = connection.getResponseCode();
            long lastModified = connection.getLastModified();
            // For status 400 and above, getInputStream throws, so those responses reach the catch
            // and the method returns null instead of an HttpResult carrying the code.
            String ret = readStream(connection.getInputStream());
            result = new HttpResult();
            result.code = code;
            result.body = ret;
            result.lastModified = lastModified;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Runs on success and on failure, releasing the connection in both cases.
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns "" for a null stream. Otherwise it copies 1024-byte chunks until read returns -1,
     * and toString decodes the bytes with the platform default charset.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = bufferedInputStream.read(buffer)) >= 0) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            return byteArrayOutputStream.toString();
        } finally {
            // Closing the buffered wrapper also closes the connection's input stream beneath it.
            IoUtil.close(bufferedInputStream);
        }
    }

    private static HttpURLConnection openConnection(URL url, NRtcNetworkProxy proxy) throws IOException {
        Proxy socksProxy = null;
        if (proxy != null) {
            // A non-null proxy turns into a SOCKS proxy at its host and port; a null proxy means a
            // direct connection.
            socksProxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxy.host, proxy.port));
        }
        HttpURLConnection connection = null;
        if (socksProxy == null) {
            connection = (HttpURLConnection) url.openConnection();
        } else {
            connection = (HttpURLConnection) url.openConnection(socksProxy);
        }
        // The Proxy-Authorization header is set only when both the user name and the password are
        // non-empty.
        if (proxy != null && StringUtil2.isNotEmpty(proxy.userName) && StringUtil2.isNotEmpty(proxy.userPassword)) {
            String data = proxy.userName + ":" + proxy.userPassword;
            // Example: user "a" and password "b" give "a:b", which encodes to "YTpi", so the
            // header is "Basic YTpi" plus whatever line ending Base64.DEFAULT adds.
            String header = "Basic " + Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
            connection.setRequestProperty("Proxy-Authorization", header);
        }
        // Copies the global follow-redirects setting onto this connection.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return connection;
    }

    /**
     * All request properties have to be set before getOutputStream is called, because opening the
     * output stream connects and later header changes throw IllegalStateException.
     */
    private static HttpURLConnection prepareConnection(URL url, String method, Map<String, String> headers, byte[] data, NRtcNetworkProxy proxy, int timeout) throws IOException {
        HttpURLConnection connection = openConnection(url, proxy);
        connection.setRequestMethod(method);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Has an effect only on HTTPS connections, and must run before the connection is opened.
        trustAllHosts(connection);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // When ByteUtils.isEmpty reports the data empty, no output stream is opened and the POST
        // goes out without a body once getResponseCode is called.
        if (ByteUtils.isEmpty(data)) {
            return connection;
        }
        connection.setDoOutput(true);
        OutputStream outputStream = connection.getOutputStream();
        if (headers != null) {
            boolean gzip = false;
            String contentEncoding = headers.get("Content-Encoding");
            // Compression applies only when the headers map returns exactly "gzip" for the key
            // "Content-Encoding" as written; the header itself is what tells the server.
            if ("gzip".equals(contentEncoding)) {
                gzip = true;
            }
            if (gzip) {
                outputStream = new GZIPOutputStream(new BufferedOutputStream(outputStream));
            }
        }
        outputStream.write(data);
        outputStream.flush();
        // The stream has to be closed, not just flushed, because a GZIPOutputStream writes its
        // trailer on close.
        IoUtil.close(outputStream);
        return connection;
    }

    private static void trustAllHosts(HttpURLConnection connection) {

        if (connection != null && connection instanceof HttpsURLConnection) {
            HttpsURLConnection con = (HttpsURLConnection) connection;
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                // Null key managers and a null SecureRandom select the defaults. A new context is
                // created for every connection, while HttpRequest reuses the one from
                // SslContextProvider.
                sc.init(null, new TrustManager[]{ new DelegatingTrustManager(null)}, null);
                con.setSSLSocketFactory(sc.getSocketFactory());
                con.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Looks up the platform default verifier each time a hostname is checked.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            } catch (Exception e) {
                // If setup fails, the connection keeps its default socket factory and hostname
                // verifier.
                e.printStackTrace();
            }
        }
    }

    /**
     * lastModified is 0 when the response has no Last-Modified header. toString omits it.
     */
    public static class HttpResult {
        public int code;
        public String body;
        public long lastModified;

        @Override
        public String toString() {
            return "code:" + code + ", res:" + body;
        }
    }
}
