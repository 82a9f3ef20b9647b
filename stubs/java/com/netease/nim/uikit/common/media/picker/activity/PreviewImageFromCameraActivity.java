/*
 * Stand-in for the NetEase IM UI kit's preview of a camera photo: shows the picture of extra "ImageFilePath" with
 * "发送" (RESULT_OK, the same extras back) and "取消" (RESULT_CANCELED, the scaled copy deleted). Made in code; it
 * needs a manifest entry in the app.
 */
package com.netease.nim.uikit.common.media.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.media.ImageUtil;

public class PreviewImageFromCameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("ImageFilePath");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(path == null ? null : ImageUtil.decodeSampled(path, 1280));
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("取消");
        Button send = new Button(this);
        send.setText("发送");
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(send, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        cancel.setOnClickListener(v -> {
            AttachmentStore.delete(path);
            setResult(RESULT_CANCELED);
            finish();
        });
        send.setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtras(getIntent());
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
