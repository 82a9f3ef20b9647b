/*
 * Error consumer that discards every throwable without logging it.
 */
package com.belvezo.net.service.consumer;

import io.reactivex.functions.Consumer;

public class NoopErrorConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable t) throws Exception {
        // do nothing
    }
}
