/*
 * Consumer that ignores every item, for subscriptions that need no result.
 */
package com.belvezo.net.service.consumer;

import io.reactivex.functions.Consumer;

public class NoopConsumer implements Consumer<Object> {

    @Override
    public void accept(Object o) throws Exception {
        // do nothing.
    }
}
