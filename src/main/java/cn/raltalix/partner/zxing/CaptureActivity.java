/*
 * The preview needs two independent events: an open camera, from onResume or the permission
 * result, and a created surface. Whichever arrives second starts the preview. onPause releases the
 * camera and the next onResume reopens it. The finished flag, set by the first decoded frame,
 * stops any further decoding or reopening.
 */
package cn.raltalix.partner.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import cn.raltalix.partner.R;

/**
 * 扫码页面：打开摄像头预览，逐帧用 ZXing 解码，扫到第一个码即返回。
 * 结果 Intent 带 "barcode"（码内容）和 "callback"（原样带回启动时的 callback）。
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";
    private static final int REQUEST_CAMERA = 1;

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * openCamera starts the preview only while this is true; otherwise surfaceCreated starts it
     * later.
     */
    private boolean surfaceReady = false;
    /**
     * Set once a code is decoded; after that, frames return early and openCamera no longer opens
     * the camera.
     */
    private boolean finished = false;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 没有摄像头权限先申请，授权后在 onRequestPermissionsResult 里打开
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onPause() {
        // Release comes before super so the camera is free while the page is paused.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was cancelled; either that or a denial leaves
        // the camera closed until the next onResume asks again.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    private void openCamera() {
        // Makes repeated calls from onResume and the permission result harmless.
        if (camera != null || finished) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back camera and throws when the camera
            // is busy; both cases end with no camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
            camera = null;
        }
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            startPreview();
        }
    }

    // 设置预览画面并开始预览
    private void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "set preview display failed", e);
        }
        camera.startPreview();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        // Covers the case where the camera opened before the surface existed; startPreview returns
        // early if the camera is still closed.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        if (camera != null) {
            // The camera stays open here; onPause releases it, and a new surfaceCreated restarts
            // the preview.
            camera.stopPreview();
        }
    }

    // 每一帧预览数据（NV21）都尝试解码
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (finished || data == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size == null) {
            return;
        }
        int width = size.width;
        int height = size.height;
        // NV21 starts with a full luminance plane of width * height bytes, so a 640x480 frame
        // needs at least 307200 bytes before decoding is tried.
        if (data.length < width * height) {
            return;
        }
        String text;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    data, width, height, 0, 0, width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            // Without hints the reader tries its default formats; a frame with no code throws a
            // ReaderException.
            Result result = reader.decode(bitmap);
            text = result.getText();
        } catch (ReaderException e) {
            // 这一帧没有码，继续扫
            return;
        } finally {
            reader.reset();
        }
        // Frames keep arriving until onPause releases the camera, so the flag is set before
        // finish() to deliver only one result.
        finished = true;
        Intent intent = new Intent();
        intent.putExtra("barcode", text);
        // Null when the launching intent had no callback extra.
        intent.putExtra("callback", getIntent().getStringExtra("callback"));
        setResult(RESULT_OK, intent);
        finish();
    }
}
