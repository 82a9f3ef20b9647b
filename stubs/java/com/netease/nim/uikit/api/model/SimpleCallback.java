/* Stand-in for the NetEase IM UI kit's SimpleCallback: the result of a kit query, on the main thread. */
package com.netease.nim.uikit.api.model;

public interface SimpleCallback<T> {
    void onResult(boolean success, T result, int code);
}
