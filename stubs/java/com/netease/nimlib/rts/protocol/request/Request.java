// Stand-in for the IM SDK's protocol request base: what every real-time session request carries besides its own
// fields (the caller's transaction, and whether the caller gave it up).
package com.netease.nimlib.rts.protocol.request;

public abstract class Request {

    private Object transaction;
    private volatile boolean cancelled;

    public void setTransaction(Object transaction) {
        this.transaction = transaction;
    }

    public Object getTransaction() {
        return transaction;
    }

    public boolean cancel() {
        boolean wasPending = !cancelled;
        cancelled = true;
        return wasPending;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
