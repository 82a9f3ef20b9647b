/*
 * Parse failure; as an UnknownException, ErrorConsumer only logs it.
 */
package com.belvezo.net.service.exception;

public class DataParseException extends UnknownException {

    public DataParseException(int code, String message) {
        super(code, message);
    }
}
