// Stand-in for the IM SDK's service base class (com.netease.nimlib.service.AbstractService), written from its
// subclass RTSServiceImpl: it hands out the transaction that each request carries to the dispatcher. The SDK's
// invocation layer sets it before a service call; nothing else is kept.
package com.netease.nimlib.service;

public abstract class AbstractService {

    private Object transaction;

    public void setTransaction(Object transaction) {
        this.transaction = transaction;
    }

    protected Object getTransaction() {
        return transaction;
    }
}
