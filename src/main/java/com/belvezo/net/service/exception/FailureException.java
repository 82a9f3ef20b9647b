/*
 * Raised for server status -1; ErrorConsumer shows its message to the user.
 */
package com.belvezo.net.service.exception;

/**
 * 请求失败。
 */

public class FailureException extends ApiException {

    public FailureException(int code, String message) {
        super(code, message);
    }
}
