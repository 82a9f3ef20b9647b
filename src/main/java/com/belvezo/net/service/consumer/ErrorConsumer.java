/*
 * Error handler for subscriptions. It logs every throwable and shows a long toast only for the
 * exception kinds that warrant telling the user.
 */
package com.belvezo.net.service.consumer;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import com.belvezo.net.service.exception.FailureException;
import com.belvezo.net.service.exception.NetworkException;
import com.belvezo.net.service.exception.UnauthorizedException;
import com.belvezo.net.service.exception.WarningException;

public class ErrorConsumer implements Consumer<Throwable> {

    /**
     * The toasts are shown with this context.
     */
    protected Context context;

    public ErrorConsumer(Context context) {
        this.context = context;
    }

    @Override
    public void accept(Throwable t) throws Exception {
        Log.e("ERROR", "accept: ", t);
        // TODO: 处理
        boolean unauthorized = t instanceof UnauthorizedException;
        // NetworkException, produced by ApiException.fromThrowable for connection failures, gets a
        // fixed message instead of the raw exception text.
        if (t instanceof NetworkException) {
            // 网络错误啦。
            Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
        }
        // The server's message is shown. DataNotFoundException extends FailureException, so it
        // also shows its "Data Not Found" text. UnauthorizedException and the UnknownException
        // family are only logged.
        if (t instanceof WarningException || t instanceof FailureException) {
            // 足够错误，给用户一个提示。
            Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
