// Stand-in for the IM SDK's AbortableFuture: an InvocationFuture whose call can be given up.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {

    boolean abort();
}
