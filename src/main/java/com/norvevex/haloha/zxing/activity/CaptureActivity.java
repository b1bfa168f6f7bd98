/*
 * Runs a scan loop tied to the preview surface and the activity lifecycle. The camera opens once
 * the surface exists and the activity is resumed, and closes on pause or when the surface goes
 * away. Each opened preview arms a one-shot callback; that frame is decoded on a background thread
 * and the result is posted back to the main thread, which either acts on the text or arms the
 * callback for the next frame. The first decoded text opens a profile and ends the activity.
 */
package com.norvevex.haloha.zxing.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.base.HLBaseActivity;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans a QR code with the back camera. The app's QR cards (QRInfoFragment) hold a haloha_id, so a
 * code read opens that user's profile and closes the scanner. Preview frames are decoded one at a
 * time off the main thread until a code is found. The caller has already been granted the camera
 * permission.
 */
public class CaptureActivity extends HLBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * One thread runs the decodes one after another, so they can share the single reader, which is
     * reset after each use.
     */
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Results come back to the main thread, where the camera field and the activity are used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Filled once in onActivityCreated with TRY_HARDER and passed to every decode.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; onResume uses it to tell whether
     * a preview can start yet.
     */
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * Set by the first decoded text so that a later result cannot open a second profile.
     */
    private boolean handled;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.activity_capture);
        showHomeUp(true);
        setTitle("");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sv_capture_preview);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a surface the preview has nowhere to draw, so opening waits for surfaceCreated.
        if (surfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Released on every pause; onResume opens it again while the surface is still alive.
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        closeCamera();
    }

    private void openCamera() {
        // Both onResume and surfaceCreated call this, so a camera already open is kept as is.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                // A device without a back camera.
                onCameraError();
                return;
            }
            // Rotates only the on-screen preview for portrait; the frame bytes keep the sensor's
            // orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Asks for a single frame; the next is requested only after this one fails to decode.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a camera that opened but failed in a later step, such as setPreviewDisplay.
            closeCamera();
            onCameraError();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clearing the callback first keeps frames from reaching onPreviewFrame for a camera
            // being released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void onCameraError() {
        showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice.camera"));
        finish();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // A frame from a camera that has since been closed or replaced no longer matches the field
        // and is dropped.
        if (data == null || cam != camera) {
            return;
        }
        // The preview size is read here on the main thread while the camera is open, and captured
        // for the background task.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Back on the main thread the camera may have been closed meanwhile, so
                        // the callback is re-armed only if one is open.
                        if (text != null) {
                            onDecoded(text);
                        } else if (camera != null) {
                            // Nothing readable in this frame: try the next one.
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * The text of a QR code found in an NV21 preview frame, or null.
     */
    private String decode(byte[] data, int width, int height) {
        try {
            // The whole frame is the crop area; the source reads only the luminance plane, which
            // NV21 stores first.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // Clears the reader's state so the next frame starts fresh.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        // Guards against a second result, or one that arrives after finish has been called.
        if (handled || isFinishing()) {
            return;
        }
        handled = true;
        UserInfo userInfo = new UserInfo();
        userInfo.setHaloha_id(text);
        // The scanned text is used directly as the haloha_id of the profile to open.
        PersonDetailActivity.Companion.actionStart(this, userInfo);
        finish();
    }

    @Override
    public void onActivityDestroyed() {
        // Interrupts a running decode and drops any queued frame tasks.
        decodeExecutor.shutdownNow();
        super.onActivityDestroyed();
    }
}
