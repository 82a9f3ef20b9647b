/*
 * Sends one HTTP or HTTPS request on a background thread and reports the outcome through a
 * callback. The caller passes URL, body and callback, may change the timeout and headers, then
 * calls send, which starts a new thread running execute. execute branches on the URL scheme,
 * configures the connection, writes the UTF-8 body and calls onSuccess with the whole response
 * text only for status 200. Any other status, a timeout or an I/O error goes to onError. Callbacks
 * run on the worker thread, not on the caller's thread.
 */
package com.netease.nrtc.base.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {

    private final String url;
    private final String body;
    private final Callback callback;
    private HashMap<String, String> headers;

    /**
     * Both methods are invoked on the worker thread started by send, and a request makes at most
     * one of these calls.
     */
    public interface Callback {
        void onSuccess(String res);

        void onError(int rescode, String errmsg);
    }

    /**
     * Defaults used by execute: 3000 ms for both the connect and read timeouts, POST, and JSON in
     * UTF-8. method and contentType are never reassigned in this class.
     */
    private int timeoutMillis = 3000;
    private String method = "POST";
    private String contentType = "application/json;charset=utf-8";

    public HttpRequest(String url, String body, Callback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    private static String readStream(InputStream in) {
        // The "\\A" delimiter matches only at the start of input, so the first token is the entire
        // stream, decoded with the platform default charset; an empty stream yields "".
        Scanner s = new Scanner(in).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * A malformed URL also ends in the IOException handler, because MalformedURLException is an
     * IOException.
     */
    private void execute() {
        try {
            URL myUrl = new URL(url);
            String protocol = myUrl.getProtocol();
            HttpsURLConnection httpsConnection;//use https
            HttpURLConnection httpConnection;//use http
            // java.net.URL lowercases the scheme. Any scheme other than http or https matches
            // neither branch, so execute returns without calling the callback.
            if (protocol.equals("https")) {
                httpsConnection = (HttpsURLConnection) myUrl.openConnection();
                // Reuses the process-wide context from SslContextProvider, so server trust is
                // decided by DelegatingTrustManager over the platform trust store.
                httpsConnection.setSSLSocketFactory(SslContextProvider.getSslContext().getSocketFactory());
                httpsConnection.setConnectTimeout(timeoutMillis);
                httpsConnection.setReadTimeout(timeoutMillis);
                httpsConnection.setDoInput(true);
                httpsConnection.setDoOutput(true);
                httpsConnection.setRequestMethod(method);
                httpsConnection.setUseCaches(false);
                httpsConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                httpsConnection.addRequestProperty("origin", "android");
                httpsConnection.setRequestProperty("Content-Type", contentType);
                // Custom headers go in after Content-Type through addRequestProperty, which adds
                // another value rather than replacing one, so a caller's Content-Type is sent
                // alongside the default.
                if(headers != null){
                    Set<Map.Entry<String,String>> entries = headers.entrySet();
                    for(Map.Entry<String,String> entry : entries){
                        httpsConnection.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // The HTTPS branch writes the body whenever it is non-null, whatever the method,
                // because doOutput is always enabled here.
                if (body != null) {
                    OutputStream os = httpsConnection.getOutputStream();
                    os.write(body.getBytes("utf-8"));
                    os.flush();
                    os.close();
                }
                int rescode = httpsConnection.getResponseCode();
                // Only 200 counts as success; 201, 204 and any unfollowed redirect are reported
                // through onError with their real status.
                if (rescode != HttpURLConnection.HTTP_OK) {
                    // getHeaderField(null) returns the status line, for example "HTTP/1.1 404 Not
                    // Found", which is appended to the message.
                    final String errmsg = "Non-200 response to " + method + " to URL: " + url + " : " + httpsConnection.getHeaderField(null);
                    callback.onError(rescode, errmsg);
                    httpsConnection.disconnect();
                    return;
                }
                // The stream is closed and the connection released before onSuccess, so the
                // callback receives only the string.
                InputStream inputStream = httpsConnection.getInputStream();
                String res = readStream(inputStream);
                inputStream.close();
                httpsConnection.disconnect();
                callback.onSuccess(res);

            } else if (protocol.equals("http")) {
                // The HTTP branch encodes the body up front; with a null body the byte array stays
                // empty.
                httpConnection = (HttpURLConnection) myUrl.openConnection();
                //set body，not support chunked mode
                byte[] input = new byte[0];
                String encoding_type = "UTF-8";
                if (body != null) {
                    input = body.getBytes(encoding_type);
                }
                httpConnection.setRequestMethod(method);
                httpConnection.setUseCaches(false);
                httpConnection.setDoInput(true);
                httpConnection.setConnectTimeout(timeoutMillis);
                httpConnection.setReadTimeout(timeoutMillis);
                httpConnection.addRequestProperty("origin", "android");
                // Add body data
                boolean hasBody = false;
                // Only POST enables output and fixed-length streaming. With a null body the length
                // is 0, so the request carries Content-Length 0, and for other methods the body is
                // never sent.
                if (method.equals("POST")) {
                    httpConnection.setDoOutput(true);
                    httpConnection.setFixedLengthStreamingMode(input.length);
                    hasBody = true;
                }
                httpConnection.setRequestProperty("Content-Type", contentType);
                if(headers != null){
                    Set<Map.Entry<String,String>> entries = headers.entrySet();
                    for(Map.Entry<String,String> entry : entries){
                        httpConnection.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // Send body
                if (hasBody && input.length > 0) {
                    // Writes only for a non-empty POST body; an empty POST is sent when
                    // getResponseCode connects.
                    OutputStream output = httpConnection.getOutputStream();
                    output.write(input);
                    output.close();
                }

                int rescode = httpConnection.getResponseCode();
                if (rescode != HttpURLConnection.HTTP_OK) {
                    final String errmsg = "Non-200 response to " + method + " to URL: " + url + " : " + httpConnection.getHeaderField(null);
                    callback.onError(rescode, errmsg);
                    httpConnection.disconnect();
                    return;
                }
                InputStream inputStream = httpConnection.getInputStream();
                String res = readStream(inputStream);
                inputStream.close();
                httpConnection.disconnect();
                callback.onSuccess(res);
            }
        } catch (SocketTimeoutException exception) {
            // SocketTimeoutException is caught before IOException because it is a subclass. Both
            // paths report 400, since no HTTP status was received.
            callback.onError(400, "HTTP " + method + " to " + url + " timeout");
        } catch (IOException exception) {
            callback.onError(400, "HTTP " + method + " to " + url + " error: " + exception.getMessage());
        }
    }

    /**
     * Returns at once and never joins the thread. Each call starts its own thread, so calling
     * twice sends the request twice.
     */
    public void send() {
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                execute();
            }
        };
        Thread thread = new Thread(runner);
        thread.start();
    }

    /**
     * The value applies to both the connect and read timeouts and must be set before send.
     */
    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * The map is held by reference, not copied, and is read on the worker thread while the
     * connection is being built.
     */
    public void setHeaders(HashMap<String, String> headers){
        this.headers = headers;
    }
}
