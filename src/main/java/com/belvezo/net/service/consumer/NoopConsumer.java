package com.belvezo.net.service.consumer;

import b.a.d.f;

public class NoopConsumer implements f<Object> {

    @Override
    public void a(Object o) throws Exception {
        // do nothing.
    }
}
