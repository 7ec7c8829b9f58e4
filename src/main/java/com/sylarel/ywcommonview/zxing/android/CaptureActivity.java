/*
 * Scans QR codes with android.hardware.Camera. onCreate builds a SurfaceView preview with a
 * darkened viewfinder overlay, a hint label and a close button, and registers for surface
 * callbacks. onResume checks for a camera and the CAMERA permission and opens the back camera; the
 * preview starts once both the camera is open and the surface exists, whichever happens second.
 * Each preview frame goes to a ZXing MultiFormatReader limited to QR codes, and the first
 * successful decode returns its text. A missing camera, a refused permission or a failed open or
 * preview closes the activity with a toast, and mDone, set before finishing, stops further opens
 * and decodes.
 */
package com.sylarel.ywcommonview.zxing.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * QR-code scanner: shows the camera preview, decodes its frames and, on the first QR code read,
 * finishes with RESULT_OK and the code's text in the extra "codedContent".
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Matched in onRequestPermissionsResult so results of other requests are ignored.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    /**
     * One reader serves every frame; its hints are set once in onCreate and it is reset after each
     * decode.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Non-null only while a camera is open; closeCamera clears it before releasing, and openCamera
     * and startPreview treat null as closed.
     */
    Camera mCamera;
    /**
     * Preview frame size, read when the camera opens; if it can't be read it stays 0 and
     * onPreviewFrame skips every frame.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Whether the surface exists right now, so openCamera starts the preview only when there is
     * somewhere to draw; otherwise surfaceCreated starts it.
     */
    private boolean mHasSurface;
    /**
     * Requests the permission at most once per instance, so the onResume after the permission
     * dialog does not show it again; the result callback then opens the camera or closes.
     */
    private boolean mPermissionRequested;
    /**
     * Set once a result is returned or the activity is closing; it blocks later openCamera calls
     * and drops frames still arriving.
     */
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Restricting formats to QR_CODE means other barcodes in view are not decoded.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the SurfaceView, so the mask is drawn over the preview.
        root.addView(new ViewfinderView(this), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView hintView = new TextView(this);
        hintView.setText("将二维码放入框内，即可自动扫描");
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        hintParams.bottomMargin = dp(96);
        root.addView(hintView, hintParams);

        ImageView backView = new ImageView(this);
        backView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        backView.setPadding(dp(12), dp(12), dp(12), dp(12));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(backView, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.TOP | Gravity.START));
        setContentView(root);

        mSurfaceHolder = surfaceView.getHolder();
        // surfaceCreated and surfaceDestroyed keep mHasSurface in step with this surface.
        mSurfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no camera there is nothing to scan, so the activity closes at once.
        if (Camera.getNumberOfCameras() == 0) {
            closeWithMessage("未检测到摄像头");
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Runs on every resume because onPause releases the camera; openCamera returns early
            // if a camera is already open or the activity is done.
            openCamera();
        } else if (!mPermissionRequested) {
            mPermissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty result array counts as refusal and closes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            closeWithMessage("没有相机权限，无法扫描");
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause and reopened by onResume.
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        // Guards against a second open from onResume plus the permission callback, and against
        // reopening after a result.
        if (mCamera != null || mDone) {
            return;
        }
        Camera camera;
        int cameraId = findBackCamera();
        try {
            // A RuntimeException from Camera.open is folded into the null case below.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            closeWithMessage("无法打开摄像头");
            return;
        }
        // Stored before configuring, so closeCamera can release it even if setup below fails.
        mCamera = camera;
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-picture focus is set only when listed; otherwise the parameters are left
            // as they are.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Rotates only the on-screen preview to match the display; frame bytes passed to
            // onPreviewFrame keep the sensor's layout.
            camera.setDisplayOrientation(displayOrientation(cameraId));
        } catch (RuntimeException ignored) {
            // keep the camera's own settings
        }
        Camera.Size size = null;
        try {
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException ignored) {
            // no size: the frames cannot be read
        }
        // When the size can't be read, the previous values stay (0 on first open).
        if (size != null) {
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
        }
        // Every preview frame is now delivered to onPreviewFrame.
        camera.setPreviewCallback(this);
        if (mHasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            // The display must be set before startPreview; both run only once the surface exists.
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            // An IOException from setPreviewDisplay or a RuntimeException from startPreview ends
            // the scan with a toast.
            closeWithMessage("无法打开摄像头");
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            Camera camera = mCamera;
            // Cleared first, so a second closeCamera does nothing and openCamera may open a new
            // camera afterwards.
            mCamera = null;
            // Removing the callback before stopping keeps frames from reaching onPreviewFrame from
            // a camera being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
    }

    private static int findBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first back-facing camera, or camera 0 when none faces back.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    private int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        // Converts the display rotation constant to degrees of screen rotation.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        // Front cameras are mirrored; e.g. sensor 270 with display 90 → (270 + 90) % 360 = 0 →
        // (360 - 0) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: sensor orientation minus screen rotation, kept in 0–359; e.g. sensor 90 at
        // rotation 0 → 90, at 90 → 0, at 270 → (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Drops frames after finishing, before the size is known, or shorter than the width ×
        // height luminance plane the decoder reads; e.g. 640×480 needs at least 307,200 bytes.
        if (mDone || data == null || mPreviewWidth <= 0 || mPreviewHeight <= 0
                || data.length < mPreviewWidth * mPreviewHeight) {
            return;
        }
        String text = decode(data, mPreviewWidth, mPreviewHeight);
        if (text != null) {
            returnResult(text);
        }
    }

    /** Reads a QR code from a camera frame (YUV, luminance plane first); null when none is found. */
    String decode(byte[] yuv, int width, int height) {
        // The crop rectangle is the whole frame from (0, 0), and the final false turns off
        // horizontal mirroring.
        return decode(new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false));
    }

    /** Reads a QR code from a picture; null when none is found. */
    String decode(Bitmap bitmap) {
        // Copies every ARGB pixel row by row (stride = width) into one int array; a 1000×1000
        // picture needs a 4 MB array.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    private String decode(LuminanceSource source) {
        try {
            // decodeWithState uses the hints already set in onCreate instead of passing them on
            // every call.
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset runs after success and failure alike, so no reader state carries over to the
            // next frame.
            mReader.reset();
        }
    }

    private void returnResult(String text) {
        // Set before closing so frames already queued are ignored and no second result is sent.
        mDone = true;
        closeCamera();
        setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
        finish();
    }

    private void closeWithMessage(String message) {
        // Marks done so a later onResume or permission callback cannot reopen the camera while
        // finishing.
        mDone = true;
        closeCamera();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mHasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Only the flag is cleared here; onPause is what releases the camera.
        mHasSurface = false;
    }

    private int dp(int value) {
        // e.g. 48 dp at density 3 → 144 + 0.5 → 144 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Darkens the preview around the square the code should be held in. */
    private static class ViewfinderView extends View {

        private final Paint mMaskPaint = new Paint();
        private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ViewfinderView(Context context) {
            super(context);
            // Black at alpha 0x60 (96 of 255, about 38%), so the preview stays visible under the
            // mask.
            mMaskPaint.setColor(0x60000000);
            mFramePaint.setColor(Color.GREEN);
            mFramePaint.setStyle(Paint.Style.STROKE);
            // A 3 dp stroke converted to pixels by the screen density.
            mFramePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            // The square's side is 70% of the shorter view side; e.g. 1080×1920 → side 756, left
            // 162, top 582.
            int side = Math.min(width, height) * 7 / 10;
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            // Four rectangles cover the top band, the strips left and right of the square, and the
            // bottom band, leaving the square clear before its green outline is stroked.
            canvas.drawRect(0, 0, width, top, mMaskPaint);
            canvas.drawRect(0, top, left, top + side, mMaskPaint);
            canvas.drawRect(left + side, top, width, top + side, mMaskPaint);
            canvas.drawRect(0, top + side, width, height, mMaskPaint);
            canvas.drawRect(left, top, left + side, top + side, mFramePaint);
        }
    }
}
