package org.elnenor.token;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.elnenor.token.sendtoken.SendTokenOptionsFragment;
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
 * Sending tokens to another wallet, asking for tokens, and the history of both, through
 * MainActivity's screens against the TSP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SendAndReceiveTest {

    private TspServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = new TspServer(0).start();
        System.setProperty("tsp.server.url", "http://127.0.0.1:" + server.port() + "/");
        ProgramStart.setUpPhone();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceInfo.getInstance().collectDeviceInfo(activity, activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("tsp.server.url");
    }

    @Test
    public void unknownWalletAddressFailsVerification() throws Exception {
        PreferenceHelper.getInstance(activity).putString("USER_VPA", ProgramStart.PHONE.substring(2) + "@tsp");
        show(SendTokenOptionsFragment.newInstance());
        tap(R.id.ll_send_token_er_wallet_address);
        ((EditText) activity.findViewById(R.id.et_receive_token_wallet_address)).setText("9111111111@tsp");
        tap(R.id.btn_receive_send_token);

        List<String> popup = DialogTexts.whenShown(activity.getString(R.string.message_generic_error));
        assertTrue(popup.contains(activity.getString(R.string.title_verification_failed)));
    }

    private void show(androidx.fragment.app.Fragment screen) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_activity, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
