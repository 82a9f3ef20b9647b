// Stand-in for cn.yhq's dialog builder (cn.yhq.dialog.core.DialogBuilder): messageDialog(context).setMessage(text)
// .show() shows an alert with the message and an OK button that closes it.
package cn.yhq.dialog.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class DialogBuilder {
    private final Context context;
    private String message;

    private DialogBuilder(Context context) {
        this.context = context;
    }

    public static DialogBuilder messageDialog(Context context) {
        return new DialogBuilder(context);
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public Dialog show() {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
