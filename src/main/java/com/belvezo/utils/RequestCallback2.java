/*
 * Receives the response body from ApiClient on success, or an error message when the transport
 * fails.
 */
package com.belvezo.utils;

public interface RequestCallback2 {
	void Success(String res);
	void Fail(String error);

}
