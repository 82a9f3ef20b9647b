package com.belvezo.net.service.consumer;

import b.a.d.f;

public class NoopErrorConsumer implements f<Throwable> {

    @Override
    public void a(Throwable t) throws Exception {
        // do nothing
    }
}
