/*
 * A Robolectric test feeds the capture screen one synthetic camera frame holding a QR card drawn
 * by BitmapUtil. It checks that the screen then starts the profile activity for the id encoded in
 * the card. The test reads the screen's private camera field by reflection to learn the preview
 * size, and frame() builds an NV21 frame of that size. It then polls the main looper for up to
 * about two seconds until a started activity appears.
 */
package com.norvevex.haloha.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.utils.BitmapUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scanning a user's QR card opens that user's profile. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** The grey levels of a bitmap as the Y plane of an NV21 camera frame, on a white frame. */
    private static byte[] frame(Bitmap code, int width, int height) {
        // NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane,
        // so a 640x480 preview needs 640*480*3/2 = 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // Filling with 0xFF makes the whole luminance plane white, so only the drawn card gives
        // dark modules.
        java.util.Arrays.fill(data, (byte) 0xFF);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                int c = code.getPixel(x, y);
                // Grey is the plain mean of the three channels; a pure red logo pixel gives 255/3
                // = 85.
                int grey = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
                // The card is placed 120 pixels from the left and 40 from the top. For the
                // 300-pixel card the preview must be at least 420 wide and 340 tall for the card
                // to land whole in the luminance plane.
                data[(y + 40) * width + x + 120] = (byte) grey;
            }
        }
        return data;
    }

    @Test
    public void aScannedCardOpensItsUser() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.sv_capture_preview);
        // surfaceCreated is called directly with the preview's holder; after it, the private
        // camera field is expected to hold a camera.
        activity.surfaceCreated(preview.getHolder());
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        assertNotNull(camera);
        // The frame is built at the camera's own preview size.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // The card as QRInfoFragment draws it: the haloha id with a logo in the middle.
        Bitmap logo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        // The card encodes the id 40001 at 300 pixels, with the red logo over its centre.
        Bitmap card = BitmapUtil.createQRCodeWithLogo("40001", 300, logo);
        activity.onPreviewFrame(frame(card, size.width, size.height), camera);

        Intent started = null;
        // Polls up to 100 times with 20 ms sleeps, about two seconds, idling the main looper each
        // time so that work posted to it can start the next activity.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(PersonDetailActivity.class.getName(), started.getComponent().getClassName());
        // The started profile receives a UserInfo under nl.key.parcelable whose id is the one in
        // the card.
        assertEquals("40001", ((UserInfo) started.getParcelableExtra("nl.key.parcelable")).getHaloha_id());
    }
}
