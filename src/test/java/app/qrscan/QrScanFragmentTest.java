/*
 * Drives QrScanFragment with a camera image built from a QR code and a local TspServer, then waits
 * for the dialog that reports the scan. Setup points the app at the server through the
 * tsp.server.url property and stores the user's VPA and name before the fragment is added.
 * Teardown clears the camera image with pointAt(null), stops the server and removes the property.
 */
package app.qrscan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.elnenor.token.DialogTexts;
import org.elnenor.token.Onboarded;
import org.elnenor.token.R;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import tsp.TspServer;

/**
 * The camera scan: a code the camera sees is read, its payee is checked with the TSP stand-in and
 * the outcome is shown; a UPI code is refused on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanFragmentTest {

    private TspServer server;
    private AppCompatActivity activity;

    @Before
    public void openScanner() throws Exception {
        // The server is started on port 0 and its port is read back from server.port(), so the URL
        // names the port it actually listens on.
        server = new TspServer(0).start();
        System.setProperty("tsp.server.url", "http://127.0.0.1:" + server.port() + "/");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeviceInfo.getInstance().collectDeviceInfo(activity, activity);
        PreferenceHelper.getInstance(activity).putString("USER_VPA", "me@tsp");
        PreferenceHelper.getInstance(activity).putString("USER_NAME", "Me");
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, QrScanFragment.newInstance("SEND")).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        ProcessCameraProvider.pointAt(null);
        Onboarded.settle();
        server.stop();
        System.clearProperty("tsp.server.url");
    }

    @Test
    public void scannedWalletUnknownToTheServerIsRefused() throws Exception {
        // The server does not know the pa address, so the test waits for the invalid-wallet
        // message, and the same dialog must also carry the verification-failed title.
        ProcessCameraProvider.pointAt(qr("DigitalRupee://pay?pa=nobody@tsp&pn=No%20Body&mode=19"));
        List<String> texts = DialogTexts.whenShown(activity.getString(R.string.message_invalid_wallet_address));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.title_verification_failed)));
    }

    @Test
    public void upiCodeShowsTheInvalidCodeSheet() throws Exception {
        ProcessCameraProvider.pointAt(qr("upi://pay?pa=shop@bank&pn=Corner%20Shop"));
        List<String> texts = DialogTexts.whenShown("shop@bank");
        // The pn value is URL-encoded in the code, and the dialog that shows the pa address is
        // expected to show it decoded, with a space.
        assertTrue(texts.toString(), texts.contains("Corner Shop"));
    }

    /**
     * Encodes the text as a 400 by 400 QR matrix and copies it pixel by pixel into an ARGB bitmap:
     * black where the matrix bit is set, white elsewhere.
     */
    private static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
