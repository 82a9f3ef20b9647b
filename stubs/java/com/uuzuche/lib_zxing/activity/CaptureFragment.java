// Stand-in for lib_zxing's CaptureFragment (com.uuzuche.lib_zxing.activity): the QR scanner. It shows the layout
// set by CodeUtils.setFragmentArgs (or a plain ViewfinderView). Its camera is an image file: while the fragment is
// resumed, it takes a frame at once and then every 500 ms on the main thread, reading the file that the Java
// system property belvezo.camera.image names (no property or no file: an empty frame, and the scan goes on) and
// decoding it with zxing core. A picture in the frame ends the scan and goes to the AnalyzeCallback:
// onAnalyzeSuccess(the frame, the text) when zxing reads a code with text in it, else onAnalyzeFailed() (a picture
// with no readable code, or a file that is not a picture).
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uuzuche.lib_zxing.view.ViewfinderView;

import java.io.File;

public class CaptureFragment extends Fragment {
    public static final String CAMERA_IMAGE_PROPERTY = "belvezo.camera.image";
    private static final long FRAME_INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CodeUtils.AnalyzeCallback analyzeCallback;
    private boolean scanning;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!scanning) {
                return;
            }
            File file = frameFile();
            if (file == null) {
                handler.postDelayed(this, FRAME_INTERVAL_MS);
                return;
            }
            Bitmap picture = BitmapFactory.decodeFile(file.getPath());
            String text = picture == null ? null : CodeUtils.decode(picture);
            scanning = false;
            if (analyzeCallback == null) {
                return;
            }
            if (TextUtils.isEmpty(text)) {
                analyzeCallback.onAnalyzeFailed();
            } else {
                analyzeCallback.onAnalyzeSuccess(picture, text);
            }
        }
    };

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback callback) {
        this.analyzeCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.containsKey(CodeUtils.LAYOUT_ID)) {
            return inflater.inflate(args.getInt(CodeUtils.LAYOUT_ID), container, false);
        }
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(0xFF000000);
        root.addView(new ViewfinderView(inflater.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        scanning = true;
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    @Override
    public void onPause() {
        scanning = false;
        handler.removeCallbacks(frame);
        super.onPause();
    }

    private static File frameFile() {
        String path = System.getProperty(CAMERA_IMAGE_PROPERTY);
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        return new File(path);
    }
}
