package com.belvezo.im.customView;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.belvezo.activity.WebViewActivity;

/**
 * A link of OpenWithWebViewTextView: opens its url in the app's WebViewActivity instead of the browser.
 */
public class ExtendUrlSpan extends URLSpan {

    public ExtendUrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", getURL());
        context.startActivity(intent);
    }
}
