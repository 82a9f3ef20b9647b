/*
 * Parent of NetworkException and DataParseException; also used for unrecognised server status.
 */
package com.belvezo.net.service.exception;

/**
 * 未知错误。
 */

public class UnknownException extends ApiException {

    public UnknownException(int code, String message) {
        super(code, message);
    }
}
