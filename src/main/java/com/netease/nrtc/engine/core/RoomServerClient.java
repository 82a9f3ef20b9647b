/*
 * Sends a room command to the room server over HTTP and reports the outcome through an
 * IRtcRoomServerHandler. The request goes to the configured base URL with the channel id appended,
 * carries the token as a header, and sends a JSON body. Every outcome, whether success, server
 * error, HTTP error or unparsable reply, is turned into a status code and message for the
 * callback, which may be null.
 */
package com.netease.nrtc.engine.core;

import android.text.TextUtils;

import com.netease.nrtc.base.http.HttpRequest;
import com.netease.nrtc.engine.rawapi.IRtcRoomServerHandler;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomServerClient {

    private static String roomServerUrl = "https://roomserver.example/v1/sdk/command/rooms";

    public static void sendRoomCommand(long suid, long channelId, String token, long targetUid,
            IRtcRoomServerHandler callback) throws JSONException {
        // Example: channel 42 gives the base URL followed by /42. Locale.US keeps the number in
        // plain ASCII digits.
        String reqUrl = String.format(Locale.US, "%s/%d", roomServerUrl, channelId);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Token", token);
        JSONObject body = new JSONObject();
        body.put("suid", targetUid);
        body.put("cid", channelId);
        body.put("uid", suid);
        // The body always carries command 10001. targetUid goes in suid and the caller's suid goes
        // in uid.
        body.put("cmd", 10001);
        HttpRequest request = new HttpRequest(reqUrl, body.toString(), new HttpRequest.Callback() {
            @Override
            public void onError(int statusCode, String errorMsg) {
                if (callback != null) {
                    callback.onResult(statusCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(String response) {
                // A code of 200 in the response body means success. A missing code reads as -1 and
                // is passed through with errmsg. A body that isn't JSON is reported as 400 with
                // the raw response as the message.
                try {
                    JSONObject responseObject = new JSONObject(response);
                    int code = responseObject.optInt("code", -1);
                    if (callback != null) {
                        if (code == 200) {
                            callback.onResult(200, "success");
                        } else {
                            callback.onResult(code, responseObject.optString("errmsg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(400, response);
                    }
                }
            }

        });
        request.setHeaders(headers);
        request.setTimeoutMillis(3000);
        request.send();
    }

    public static void setRoomServerUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Only a non-empty value starting with "http" replaces the URL. Anything else leaves
            // the previous one in place.
            if (url.startsWith("http") || url.startsWith("https")) {
                RoomServerClient.roomServerUrl = url;
            }
        }
    }
}
