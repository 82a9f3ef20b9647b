package com.belvezo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the app's "HL_MESSAGE_RECEIVE" broadcasts (type "chat" with the recent sessions,
 * type "notification", or none). The main screen registers it; its unread badges are refreshed
 * through RecentSessionManager's own broadcast, so nothing is done here.
 */
public class MyReceiver extends BroadcastReceiver {

    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
