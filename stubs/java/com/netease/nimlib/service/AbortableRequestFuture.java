// Stand-in for the IM SDK's future over a request in flight (com.netease.nimlib.service.AbortableRequestFuture),
// written from RTSServiceImpl, which subclasses it anonymously with its own abort(). It is returned as the
// service's AbortableFuture of a session, so it implements the raw interface.
package com.netease.nimlib.service;

import com.netease.nimlib.sdk.AbortableFuture;

@SuppressWarnings("rawtypes")
public abstract class AbortableRequestFuture<T> implements AbortableFuture {

    protected final T request;

    public AbortableRequestFuture(T request) {
        this.request = request;
    }
}
