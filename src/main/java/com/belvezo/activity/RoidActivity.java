/*
 * Builds a feedback or complaint form where the user types text and attaches up to nine images.
 * Tapping an image slot records it as selectedSlot, opens a sheet offering gallery or camera, and
 * reveals the next slot. A permission check leads to the camera (request 1) or the gallery
 * (request 2000). The onActivityResult method shows the image in the chosen slot, saves a local
 * copy through FileUploader, and uploads that copy on a background thread. The server path of each
 * finished upload is recorded per slot in pictures. Submitting the form posts the text, the group
 * id and a copy of pictures to "/complaints/submit". Upload threads and the UI thread share
 * pictures and slotUrls, and every access to them is guarded by locking on pictures.
 */
package com.belvezo.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvezo.AppConfig;
import com.belvezo.BaseActivity;
import com.belvezo.R;
import com.belvezo.bean.UploadData;
import com.belvezo.bean.YijianData;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.FileUploader;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;
import com.belvezo.widget.TitleWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

public class RoidActivity extends BaseActivity{

    private TitleWidget titleWidget;

    private RelativeLayout backRow;

    private ImageView photoSlot1;
    private ImageView photoSlot2;
    private ImageView photoSlot3;
    private ImageView photoSlot4;
    private ImageView photoSlot5;
    private ImageView photoSlot6;
    private ImageView photoSlot7;
    private ImageView photoSlot8;
    private ImageView photoSlot9;

    private EditText suggestInput;

    private Button submitButton;

    /**
     * Set by a slot's click listener before the picker opens. It is read in onActivityResult to
     * show the image, and each upload thread keeps its own copy.
     */
    private ImageView selectedSlot;

    private  String picturePath;

    /**
     * Holds the server image paths that are sent as "pics" on submit. Read or change it only
     * inside synchronized (pictures).
     */
    private List<String> pictures = new ArrayList<>();

    /**
     * Maps each slot to the path currently uploaded for it, so that replacing a slot's image swaps
     * its entry in pictures instead of adding a second one.
     */
    private final Map<ImageView, String> slotUrls = new HashMap<>();

    /**
     * Passes the local file path from result handling to the upload. It is reset to "" before the
     * upload thread starts, so a later result that produces no file stops at the empty check.
     */
    private String uploadedUrl = "";

    private String draftUrl = "";

    /**
     * The folder name handed to FileUploader.saveBitmap for the local copies of picked or captured
     * images.
     */
    private String uploadDir  = "com.belvezo/image/suggest";

    private TextView subTitleText;
    private TextView inputTitleText;

    /**
     * The group id is sent as "groupid". The type only switches the labels for "complaint"; the
     * request always sends type 2.
     */
    private String groupId;
    private String type;


    private PromptDialog promptDialog;

    private static int sizeLimit = 2;

    private PopupWindow pickerPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_roid;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData()
    {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        type = intent.getStringExtra("type");

    }

    @Override
    protected void initView()
    {
        promptDialog=new PromptDialog(this);
        // Lets touches dismiss the dialog, rounds its corners by 3 and sets the loading duration
        // to 3000 ms.
        promptDialog.getDefaultBuilder().touchAble(true).round(3.0f).loadingDuration(3000L);

        titleWidget =  findViewById(R.id.tilte);

        backRow = findViewById(R.id.rl_left);
        backRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        // Slot 1 reveals no other slot when clicked. Slot 2 is made visible by choosing the
        // camera, or by any result that fills the selected slot.
        photoSlot1 = findViewById(R.id.img_1);
        photoSlot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSlot = (ImageView) view;
                showPickDialog();

        }
        });

        photoSlot2 = findViewById(R.id.img_2);
        photoSlot2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSlot = (ImageView) view;
                showPickDialog();
                // The next slot appears as soon as this one is clicked, before any image is
                // chosen, so it stays visible even if the picker is cancelled.
                photoSlot3.setVisibility(View.VISIBLE);
            }
        });

        photoSlot3 = findViewById(R.id.img_3);
        photoSlot3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSlot = (ImageView) view;
                showPickDialog();
                photoSlot4.setVisibility(View.VISIBLE);
            }
        });


        photoSlot4 = findViewById(R.id.img_4);
        photoSlot4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSlot = (ImageView) view;
                showPickDialog();
                photoSlot5.setVisibility(View.VISIBLE);
            }
        });

        photoSlot5 = findViewById(R.id.img_5);
        photoSlot5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSlot = (ImageView) view;
                showPickDialog();
                photoSlot6.setVisibility(View.VISIBLE);
            }
        });

        photoSlot6 = findViewById(R.id.img_6);
        photoSlot6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSlot = (ImageView) view;
                showPickDialog();
                photoSlot7.setVisibility(View.VISIBLE);
            }
        });

        photoSlot7 = findViewById(R.id.img_7);
        photoSlot7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSlot = (ImageView) view;
                showPickDialog();
                photoSlot8.setVisibility(View.VISIBLE);
            }
        });

        photoSlot8 = findViewById(R.id.img_8);
        photoSlot8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSlot = (ImageView) view;
                showPickDialog();
                photoSlot9.setVisibility(View.VISIBLE);
            }
        });

        photoSlot9 = findViewById(R.id.img_9);
        // Slot 9 is the last one, so its listener reveals nothing further.
        photoSlot9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSlot = (ImageView) view;
                showPickDialog();
            }
        });

        suggestInput = findViewById(R.id.suggestText);

        submitButton  =  findViewById(R.id.suggest_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSuggestion();
            }
        });

        subTitleText = findViewById(R.id.sub_title);
        inputTitleText = findViewById(R.id.input_title);

        // Without the "complaint" type, the labels and hint keep their layout values.
        if(type!= null && "complaint".equals(type))
        {
            subTitleText.setText("投诉原因");
            inputTitleText.setText("投诉内容");
            suggestInput.setHint("请输入您的详细投诉信息，我们将尽快处理。");
        }

    }

    @Override
    protected void loadData()
    {
        titleWidget.setTitle("");
        titleWidget.setBackVisible(true);
    }

    /**
     * Sends whatever uploads have finished by the moment of the call; an upload still running then
     * is not included in this submission.
     */
    public  void submitSuggestion()
    {
        String suggestion = suggestInput.getText().toString();

        // Empty text stops here with a toast, and nothing is sent.
        if(suggestion.length() == 0)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(activity,"请输入您的建议", Toast.LENGTH_SHORT).show();
                }
            });

            return;
        }

        Map<String,Object> params = new HashMap<>();
        params.put("groupid",groupId);
        params.put("content",suggestion);
        // Copying under the lock stops an upload thread from changing the list while the request
        // parameters are built.
        synchronized (pictures) {
            params.put("pics",new ArrayList<>(pictures));
        }
        params.put("type",2);

        // Fail only logs the error, and a non-zero status in Success does nothing, so in both
        // cases the form stays open with no message.
        ApiClient.getInstance().post("/complaints/submit",  params, true, new RequestCallback2() {
            @Override
            public void Fail(String error)
            {
                Logger.error(error);
            }
            @Override
            public void Success(String response) {

                Logger.info(response);
                Gson gson = new Gson();
                YijianData data = gson.fromJson(response,YijianData.class);

                YijianData.HeaderBean headerBean = data.getHeader();

                if(headerBean.getStatus() == 0)
                {
                    // Success may arrive off the UI thread, so the toast and finish are posted to
                    // it. The screen closes only on status 0.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(activity,headerBean.getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        });
    }

     /**
      * The cancel button has no listener. The gallery and camera buttons each start the permission
      * check for their source.
      */
     private void showPickDialog()
     {

         PromptButton cancel = new PromptButton("取消", null);
         cancel.setTextColor(Color.parseColor("#47DACA"));

         PromptButton select = new PromptButton("从相册选择", new PromptButtonListener() {
                         @Override
                         public void onClick(PromptButton button) {

                             checkGalleryPermission();
                 }
         });


         PromptButton camera = new PromptButton("拍照", new PromptButtonListener() {
             @Override
             public void onClick(PromptButton button) {

                 checkCameraPermission();
                 // Choosing the camera reveals slot 2 at once, whatever the permission outcome.
                 photoSlot2.setVisibility(View.VISIBLE);

             }
         });

         promptDialog.showAlertSheet("请选择", true, cancel,select, camera);


     }


    /**
     * Runtime permission checks apply only above API 22. Older devices go straight to the camera.
     * Request code 100 is matched in onRequestPermissionsResult.
     */
    private void checkCameraPermission()
    {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){

           ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
        }else{

            openCamera();
        }
    }

    /**
     * An ACTION_IMAGE_CAPTURE intent with no output Uri returns a small bitmap in the result
     * extras under "data", which is what request code 1 reads.
     */
    private void openCamera()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent,1);

        if (pickerPopup != null) {
            pickerPopup.dismiss();
        }

    }

    /**
     * Only READ_EXTERNAL_STORAGE decides whether to ask, but all three permissions are requested
     * under code 200.
     */
    private void checkGalleryPermission()
    {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},200);
        }else{
            openGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This re-checks the current permission state rather than reading grantResults. A denial
        // matches neither branch, so nothing opens.
        if (requestCode == 100 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (requestCode == 200 && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }
    }

    private void openGallery()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 2000 routes the chosen content Uri to the gallery branch of
        // onActivityResult.
        startActivityForResult(intent,2000);

        if (pickerPopup != null) {
            pickerPopup.dismiss();
        }
    }


    /**
     * resultCode is not checked. A cancelled pick usually comes back with null data, which ends
     * the matching branch early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Random random = new Random();

        if(requestCode == 1)
        {


            if (data == null) return;

            Bundle extras = data.getExtras();
            if (extras != null) {
                // get bitmap
                Bitmap bm = extras.getParcelable("data");

                if(selectedSlot != null)
                {
                    selectedSlot.setImageBitmap(bm);
                    photoSlot2.setVisibility(View.VISIBLE);
                }

                // The thumbnail is saved under a random UUID name in uploadDir. The returned Uri
                // string becomes the upload source.
                uploadedUrl = FileUploader.saveBitmap(bm,uploadDir, UUID.randomUUID().toString()).toString();
            }

        }else if(requestCode == 2000)
        {

            if (data == null) return;

            Uri uri = data.getData();
            // A null result from compressAndSave leaves uploadedUrl empty, so the empty check
            // below skips the upload.
            Uri savedUri = compressAndSave(uri);
            uploadedUrl = savedUri == null ? "" : savedUri.toString();
            picturePath = uri.getPath();

            ContentResolver cr = this.getContentResolver();
            try {
                // The stream is opened a second time to decode the image for display. Saving the
                // copy above used its own stream.
                InputStream in = cr.openInputStream(uri);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) in.close();
                }

                if(selectedSlot != null )
                {
                    selectedSlot.setImageBitmap(bitmap);
                    photoSlot2.setVisibility(View.VISIBLE);
                }
            } catch (IOException e) {


            }
        }

        // Any request code other than 1 or 2000, or a branch that saved nothing, ends here with no
        // upload.
        if(uploadedUrl.equals(""))
        {
            return;
        }

        // strip the "file://" scheme
        if(uploadedUrl.contains("file:"))
        {
            uploadedUrl = uploadedUrl.substring(7);
        }

        // The path and slot are copied into finals before the thread starts, so a later pick or
        // slot tap cannot change what this upload uses.
        final String filePath = uploadedUrl;
        final ImageView slot = selectedSlot;
        uploadedUrl = "";

        Thread uploadThread= new Thread(new Runnable() {
            @Override
            public void run() {

                // The token is read from AppConfig on the upload thread at upload time and passed
                // to the upload call.
                String currentToken = AppConfig.get("Authorization").toString();
                String result = uploadFile("user",filePath,currentToken);

                // 如果 Result 为空 则上传失败必须重新选择文件上次
                if(result.equals("")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,"图片上传失败，请重新选择", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                Gson gson = new Gson();
                UploadData uploadData  = gson.fromJson(result, UploadData.class);

                // On status 0, the data field is the server-side file name. A non-zero status
                // records nothing and shows no message.
                if (uploadData.getHeader().getStatus() == 0) {

                    String imageUrl = String.valueOf(uploadData.getData());

                    // Replacing "fname" yields "/upload/get?fodler=user&fileName=" followed by the
                    // name. For example, "abc.jpg" gives
                    // "/upload/get?fodler=user&fileName=abc.jpg".
                    imageUrl = "/upload/get?fodler=fname&fileName=".replace("fname","user") + imageUrl;

                    synchronized (pictures) {
                        // Put returns the slot's earlier path, if any. For example, if slot 3 had
                        // A and now gets B, then A is removed and B is added, so pictures holds B
                        // once.
                        String replaced = slotUrls.put(slot, imageUrl);
                        if (replaced != null) pictures.remove(replaced);
                        pictures.add(imageUrl);
                    }

                }
            }
        });

        // 启动上传线程
        uploadThread.start();

    }
    /**
     * Decodes the image at the Uri and writes it out again through FileUploader.saveBitmap under a
     * new UUID name. It returns the saved file's Uri, or null if reading fails.
     */
    private Uri compressAndSave(Uri sourcePath)
    {
        ContentResolver cr = this.getContentResolver();
        Random random = new Random();

        try {
            InputStream in = cr.openInputStream(sourcePath);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return FileUploader.saveBitmap(bitmap,uploadDir,UUID.randomUUID().toString());
            } finally {
                if (in != null) in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The first argument is used as the folder query value ("user" from the caller), and the file
     * is sent in the "file" form field. An empty result is treated as failure by the caller.
     */
    private String uploadFile(String fileName,String filePath,String token)
    {

        // 调用文件上传办法
        String result = FileUploader.upload("/upload/post?fodler=" + fileName,filePath,"file",token);

        return result;

    }
}
