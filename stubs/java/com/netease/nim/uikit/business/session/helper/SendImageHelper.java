/*
 * Stand-in for the NetEase IM UI kit's SendImageHelper: takes the picker's result (PickImageActivity) and hands
 * each picked picture to the callback, scaled down unless the original was asked for (a picture that cannot be
 * scaled goes as it is).
 */
package com.netease.nim.uikit.business.session.helper;

import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.util.media.ImageUtil;

import java.io.File;
import java.util.ArrayList;

public class SendImageHelper {

    public interface Callback {
        void sendImage(File file, boolean isOrig);
    }

    public static void sendImageAfterSelfImagePicker(Context context, Intent data, Callback callback) {
        boolean isOrig = data.getBooleanExtra(PickImageActivity.EXTRA_IS_ORIGINAL, false);
        ArrayList<String> paths = data.getStringArrayListExtra(PickImageActivity.EXTRA_FILE_PATHS);
        if (paths == null) {
            paths = new ArrayList<>();
            String path = data.getStringExtra(PickImageActivity.EXTRA_FILE_PATH);
            if (path != null) {
                paths.add(path);
            }
        }
        for (String path : paths) {
            File file = new File(path);
            File send = isOrig ? null : ImageUtil.getScaledImageFileWithMD5(file, "image/jpeg");
            if (send == null) {
                send = file;
            }
            ImageUtil.makeThumbnail(context, send);
            callback.sendImage(send, isOrig);
        }
    }
}
