/* Stand-in for the NetEase IM UI kit's ImageUtil: scaled copies and thumbnails of pictures in the kit's folders. */
package com.netease.nim.uikit.common.util.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    /** Longest side of a picture that is sent scaled. */
    private static final int MAX_SIDE = 1280;
    /** Longest side of a thumbnail. */
    private static final int THUMB_SIDE = 240;

    /** A copy no larger than MAX_SIDE, as JPEG, named by the MD5 of its bytes; null when the file is not a picture. */
    public static File getScaledImageFileWithMD5(File imageFile, String mimeType) {
        Bitmap bitmap = decodeSampled(imageFile.getPath(), MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        byte[] bytes = bos.toByteArray();
        File out = new File(StorageUtil.getWritePath(MD5.getMD5(bytes) + ".jpg", StorageType.TYPE_IMAGE));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            fos.write(bytes);
        } catch (IOException e) {
            return null;
        }
        return out;
    }

    /** Writes the picture's thumbnail beside the kit's other thumbnails. */
    public static Boolean makeThumbnail(Context context, File imageFile) {
        Bitmap bitmap = decodeSampled(imageFile.getPath(), THUMB_SIDE);
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream fos = new FileOutputStream(StorageUtil.getWritePath(imageFile.getName(), StorageType.TYPE_THUMB_IMAGE))) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (IOException e) {
            return false;
        }
    }

    /** The picture decoded at a power-of-two scale whose longest side is not above maxSide (null if undecodable). */
    public static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options d = new BitmapFactory.Options();
        d.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, d);
    }
}
