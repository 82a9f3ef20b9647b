/*
 * Raised for server status -10; ErrorConsumer logs it without showing anything.
 */
package com.belvezo.net.service.exception;

/**
 * 没有认证的异常。
 */

public class UnauthorizedException extends ApiException {


    public UnauthorizedException(int code, String message) {
        super(code, message);
    }
}
