// Stand-in for the IM SDK's request dispatcher (com.netease.nimlib.dispatch.RequestDispatcher), its link to the
// IM server, which can't be had here. It takes each protocol request and keeps it, in the order sent, so that a
// caller can see what was sent.
package com.netease.nimlib.dispatch;

import com.netease.nimlib.rts.protocol.request.Request;

import java.util.ArrayList;
import java.util.List;

public final class RequestDispatcher {

    private static final RequestDispatcher INSTANCE = new RequestDispatcher();

    private final List<Request> sent = new ArrayList<>();

    private RequestDispatcher() {
    }

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void sendRequest(Request request) {
        sent.add(request);
    }

    /** The requests sent so far, oldest first. */
    public synchronized List<Request> getSentRequests() {
        return new ArrayList<>(sent);
    }

    public synchronized void clear() {
        sent.clear();
    }
}
