package com.belvezo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast that may be asked for from any thread: it is shown on the main thread.
 */
public class CustomToast {

    public enum Duration {
        LENGTH_SHORT(Toast.LENGTH_SHORT), LENGTH_LONG(Toast.LENGTH_LONG);

        private final int value;

        Duration(int value) {
            this.value = value;
        }
    }

    public static void show(final Context context, final String text, final Duration duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration.value).show();
            }
        });
    }
}
