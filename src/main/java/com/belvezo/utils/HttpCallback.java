package com.belvezo.utils;

/**
 * The callback of {@link HttpUtils}: the same calls as {@link RequestCallback2} (Success with the
 * reply's body, Fail with the error), made on the network thread.
 */
public interface HttpCallback extends RequestCallback2 {
}
