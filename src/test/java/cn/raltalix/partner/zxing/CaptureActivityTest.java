/*
 * Feeds generated camera preview frames to CaptureActivity and checks that only a frame holding an
 * EAN-13 barcode finishes it, returning the barcode and the caller's callback extra, and that both
 * dashboard scan entries of MainActivity show the returned barcode. frame reads the activity's
 * private camera field, so start must have built the activity with the camera permission granted
 * first. The dashboard test hands capture results back by hand through receiveResult and reuses
 * one capture's result for both requests.
 */
package cn.raltalix.partner.zxing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import cn.raltalix.partner.MainActivity;
import cn.raltalix.partner.R;
import cn.raltalix.partner.TestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private static final String EAN = "6901236346815";

    private static void frame(CaptureActivity capture, boolean code) throws Exception {
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size s = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by a half-size chroma plane, so a 640x480
        // preview needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[s.width * s.height * 3 / 2];
        // Luma 255 makes the whole frame white.
        Arrays.fill(nv21, (byte) 255);
        // Chroma 128 is neutral, so the frame has no colour.
        Arrays.fill(nv21, s.width * s.height, nv21.length, (byte) 128);
        // The barcode is drawn at three quarters of the width and half the height, then centred by
        // x0 and y0.
        BitMatrix m = new MultiFormatWriter().encode(EAN, BarcodeFormat.EAN_13, s.width * 3 / 4, s.height / 2);
        int x0 = (s.width - m.getWidth()) / 2, y0 = (s.height - m.getHeight()) / 2;
        // With code false the loop never runs, leaving a blank white frame with nothing to decode.
        for (int y = 0; code && y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Dark modules set luma 0 in the luma plane only, at row times width plus column.
                if (m.get(x, y)) nv21[(y0 + y) * s.width + x0 + x] = 0;
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    private static CaptureActivity start(Intent intent) {
        // The permission is granted before the activity is built, so its setup finds it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    // Job 12: a frame without a code leaves the scanner open; one with an EAN-13 returns barcode and callback.
    @Test
    public void framesDecodeIntoBarcodeAndCallback() throws Exception {
        CaptureActivity capture = start(new Intent(TestSupport.context(), CaptureActivity.class).putExtra("callback", "onScan"));
        frame(capture, false);
        assertFalse(capture.isFinishing());
        frame(capture, true);
        ShadowActivity shadow = shadowOf(capture);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(EAN, shadow.getResultIntent().getStringExtra("barcode"));
        assertEquals("onScan", shadow.getResultIntent().getStringExtra("callback"));
    }

    // Job 13: the dashboard's scan from app (ScanHelper, 101) and its scan button (99) show the returned barcode.
    @Test
    public void dashboardScansShowBarcode() throws Exception {
        TestSupport.login("tok", "13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_dashboard).performClick();
        // Runs work posted by the navigation click, so the dashboard's views can be found.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.scan_from_app).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        CaptureActivity capture = start(request.intent);
        frame(capture, true);
        // Robolectric does not pass results between activities by itself, so the capture's result
        // goes to MainActivity by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        TextView shown = main.findViewById(R.id.text_show);
        assertEquals(EAN, shown.getText().toString());
        // Cleared so the next assertion proves the scan button's result set the text again.
        shown.setText("");
        main.findViewById(R.id.scan_button).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        // The first capture's result answers the scan button's request too; its request code is
        // not checked.
        shadowOf(main).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(EAN, shown.getText().toString());
    }
}
