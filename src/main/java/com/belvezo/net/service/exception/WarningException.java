/*
 * Raised for server status 1; ErrorConsumer shows its message as a toast.
 */
package com.belvezo.net.service.exception;

/**
 * 足够错误。
 */

public class WarningException extends ApiException {

    public WarningException(int code, String message) {
        super(code, message);
    }
}
