/*
 * Stand-in for the NetEase IM UI kit's picture picker. From the album (from = FROM_LOCAL) it asks Android for
 * pictures (ACTION_GET_CONTENT, image/*, several when multiSelect) and copies up to maxCount of them into the
 * kit's temporary folder (the first one to outPath); from the camera (FROM_CAMERA) it asks for a photo into
 * outPath (ACTION_IMAGE_CAPTURE). Its RESULT_OK result carries "from_local", "file_path" (the first picture),
 * "file_paths" (all) and "is_original" (false: the picture is sent scaled). Cropping is not offered.
 * It needs a manifest entry in the app.
 */
package com.netease.nim.uikit.common.media.picker.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PickImageActivity extends Activity {
    public static final int FROM_LOCAL = 1;
    public static final int FROM_CAMERA = 2;
    public static final String EXTRA_FROM_LOCAL = "from_local";
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_FILE_PATHS = "file_paths";
    public static final String EXTRA_IS_ORIGINAL = "is_original";
    private static final int REQUEST_PICK = 1;

    private int from;
    private String outPath;
    private int maxCount;

    /**
     * This stub ignores supportOriginal, crop, outX and outY and never puts them in the intent.
     * The kit's picker offers cropping and the original picture. Because of this, the result's
     * is_original is always false here.
     */
    public static void start(Activity activity, int requestCode, int from, String outPath, boolean multiSelect, int maxCount,
                             boolean supportOriginal, boolean crop, int outX, int outY) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("outPath", outPath);
        intent.putExtra("multiSelect", multiSelect);
        intent.putExtra("maxCount", maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        from = getIntent().getIntExtra("from", FROM_LOCAL);
        outPath = getIntent().getStringExtra("outPath");
        maxCount = Math.max(1, getIntent().getIntExtra("maxCount", 1));
        if (savedInstanceState != null) {
            return;
        }
        Intent ask;
        if (from == FROM_CAMERA) {
            ask = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ask.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        } else {
            ask = new Intent(Intent.ACTION_GET_CONTENT);
            ask.setType("image/*");
            ask.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra("multiSelect", false) && maxCount > 1);
        }
        startActivityForResult(ask, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        ArrayList<String> paths = new ArrayList<>();
        if (from == FROM_CAMERA) {
            paths.add(outPath);
        } else {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data == null ? null : data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris.subList(0, Math.min(uris.size(), maxCount))) {
                String path = paths.isEmpty() && outPath != null ? outPath
                        : StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
                if (copy(uri, path)) {
                    paths.add(path);
                }
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_OK, null);
            finish();
            return;
        }
        result.putExtra(EXTRA_FROM_LOCAL, from != FROM_CAMERA);
        result.putExtra(EXTRA_FILE_PATH, paths.get(0));
        result.putStringArrayListExtra(EXTRA_FILE_PATHS, paths);
        result.putExtra(EXTRA_IS_ORIGINAL, false);
        setResult(RESULT_OK, result);
        finish();
    }

    private boolean copy(Uri uri, String path) {
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(path)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
