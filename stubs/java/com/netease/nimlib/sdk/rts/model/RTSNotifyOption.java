// Stand-in for the IM SDK's notify option of a new real-time session. The project passes it on to the request
// unread, so it holds nothing.
package com.netease.nimlib.sdk.rts.model;

public class RTSNotifyOption {
}
