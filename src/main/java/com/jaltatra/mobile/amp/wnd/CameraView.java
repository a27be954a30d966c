/*
 * Shows a live camera preview in a SurfaceView and can save one preview frame as an image file.
 * The SurfaceHolder callbacks set the order: surfaceCreated opens the first camera facing the
 * requested way and sets the display orientation, surfaceChanged sizes the view, snaps the preview
 * to a supported size and starts the preview, and surfaceDestroyed stops and releases the camera.
 * capturePicture autofocuses and, on success, asks for one frame, which onPreviewFrame turns into
 * a JPEG, decodes and writes as a PNG. getScreenRotation is shared by orientation setup and
 * preview sizing and reads the camera chosen by iCameraId.
 */
package com.jaltatra.mobile.amp.wnd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.jaltatra.mobile.amp.runtime.ContainerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceHolder holder;
    /**
     * Null until surfaceCreated finds a matching camera, and null again after surfaceDestroyed;
     * the public entry points check it before use.
     */
    private Camera hCamera;
    private String TAG = "CameraView";
    /**
     * Index of the opened camera, read again by getScreenRotation; it stays 0 when no camera was
     * opened.
     */
    private int iCameraId;
    private Activity ctx;

    private boolean bShowFrontCamera = false;

    public CameraView(Context context, boolean bShowFrontCamera) {
        super(context);
        // The context must be an Activity, since getScreenRotation needs its WindowManager; any
        // other Context makes this cast throw.
        ctx = (Activity) context;
        this.bShowFrontCamera = bShowFrontCamera;
        holder = this.getHolder();
        // Without this registration the surface lifecycle calls never reach this view and no
        // camera is opened.
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opening only when none is held keeps a repeated create from opening a second camera.
        if (hCamera == null) {
            int number = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < number; i++) {
                Camera.getCameraInfo(i, info);
                // The first camera whose facing matches bShowFrontCamera is opened; if none
                // matches, hCamera stays null and the view shows no preview.
                if ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) && (!bShowFrontCamera)) {
                    iCameraId = i;
                    hCamera = Camera.open(i);
                    break;
                } else if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) && (bShowFrontCamera)) {
                    iCameraId = i;
                    hCamera = Camera.open(i);
                    break;
                }
            }
            if (hCamera == null) return;
            try {
                // The preview display has to be set before startPreview in surfaceChanged; an
                // IOException here is only logged.
                hCamera.setPreviewDisplay(holder);
                setCameraOrientation();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the display rotation and the camera's mounting angle into the value for
     * setDisplayOrientation. Back camera mounted at 90 with the display at ROTATION_90 gives (90 -
     * 90 + 360) % 360 = 0; front camera at 270 with ROTATION_0 gives 270, then (360 - 270) % 360 =
     * 90.
     */
    public int getScreenRotation() {
        WindowManager manager = ctx.getWindowManager();
        Display display = manager.getDefaultDisplay();

        int degrees = 0;
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break; // Natural orientation
            case Surface.ROTATION_90:
                degrees = 90;
                break; // Landscape left
            case Surface.ROTATION_180:
                degrees = 180;
                break;// Upside down
            case Surface.ROTATION_270:
                degrees = 270;
                break;// Landscape right
        }

        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(iCameraId, info);

        if ( info.facing ==Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the sum non-negative before the modulo, so 0 - 270 becomes 90
            // rather than -270.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (hCamera == null) return;
        int screenRotation = getScreenRotation();
        Camera.Parameters param = hCamera.getParameters();
        Camera.Size psize = param.getPictureSize();

        // A wider-than-tall surface keeps its height and takes its width from the picture's aspect
        // ratio.
        if (width > height) {
            ContainerView.LayoutParams layoutParams = (ContainerView.LayoutParams) getLayoutParams();
            if (layoutParams != null) {
                // Multiplying first keeps the aspect ratio, so 4000x3000 at height 300 gives 400.
                layoutParams.width = psize.width * height / psize.height;
                layoutParams.height = height;
            }
        } else {
            ContainerView.LayoutParams layoutParams = (ContainerView.LayoutParams) getLayoutParams();
            if (layoutParams != null) {
                // A portrait surface keeps its width and grows taller by the same ratio: 4000x3000
                // at width 300 gives height 400.
                layoutParams.width = width;
                layoutParams.height = psize.width * width / psize.height;
            }
        }

        // At 90 or 270 degrees the camera frame is turned relative to the surface, so the
        // requested width and height are swapped.
        if (screenRotation == 90 || screenRotation == 270) {
            param.setPreviewSize(height, width);
        } else {
            param.setPreviewSize(width, height);
        }
        // The camera takes only a preview size it lists: the listed one nearest the size set above.
        Camera.Size want = param.getPreviewSize(), best = null;
        // Distance is the sum of the width and height differences, and ties keep the size listed
        // first: wanting 1000x700, 960x720 (40 + 20) beats 1280x720 (280 + 20).
        for (Camera.Size size : param.getSupportedPreviewSizes()) {
            if (best == null || Math.abs(size.width - want.width) + Math.abs(size.height - want.height)
                    < Math.abs(best.width - want.width) + Math.abs(best.height - want.height))
                best = size;
        }
        param.setPreviewSize(best.width, best.height);
        hCamera.setParameters(param);

        // Started after setParameters, so the preview runs at the snapped size.
        hCamera.startPreview();
    }

    public void setCameraOrientation() {
        int screenRotation = getScreenRotation();
        // Relies on hCamera being set; its only caller here runs it after the null check in
        // surfaceCreated.
        hCamera.setDisplayOrientation(screenRotation);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (hCamera == null) return;
        // Stopping comes before release; clearing the field lets the next surfaceCreated open a
        // camera again.
        hCamera.stopPreview();
        hCamera.release();
        hCamera = null;
    }

    /**
     * Nothing is captured when focusing fails, and the call returns at once while the frame
     * arrives later.
     */
    public void capturePicture() {
        if (hCamera == null) return;

        final CameraView curView = this;
        hCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    // The one-shot callback hands only the next preview frame to onPreviewFrame
                    // and then stops.
                    hCamera.setOneShotPreviewCallback(curView);
                }
            }
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Log.i(TAG, "*****   onPreviewFrame");
        // The preview data is a raw frame in the preview format (NV21 unless set otherwise), which
        // BitmapFactory cannot read, so it is turned into a JPEG first.
        Camera.Parameters param = camera.getParameters();
        Camera.Size size = param.getPreviewSize();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 100 over the whole frame, so the JPEG step loses as little as it can.
        new YuvImage(data, param.getPreviewFormat(), size.width, size.height, null).compressToJpeg(new Rect(0, 0, size.width, size.height), 100, jpeg);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        // Each capture targets the same file name in a folder under external storage.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jaltatra/", "test.png");
        try {
            file.getParentFile().mkdirs();
            // createNewFile returns false when the file already exists, so later captures leave
            // the first saved file as it is.
            if (file.createNewFile()) {
                FileOutputStream out = new FileOutputStream(file);
                if (bitmap != null) {
                    // PNG is lossless, so the quality value of 80 has no effect on the written
                    // image.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                }
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
