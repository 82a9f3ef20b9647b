/* Stand-in for the NetEase IM SDK's Observer: the callback that the SDK's observe* registrations call on the main thread. */
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
