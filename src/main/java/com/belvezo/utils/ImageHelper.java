/*
 * Lets the user pick an image from the gallery or the camera, crop it with UCrop and upload it.
 * showPickDialog offers both sources. Each path first requests runtime permissions on API 23 and
 * above, then starts an activity for result. The hosting Activity receives the camera image under
 * request code 10000, the gallery image under 11000, and permission results under 10001 and 11001.
 * upload checks that the Uri can be opened, then sends the file on a new thread and reports
 * through UploadCallback on that thread.
 */
package com.belvezo.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.google.gson.Gson;
import com.belvezo.AppConfig;
import com.belvezo.bean.HeaderBean;
import com.belvezo.bean.UploadData;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

public class ImageHelper {

	/**
	 * The dialog is static, so each showPickDialog call replaces the previous one and keeps its
	 * Activity referenced.
	 */
	private static PromptDialog promptDialog;

	public interface UploadCallback {
		void onSuccess(String fileName, String filePath);

		void onFail(String msg);
	}

	/**
	 * ctx must be an Activity. The returned Uri names a new cache file with a random suffix; it
	 * holds the crop only after UCrop finishes and returns its result to the Activity.
	 */
	public static Uri cropImage(Context ctx, Uri source, int asX, int asY, int wid, int height) {
		Random ran = new Random();
		Uri dest = Uri.fromFile(new File(ctx.getCacheDir() + "/qungougou_cut_" + ran.nextLong() + ".jpg"));

		UCrop
			.of(source, dest)
			.withAspectRatio(asX, asY)
			.withMaxResultSize(wid, height)
			.start((Activity) ctx);

		return dest;
	}

	public static void showPickDialog(final Context ctx) {
		promptDialog = new PromptDialog((Activity) ctx);
		PromptButton cancele = new PromptButton("取消", null);
		cancele.setTextColor(Color.parseColor("#47DACA"));

		promptDialog.showAlertSheet(
			"请选择", true, cancele,
			new PromptButton("从相册中选择", new PromptButtonListener() {
				@Override
				public void onClick(PromptButton promptButton) {
					openGalleryWithPermission(ctx);
				}
			}), new PromptButton("拍照", new PromptButtonListener() {
				@Override
				public void onClick(PromptButton promptButton) {
					openCameraWithPermission(ctx);
				}
			}));
	}

	private static void openCameraWithPermission(Context ctx) {
		// Runtime permissions exist from API 23; below that, the camera opens directly.
		if (Build.VERSION.SDK_INT > 22) {
			if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// The camera is not opened here after a grant; the permission result arrives in
				// the Activity under code 10001.
				ActivityCompat.requestPermissions(
					(Activity) ctx,
					new String[]{Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					10001);
			} else {
				openCamera(ctx);
			}
		} else {
			openCamera(ctx);
		}
	}

	private static void openCamera(Context ctx) {
		// The authority must match a FileProvider declared in the manifest. The photo goes to a
		// fixed cache file, so each shot overwrites the last one.
		Uri shot = FileProvider.getUriForFile(ctx, "com.belvezo.fileprovider", new File(ctx.getCacheDir() + "/qungougou_shot.jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, shot);
		((Activity) ctx).startActivityForResult(intent, 10000);
	}

	private static void openGalleryWithPermission(Context ctx) {
		if (Build.VERSION.SDK_INT > 22) {
			if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(
					(Activity) ctx,
					new String[]{Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					11001);
			} else {
				openGallery(ctx);
			}
		} else {
			openGallery(ctx);
		}
	}

	private static void openGallery(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		((Activity) ctx).startActivityForResult(intent, 11000);
	}

	public static void upload(final Context context, final Uri uri, final String folder, final String fileName, final String groupId, final UploadCallback callback) {

		try {
			// A missing or unreadable Uri throws FileNotFoundException here, which calls onFail on
			// the caller's thread before any worker starts.
			InputStream in = ((Activity) context).getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (IOException e) {
				Log.e("ImageHelper", "upload: ", e);
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					String token = AppConfig.get("Authorization").toString();
					// uri.getPath() is passed to FileUploader as the file path. An empty response
					// string counts as failure, reported with an empty message.
					String re = buildUploadUrl(folder, uri.getPath(), fileName, token, groupId);

					if (re.equals("")) {
						callback.onFail("");
						return;
					}

					UploadData resp = new Gson().fromJson(re, com.belvezo.bean.UploadData.class);

					HeaderBean header = resp.getHeader();
					if (header.getStatus() == 0) {
						// For a new upload the name comes from the response data; when replacing a
						// file, the caller's name is kept.
						String fName = (fileName == null) ? resp.getData().toString() : fileName;
						Random random = new Random();
						String appUrl = AppConfig.has("BASE_URL") ?
							AppConfig.get("BASE_URL").toString()
							: "http://app.example/";
						// replace binds to the literal before concatenation. With folder "avatar"
						// and name "a.jpg", this yields BASE_URL +
						// "/upload/get?fodler=avatar&fileName=a.jpg&t=" + a random long, so each
						// returned URL has a distinct query.
						String filePath = appUrl + "/upload/get?fodler=fname&fileName="
							.replace("fname", folder)
							+ fName
							+ "&t=" + random.nextLong();
						callback.onSuccess(fName, filePath);
					} else {
						callback.onFail(header.getMsg());
					}
				}
			}).start();
		} catch (FileNotFoundException e) {
			Log.e("ImageHelper", "upload: ", e);
			callback.onFail(e.getMessage());
		}
	}

	private static String buildUploadUrl(String folder, String filePath, String fileName, String token, String groupId) {
		// No fileName means a new upload via /upload/post. Otherwise /upload/put replaces the
		// named file, and groupId is appended only in that case and only when it is non-null.
		String pt = (fileName == null) ? ("/upload/post?fodler=" + folder) : ("/upload/put?fodler=" + folder + "&fileName=" + fileName);

		if (fileName != null && groupId != null) {
			pt += "&groupId=" + groupId;
		}

		return FileUploader.upload(pt, filePath, "file", token);
	}

}
