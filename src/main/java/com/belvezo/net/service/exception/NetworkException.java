/*
 * Connection failure; ErrorConsumer shows a fixed network-error toast for it.
 */
package com.belvezo.net.service.exception;

/**
 * 网络异常。
 */

public class NetworkException extends UnknownException {

    public NetworkException(int code, String message) {
        super(code, message);
    }
}
