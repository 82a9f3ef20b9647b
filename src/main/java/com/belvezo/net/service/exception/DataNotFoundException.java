/*
 * Raised when a call succeeds but returns no data; because it is a FailureException, ErrorConsumer
 * shows its message.
 */
package com.belvezo.net.service.exception;

/**
 * 没有找到数据。
 */

public class DataNotFoundException extends FailureException {

    public DataNotFoundException(int code, String message) {
        super(code, message);
    }
}
