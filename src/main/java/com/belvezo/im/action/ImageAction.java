/*
 * Lets the user pick a gallery image or take a photo and sends it as an image message to the
 * current session. onClick arms the sending flag and opens PickImageActivity under request code 4.
 * Gallery results are sent at once. Camera results are scaled, thumbnailed and shown in
 * PreviewImageFromCameraActivity under code 6, and that screen's result is then sent.
 */
package com.belvezo.im.action;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.helper.SendImageHelper;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.media.picker.activity.PreviewImageFromCameraActivity;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.belvezo.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 使用UIKit图片选择器发送图片
 */
public class ImageAction extends BaseAction {

    /**
     * Forwarded to the picker as its multi-select flag; nothing in this class assigns it, so it
     * stays false.
     */
    private boolean multiSelect;
    private boolean crop;
    /**
     * Each click sets it true and the first send clears it; the gallery and camera paths share it.
     */
    private AtomicBoolean sending = new AtomicBoolean();

    public ImageAction() {
        super(R.drawable.im_action_pic, R.string.im_action_pic);
        this.crop = false;
    }

    /**
     * Each call builds a name from get32UUID plus .jpg and resolves it in temporary storage; the
     * path becomes the picker's output path.
     */
    private String createTempImagePath() {
        String fileName = StringUtil.get32UUID() + ".jpg";
        return StorageUtil.getWritePath(fileName, StorageType.TYPE_TEMP);
    }

    /**
     * The option object only gathers values that PickImageActivity.start receives positionally:
     * without crop the caller's multi-select choice is kept with zero crop size, with crop
     * selection is forced single and output is 720 by 720.
     */
    private void startPicker(int titleId, int requestCode, boolean multiSelect, String filepath) {
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.titleResId = titleId;
        option.multiSelect = multiSelect;
        option.multiSelectMaxCount = 9;
        option.crop = crop;
        option.cropOutputImageWidth = 720;
        option.cropOutputImageHeight = 720;
        option.outputPath = filepath;
        requestCameraPermission();
        if (!option.crop) {
            PickImageActivity.start(getActivity(), requestCode, 1, option.outputPath, option.multiSelect, 1, true, false, 0, 0);
        } else {
            PickImageActivity.start(getActivity(), requestCode, 1, option.outputPath, false, 1, false, true, option.cropOutputImageWidth, option.cropOutputImageHeight);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            if (data == null) {
                Toast.makeText(getActivity(), R.string.picker_image_error, Toast.LENGTH_LONG).show();
                return;
            }
            // from_local defaults to false here, so a result without the extra is treated as a
            // camera shot.
            if (data.getBooleanExtra("from_local", false)) {
                // 本地相册返回
                sendSelectedImage(data);
            } else {
                // 拍照返回, 走预览流程
                Intent intent = new Intent();
                if (!prepareCameraImage(intent, data)) {
                    return;
                }
                intent.setClass(getActivity(), PreviewImageFromCameraActivity.class);
                // The preview screen's result comes back as request code 6 and is sent from its
                // ImageFilePath extra.
                getActivity().startActivityForResult(intent, makeRequestCode(6));
            }
        } else if (requestCode == 6) {
            // 拍照预览后发送
            sendImageFile(new File(data.getStringExtra("ImageFilePath")));
        }
    }

    /**
     * Every callback from SendImageHelper goes through sendImageFile, so only the first one after
     * a click is sent.
     */
    private void sendSelectedImage(Intent data) {
        // 获取选中的图片列表
        SendImageHelper.sendImageAfterSelfImagePicker(getActivity(), data, new SendImageHelper.Callback() {
            @Override
            public void sendImage(File file, boolean isOrig) {
                sendImageFile(file);
            }
        });
    }

    /**
     * Fills intent with OrigImageFilePath and ImageFilePath for the preview screen; when the path
     * is empty or scaling yields null, it shows a toast and returns false.
     */
    private boolean prepareCameraImage(Intent intent, Intent data) {
        String imagePath = data.getStringExtra("file_path");
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(getActivity(), R.string.picker_image_error, Toast.LENGTH_LONG).show();
            return false;
        }
        File src = new File(imagePath);
        intent.putExtra("OrigImageFilePath", imagePath);
        File file = ImageUtil.getScaledImageFileWithMD5(src, "image/jpeg");

        // Here a missing from_local counts as true, the opposite of the default in
        // onActivityResult, so in that case the source file is kept.
        boolean fromLocal = data.getExtras().getBoolean("from_local", true);
        if (!fromLocal) {
            // 拍照返回时删除源文件
            AttachmentStore.delete(imagePath);
        }
        // 生成缩略图
        if (file != null) {
            ImageUtil.makeThumbnail(getActivity(), file);
            intent.putExtra("ImageFilePath", file.getAbsolutePath());
            return true;
        } else {
            Toast.makeText(getActivity(), R.string.picker_image_error, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    public void onClick() {
        sending.getAndSet(true);

        int requestCode = makeRequestCode(4);
        startPicker(getTitleId(), requestCode, multiSelect, createTempImagePath());
    }

    /**
     * Acts only above API level 22: when camera access is not granted, it asks for camera plus
     * both storage permissions with request code 100.
     */
    private void requestCameraPermission() {
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }
        }
    }

    // 每次点击只发送一次
    protected void sendImageFile(final File file) {
        // compareAndSet lets only one caller switch true to false, so any further send before the
        // next click is dropped.
        if (sending.compareAndSet(true, false)) {
            IMMessage msg = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
            sendMessage(msg);
        }
    }
}
