/*
 * Stand-in for the NetEase IM UI kit's NimUIKitImpl. Online state is off (the app never turns it on), so no
 * content provider is set and the observable reports nothing.
 */
package com.netease.nim.uikit.impl;

import com.netease.nim.uikit.api.model.main.OnlineStateChangeObservable;
import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;

public class NimUIKitImpl {
    private static final OnlineStateChangeObservable onlineStateObservable = new OnlineStateChangeObservable();

    public static boolean enableOnlineState() {
        return false;
    }

    public static OnlineStateChangeObservable getOnlineStateChangeObservable() {
        return onlineStateObservable;
    }

    /** Null while online state is off. */
    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return null;
    }
}
