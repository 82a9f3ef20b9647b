// Stand-in for the IM SDK's InvocationFuture: the result of a service call that is answered later. No member of
// it is called in this project.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
}
