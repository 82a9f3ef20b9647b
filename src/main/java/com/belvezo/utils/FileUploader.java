/*
 * Helpers for storing an image on external storage and for posting one file to the server as
 * multipart/form-data. saveBitmap writes the bitmap as a JPEG. When the bitmap's in-memory size is
 * over 1 MiB, it reads that file back through decodeSampledBitmap at a power-of-two sample size
 * and overwrites the file with the smaller image. upload builds the URL from a base plus the
 * action path, streams a single file part, and returns the response body on HTTP 200. It returns
 * an empty string in every other case. closeQuietly does the shared stream cleanup in the finally
 * blocks.
 */
package com.belvezo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.netease.nim.uikit.common.util.string.MD5;
import com.belvezo.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class FileUploader {
    private static String tag = "FileUploader";

    /**
     * Accepts null and prints IOExceptions instead of throwing them, so finally blocks can call it
     * on streams that were never opened or were already closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Memory footprint in bytes, for example 4,000,000 for a 1000x1000 ARGB_8888 bitmap. On API
     * 19+ it uses the allocation size, which can exceed the pixel bytes for a reused bitmap. On
     * API 12+ it uses the byte count, and below that rowBytes times height.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        //API 19
        if (Build.VERSION.SDK_INT >= 19) {
            return bitmap.getAllocationByteCount();
        }
        //API 12
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }

        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes the pixels
     * with a sample size that brings both sides to 1000 pixels or fewer.
     */
    public static Bitmap decodeSampledBitmap(String srcPath) throws IOException {
        int i=0;
        BitmapFactory.Options options;
        BufferedInputStream in = null;

        in = new BufferedInputStream(new FileInputStream(new File(srcPath)));// 从文件中读取流

        options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. It consumes
        // the stream, which is why a second stream is opened further down.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(in, null, options);// 获取该图片的宽和高
        in.close();

        // Finds the smallest shift at which neither side exceeds 1000. For 4000x3000, i=1 leaves
        // 2000, which is still too large, and i=2 gives 1000x750, so i stops at 2.
        while ((options.outWidth >> i > 1000)
                || (options.outHeight >> i > 1000)) {
            i++;
        }

        in = new BufferedInputStream(new FileInputStream(new File(srcPath)));
        // Turns the shift into a sample factor, so i=2 decodes at 1/4 of the size on each side.
        options.inSampleSize = (int) Math.pow(2.0D, i);
        options.inJustDecodeBounds = false;

        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
    }

    //保存图片到某路径中 / 的形式
    public static Uri saveBitmap(Bitmap bitmap, String fileName, String pictureName) {

        // The folder is created under the external storage root. The result of mkdirs is not
        // checked, so a failure shows up later as FileNotFoundException and the method returns
        // null.
        File filePath = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        // The name always ends in .jpg, and an existing file with the same name is overwritten.
        String imgPath = filePath.getAbsolutePath() + "/" + pictureName + ".jpg";

        File tem = new File(imgPath);

        System.out.print("tem " + filePath.getAbsolutePath() + "/" + pictureName + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tem);
            // JPEG at quality 80. This first write is needed even for large bitmaps, because the
            // downsampling path decodes from the file on disk rather than from the bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();

            // The threshold compares in-memory size, not file size. A 1000x1000 ARGB_8888 bitmap
            // is 4,000,000 bytes, which is above 1,048,576, so it takes this branch.
            if (getBitmapSize(bitmap) > 1024 * 1024) {
                // Only the local parameter is reassigned. The caller's bitmap is left as it was,
                // and the sampled copy replaces the file's contents.
                bitmap = decodeSampledBitmap(imgPath);
                // 文件打开流
                fos = new FileOutputStream(tem);
                // 写入sd卡中
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();
               return Uri.fromFile(tem);
            }else{
                return Uri.fromFile(tem);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
        // Reached only after a FileNotFoundException or IOException while writing or re-decoding,
        // so callers must handle a null Uri.
        return null;
    }
    /**
     * 上传文件
     *
     * @param actionUrl  上传路径
     * @param uploadFile 要上传文件的路径
     * @param fileKey 文件上传对应的key
     * @param header Authorization请求头
     */

    public static String upload(String actionUrl, final String uploadFile, final String fileKey, String header) {
        // A random UUID is used as the part boundary, which makes it unlikely to occur inside the
        // file bytes.
        String boundary = UUID.randomUUID().toString();
        String prefix = "--";
        String end = "\r\n";
        String contentType = "multipart/form-data";
        // Fallback base, replaced by AppConfig's BASE_URL when that key exists. actionUrl is
        // appended without any separator.
        String BASE_URL = "http://app.example/";
        if (AppConfig.contains("BASE_URL")) {
            BASE_URL = AppConfig.get("BASE_URL").toString();
        }
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        DataInputStream fs = null;
        try {
            String CHARSET  = "UTF-8";
            URL uri = new URL(BASE_URL+actionUrl);
            conn = (HttpURLConnection) uri.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Content-Type", contentType + "; boundary="+ boundary);
            conn.setRequestProperty("Authorization", header);

            try {
                // The ck header is RsaEncryptor's output for the MD5 of an empty byte array joined
                // to the current epoch millis with '|'. Line breaks are removed so it fits in one
                // header value. If encryption fails, only a log line is written and the request is
                // sent without ck.
                conn.setRequestProperty("ck", RsaEncryptor.encrypt(MD5.getMD5("".getBytes()) + "|" + System.currentTimeMillis()).replaceAll("\n", ""));
            } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
                Log.e(tag, "uploadFile: 加密失败");
            }

            /**
             * 请求体
             */
            //上报文本
            outStream = new DataOutputStream(conn.getOutputStream());
            File file = new File(uploadFile);
            StringBuilder sb = new StringBuilder();
            sb.append(prefix);
            sb.append(boundary);
            sb.append(end);
            // The part header names the form field fileKey and sends only the file's base name,
            // not its directory, as the filename.
            sb.append("Content-Disposition: form-data;" +"name=\""+fileKey + "\";filename=\""+file.getName()+"\""+ end);

            sb.append("Content-Type:application/octet-stream"+end+end);
            outStream.write(sb.toString().getBytes());
            //上报文件
            fs = new DataInputStream(new FileInputStream(file));
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            // Copies the file into the request body in 1 KiB chunks until read returns -1.
            while ((bytes = fs.read(bufferOut)) != -1) {
                outStream.write(bufferOut, 0, bytes);
            }
            outStream.write(end.getBytes());
            fs.close();
            //请求结束标志
            byte[] end_data = (end+prefix + boundary + prefix + end).getBytes();
            outStream.write(end_data);
            outStream.flush();
            outStream.close();
            //得到响应码
            StringBuffer sb1 = new StringBuffer();
            // The body is read only for status 200. Lines are joined without separators, so
            // newlines in the response are lost. Any other status returns an empty string.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStreamReader is = new InputStreamReader(
                        conn.getInputStream(),"utf-8");
                BufferedReader br = new BufferedReader(is);
                String readLine;
                while ((readLine = br.readLine()) != null) {
                    sb1.append(readLine);
                }
                is.close();
            }
            conn.disconnect();
            return sb1.toString();
        } catch (MalformedURLException e) {
            System.out.print("MalformedURL:"+e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            System.out.print("ioerror:"+e.toString());
            e.printStackTrace();
        } finally {
            closeQuietly(fs);
            closeQuietly(outStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached after a MalformedURLException or IOException, which makes it indistinguishable
        // from a non-200 reply.
        return "";
    }
}
