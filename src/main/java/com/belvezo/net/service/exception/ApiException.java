/*
 * Base exception for API errors, carrying a numeric code and a message. fromThrowable sorts raw
 * transport and parsing failures into the subclasses below.
 */
package com.belvezo.net.service.exception;

import com.alibaba.fastjson.JSONException;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

public class ApiException extends Exception {

    private int code;
    /**
     * Holds the message separately because the super constructor gets none. getMessage is
     * overridden to return this field.
     */
    private String message;

    public ApiException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Checks run in order: parse errors map to DataParseException(1001), and connect, unknown-host
     * and timeout errors map to NetworkException(1002). Each keeps the original message, which may
     * be null.
     */
    public static ApiException fromThrowable(Throwable ex) {
        if (ex instanceof JsonParseException
                || ex instanceof JSONException
                || ex instanceof ParseException) {
            return new DataParseException(1001, ex.getMessage());
        } else if (ex instanceof ConnectException) {
            return new NetworkException(1002, ex.getMessage());
        } else if (ex instanceof UnknownHostException || ex instanceof SocketTimeoutException) {
            return new NetworkException(1002, ex.getMessage());
        } else {
            // Anything else, including an ApiException passed in, becomes UnknownException(1000)
            // with only the message kept.
            return new UnknownException(1000, ex.getMessage());
        }
    }

    @Override
    public String getMessage() {
        return message;
    }
}
