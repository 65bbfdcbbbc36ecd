package org.elnenor.token.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.elnenor.token.DialogTexts;
import org.elnenor.token.MainActivity;
import org.elnenor.token.Onboarded;
import org.elnenor.token.R;
import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.login.SplashFragment;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.WalletAccount;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;
import org.elnenor.upi.security.pinactivitycomponent.GetCredential;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import app.model.transfer.ResponseEnvelope;
import app.model.transfer.WalletInfo;
import tsp.TspServer;

/**
 * A new user from the splash screen to the dashboard through the screens and the TSP stand-in,
 * the same user's login when the app opens again, the wallet's recovery after a reinstall (with its
 * PIN, or a new one set with the debit card when it is forgotten), and a binding SMS that never
 * arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private TspServer server;
    private String address;

    @Before
    public void start() throws Exception {
        server = new TspServer(0).start();
        System.setProperty("tsp.server.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stop() {
        Onboarded.settle();
        server.stop();
        System.clearProperty("tsp.server.url");
    }

    @Test
    public void newUserReachesTheDashboardWithALinkedFullKycWallet() {
        MainActivity activity = Onboarded.toDashboard(server);

        String address = PreferenceHelper.getInstance(activity).getString("USER_WALLET_ADDRESS", "");
        assertTrue(shows(activity.getWindow().getDecorView(), Onboarded.NAME));
        assertTrue(shows(activity.getWindow().getDecorView(), "Wallet address: " + address));
        // The server holds the wallet the screens created, its PIN set and the account linked.
        WalletInfo wallets = TspInteractionManager.getInstance("", "").listAccounts("REQ1", DeviceInfo.getInstance().getDeviceDetails(),
                PreferenceHelper.getInstance(activity).getString("PHONE_NUMBER", ""), new ResponseEnvelope(), "FETCH");
        assertEquals(1, wallets.getAccounts().size());
        WalletAccount wallet = wallets.getAccounts().get(0);
        assertEquals(address, wallet.getWalletAddress());
        assertEquals("FULL", wallet.getKycStatus());
    }

    @Test
    public void returningUserLogsInWithTheFingerprintToTheDashboard() {
        Onboarded.toDashboard(server);

        // The app opened again: the splash shows only the fingerprint card and prompts at once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Onboarded.idle();
        assertTrue(Onboarded.shown(activity) instanceof SplashFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_enter).getVisibility());
        assertTrue(activity.findViewById(R.id.cv_touch_id).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The login with the app passcode set at onboarding is accepted.
        Onboarded.until(() -> Onboarded.shown(activity) instanceof DashboardFragment);
        assertTrue(shows(activity.getWindow().getDecorView(), Onboarded.NAME));
    }

    @Test
    public void userWhoReinstalledRecoversTheWalletWithItsPin() {
        recoverWithPin(reinstallAndPickTheWallet(), Onboarded.PIN);
    }

    @Test
    public void userWhoReinstalledAndForgotThePinSetsANewOneWithTheDebitCardAndRecovers() throws Exception {
        MainActivity activity = reinstallAndPickTheWallet();
        activity.findViewById(R.id.tv_forgot_pin).performClick();
        GetCredential screen = Onboarded.credential(R.id.et_card_number, "123456789012", R.id.et_card_pin, "1234");
        ((EditText) screen.findViewById(R.id.et_new_pin)).setText("112233");
        screen.findViewById(R.id.btn_credential_submit).performClick();
        DialogTexts.whenShown(activity.getString(R.string.title_pin_success));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPopupNext).performClick();
        recoverWithPin(activity, "112233");
    }

    /** An onboarded user reinstalls (the app's data, its credential vault with it, is gone), binds the same SIM again and picks the server's wallet. */
    private MainActivity reinstallAndPickTheWallet() {
        address = PreferenceHelper.getInstance(Onboarded.toDashboard(server)).getString("USER_WALLET_ADDRESS", "");
        Application app = RuntimeEnvironment.getApplication();
        for (String file : new File(app.getDataDir(), "shared_prefs").list()) {
            app.getSharedPreferences(file.replace(".xml", ""), 0).edit().clear().commit();
        }
        MainActivity activity = Onboarded.toSimSelection(server);
        Onboarded.verifySim(activity, server);
        Onboarded.tap(activity, R.id.btn_next, SetupAppPinFragment.class);
        activity.findViewById(R.id.btn_next).performClick();
        Onboarded.idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();

        // The server's wallet is offered; picking it leads to its recovery.
        Onboarded.until(() -> Onboarded.shown(activity) instanceof AccountSelectFragment);
        View list = Onboarded.shown(activity).requireView();
        RecyclerView wallets = list.findViewById(R.id.recycler_view);
        Onboarded.until(() -> wallets.getChildCount() == 1);
        assertTrue(shows(wallets, address));
        wallets.getChildAt(0).findViewById(R.id.rl_user_wallet_details).performClick();
        Onboarded.tap(activity, R.id.next_button, WalletPinSuccessFragment.class);
        return activity;
    }

    /** On the recovery screen: recovers the wallet with its PIN and a new one, and reaches the dashboard with the same wallet. */
    private void recoverWithPin(MainActivity activity, String pin) {
        activity.findViewById(R.id.btn_wallet_pin_success_next).performClick();
        Onboarded.credential();
        GetCredential pins = Onboarded.credential(R.id.et_pin, pin);
        ((EditText) pins.findViewById(R.id.et_new_pin)).setText("246802");
        pins.findViewById(R.id.btn_credential_submit).performClick();
        Onboarded.until(() -> shows(activity.getWindow().getDecorView(), "Wallet Recovered Successfully"));

        Onboarded.tap(activity, R.id.btn_wallet_pin_success_next, DashboardFragment.class);
        assertTrue(shows(activity.getWindow().getDecorView(), "Wallet address: " + address));
    }

    @Test
    public void bindingSmsThatNeverReachesTheServerEndsInTheRetryMessage() {
        MainActivity activity = Onboarded.toSimSelection(server);
        activity.findViewById(R.id.btn_next).performClick();
        Onboarded.until(() -> Onboarded.sentSms() != null);
        // The radio reports the SMS sent, but it never reaches the server.
        try {
            Onboarded.sentSms().getSentIntent().send(Activity.RESULT_OK);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        Onboarded.until(() -> Onboarded.shown(activity) instanceof SimVerificationFragment);
        View screen = Onboarded.shown(activity).requireView();
        String retry = activity.getString(R.string.message_err_retry_verification);
        for (int i = 0; i < 12 && !shows(screen, retry); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // Until the server's answer is shown or the next try is scheduled.
            Onboarded.until(() -> shows(screen, retry) || shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        }
        assertTrue(shows(screen, activity.getString(R.string.title_sim_verification_in_completed)));
        assertTrue(shows(screen, retry));

        // OK leads back to SIM selection.
        Onboarded.tap(activity, R.id.btn_next, SimSelectionFragment.class);
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
