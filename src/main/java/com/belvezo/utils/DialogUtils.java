/*
 * Shows dialogs from any thread by posting to the main looper. show builds a one-button message
 * dialog, and showConfirmDialog builds a two-button one that calls back a DialogListener. The
 * other methods pass straight to show, taking either a title string or a resource id. Each posted
 * task checks the context first: a context that is not an activity gets a long toast of the
 * message, and a finishing activity gets nothing.
 */
package com.belvezo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Message and confirm dialogs. Callers reach it from network callbacks too, so the dialog is
 * always shown on the main thread. Without an activity to show a dialog in, the message is toasted.
 */
public class DialogUtils {

    /**
     * Callbacks for showConfirmDialog's two buttons. Neither runs when the dialog is closed
     * another way, such as by back, or when the toast fallback was used.
     */
    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    public static void show(final Context context, final String title, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An application context cannot host an AlertDialog, so only the message is
                // toasted and the title is dropped.
                if (!(context instanceof Activity)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    return;
                }
                // Adding a dialog window to a finishing activity can fail with a bad-token error,
                // so nothing at all is shown in this case.
                if (((Activity) context).isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                        .setPositiveButton("确定", null).show();
            }
        });
    }

    /**
     * getString runs on the caller's thread before the post, and it throws if the resource id is
     * unknown.
     */
    public static void show(Context context, int titleRes, String msg) {
        show(context, context.getString(titleRes), msg);
    }

    public static void showDialog(Context context, String title, String msg) {
        show(context, title, msg);
    }

    public static void showDialog(Context context, int titleRes, String msg) {
        show(context, titleRes, msg);
    }

    public static void showMessage(Context context, String title, String msg) {
        show(context, title, msg);
    }

    public static void showMessage(Context context, int titleRes, String msg) {
        show(context, titleRes, msg);
    }

    public static void showMessageDialog(Context context, String title, String msg) {
        show(context, title, msg);
    }

    public static void showTip(Context context, String title, String msg) {
        show(context, title, msg);
    }

    /**
     * In the toast and finishing cases the listener gets no callback at all; it must be non-null
     * once a button can be tapped.
     */
    public static void showConfirmDialog(final Context context, final String title, final String msg, final String confirm,
                                         final String cancel, final DialogListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(context instanceof Activity)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    return;
                }
                if (((Activity) context).isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                        .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onConfirm();
                            }
                        })
                        .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onCancel();
                            }
                        }).show();
            }
        });
    }

}
