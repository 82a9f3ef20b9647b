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

    public interface Callback {
        void onSuccess(String res);

        void onError(int rescode, String errmsg);
    }

    private int timeoutMillis = 3000;
    private String method = "POST";
    private String contentType = "application/json;charset=utf-8";

    public HttpRequest(String url, String body, Callback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    private static String readStream(InputStream in) {
        Scanner s = new Scanner(in).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private void execute() {
        try {
            URL myUrl = new URL(url);
            String protocol = myUrl.getProtocol();
            HttpsURLConnection con;//use https
            HttpURLConnection con3;//use http
            if (protocol.equals("https")) {
                con = (HttpsURLConnection) myUrl.openConnection();
                con.setSSLSocketFactory(SslContextProvider.getSslContext().getSocketFactory());
                con.setConnectTimeout(timeoutMillis);
                con.setReadTimeout(timeoutMillis);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod(method);
                con.setUseCaches(false);
                con.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                con.addRequestProperty("origin", "android");
                con.setRequestProperty("Content-Type", contentType);
                if(headers != null){
                    Set<Map.Entry<String,String>> entries = headers.entrySet();
                    for(Map.Entry<String,String> entry : entries){
                        con.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                if (body != null) {
                    OutputStream os = con.getOutputStream();
                    os.write(body.getBytes("utf-8"));
                    os.flush();
                    os.close();
                }
                int rescode = con.getResponseCode();
                if (rescode != HttpURLConnection.HTTP_OK) {
                    final String errmsg = "Non-200 response to " + method + " to URL: " + url + " : " + con.getHeaderField(null);
                    callback.onError(rescode, errmsg);
                    con.disconnect();
                    return;
                }
                InputStream inputStream = con.getInputStream();
                String res = readStream(inputStream);
                inputStream.close();
                con.disconnect();
                callback.onSuccess(res);

            } else if (protocol.equals("http")) {
                con3 = (HttpURLConnection) myUrl.openConnection();
                //set body，not support chunked mode
                byte[] input = new byte[0];
                String encoding_type = "UTF-8";
                if (body != null) {
                    input = body.getBytes(encoding_type);
                }
                con3.setRequestMethod(method);
                con3.setUseCaches(false);
                con3.setDoInput(true);
                con3.setConnectTimeout(timeoutMillis);
                con3.setReadTimeout(timeoutMillis);
                con3.addRequestProperty("origin", "android");
                // Add body data
                boolean TAG = false;
                if (method.equals("POST")) {
                    con3.setDoOutput(true);
                    con3.setFixedLengthStreamingMode(input.length);
                    TAG = true;
                }
                con3.setRequestProperty("Content-Type", contentType);
                if(headers != null){
                    Set<Map.Entry<String,String>> entries = headers.entrySet();
                    for(Map.Entry<String,String> entry : entries){
                        con3.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // Send body
                if (TAG && input.length > 0) {
                    OutputStream output = con3.getOutputStream();
                    output.write(input);
                    output.close();
                }

                int rescode = con3.getResponseCode();
                if (rescode != HttpURLConnection.HTTP_OK) {
                    final String errmsg = "Non-200 response to " + method + " to URL: " + url + " : " + con3.getHeaderField(null);
                    callback.onError(rescode, errmsg);
                    con3.disconnect();
                    return;
                }
                InputStream inputStream = con3.getInputStream();
                String res = readStream(inputStream);
                inputStream.close();
                con3.disconnect();
                callback.onSuccess(res);
            }
        } catch (SocketTimeoutException exception) {
            callback.onError(400, "HTTP " + method + " to " + url + " timeout");
        } catch (IOException exception) {
            callback.onError(400, "HTTP " + method + " to " + url + " error: " + exception.getMessage());
        }
    }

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

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setHeaders(HashMap<String, String> headers){
        this.headers = headers;
    }
}
