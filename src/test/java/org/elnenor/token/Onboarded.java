package org.elnenor.token;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.login.InfoFragment;
import org.elnenor.token.onboarding.ChooseWalletTypeFragment;
import org.elnenor.token.onboarding.SetupAppPinFragment;
import org.elnenor.token.onboarding.SimSelectionFragment;
import org.elnenor.token.onboarding.SimVerificationFragment;
import org.elnenor.token.onboarding.TermsConditionFragment;
import org.elnenor.token.onboarding.WalletLinkOptionFragment;
import org.elnenor.token.onboarding.WalletPinSuccessFragment;
import org.elnenor.token.onboarding.WalletProfileFragment;
import org.elnenor.token.onboarding.WalletProfileNameFragment;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;
import org.elnenor.upi.security.pinactivitycomponent.GetCredential;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowSmsManager;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import tsp.TspServer;
import upi.remote.TokenStore;
import upi.remote.CryptoHelper;

/**
 * Test support: a new user onboarded through the screens, on the dashboard. toDashboard(server)
 * sets up the phone (ProgramStart.setUpPhone), grants the permissions the splash asks for, opens
 * an account of BALANCE for the phone at the TSP stand-in's bank, starts MainActivity and walks
 * the screens as a person would: Enter, accept the terms, skip the intro (toSimSelection), SIM Next (the SMS
 * reaches the stand-in), SIM verified, app authentication (biometric), wallet name NAME,
 * recoverable wallet, wallet PIN PIN, link the bank account with its debit card; it returns the
 * activity showing DashboardFragment once its own server calls have answered. The server then holds a registered user with a FULL-KYC
 * wallet linked to that account. The other helpers run the main thread until a condition holds
 * and answer the credential screen (GetCredential) the app opens.
 */
public final class Onboarded {

    public static final String NAME = "Asha Rao";
    public static final String PIN = "135790";
    public static final BigDecimal BALANCE = new BigDecimal("5000");

    private Onboarded() {
    }

    public static MainActivity toDashboard(TspServer server) {
        MainActivity activity = toSimSelection(server);
        verifySim(activity, server);
        tap(activity, R.id.btn_next, SetupAppPinFragment.class);
        activity.findViewById(R.id.btn_next).performClick();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        until(() -> shown(activity) instanceof WalletProfileNameFragment);
        ((EditText) activity.findViewById(R.id.et_wallet_your_name)).setText(NAME);
        tap(activity, R.id.btn_profile_name_next, ChooseWalletTypeFragment.class);
        activity.findViewById(R.id.ll_recoverable).performClick();
        tap(activity, R.id.btn_choose_wallet_proceed, WalletPinSuccessFragment.class);
        activity.findViewById(R.id.btn_wallet_pin_success_next).performClick();
        // The device identity, then the new PIN.
        credential();
        credential(R.id.et_new_pin, PIN);
        until(() -> ((TextView) activity.findViewById(R.id.tv_message)).getText().toString().equals(activity.getString(R.string.text_wallet_secured)));
        tap(activity, R.id.btn_wallet_pin_success_next, WalletLinkOptionFragment.class);
        activity.findViewById(R.id.rl_link_bank).performClick();
        tap(activity, R.id.btn_wallet_link_option_next, WalletProfileFragment.class);
        RecyclerView accounts = activity.findViewById(R.id.rv_user_linked_bank_account);
        until(() -> accounts.getChildCount() > 0);
        accounts.getChildAt(0).findViewById(R.id.ll_user_bank_details).performClick();
        activity.findViewById(R.id.btn_wallet_profile_bank_account_selected).performClick();
        credential(R.id.et_card_number, "123456789012", R.id.et_card_pin, "1234");
        until(() -> shown(activity) instanceof DashboardFragment);
        // The dashboard's own server calls (the wallet sync and the rest) have answered.
        until(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        return activity;
    }

    /** A new user from the splash screen (Enter, terms accepted, intro skipped) to SIM selection. */
    public static MainActivity toSimSelection(TspServer server) {
        Application app = ProgramStart.setUpPhone();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_CONTACTS);
        server.openAccount(ProgramStart.PHONE, NAME, BALANCE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        tap(activity, R.id.btn_enter, TermsConditionFragment.class);
        tap(activity, R.id.btn_terms_condition_accept, InfoFragment.class);
        activity.findViewById(R.id.tv_skip).performClick();
        tap(activity, R.id.btn_start, SimSelectionFragment.class);
        return activity;
    }

    /** SIM Next: the SMS reaches the stand-in, and the verification screen polls until verified. */
    public static void verifySim(MainActivity activity, TspServer server) {
        activity.findViewById(R.id.btn_next).performClick();
        until(() -> shown(activity) instanceof SimVerificationFragment || sentSms() != null);
        ProgramStart.deliverSms(server);
        until(() -> shown(activity) instanceof SimVerificationFragment);
        String verified = activity.getString(R.string.title_sim_verification_completed);
        TextView title = shown(activity).requireView().findViewById(R.id.tv_title);
        for (int i = 0; i < 10 && !verified.contentEquals(title.getText()); i++) {
            // The screen asks the server 6 s after it opens, then every 6 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            for (int j = 0; j < 50 && !verified.contentEquals(title.getText()); j++) {
                pause();
            }
        }
        if (!verified.contentEquals(title.getText())) {
            throw new AssertionError("SIM not verified: " + title.getText() + " / " + ((TextView) shown(activity).requireView().findViewById(R.id.tv_sim_verification_message)).getText());
        }
    }

    /** The SMS the phone last sent, or null. */
    public static ShadowSmsManager.TextSmsParams sentSms() {
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        return sent != null ? sent : shadowOf(SmsManager.getSmsManagerForSubscriptionId(ProgramStart.SIM)).getLastSentTextMessageParams();
    }

    /** Answers the credential screen the app started: types each value into its field (by id) and submits. */
    public static GetCredential credential(Object... fieldsAndValues) {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(GetCredential.class.getName()));
        GetCredential screen = Robolectric.buildActivity(GetCredential.class, started[0]).setup().get();
        idle();
        if (fieldsAndValues.length > 0) {
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                ((EditText) screen.findViewById((Integer) fieldsAndValues[i])).setText((String) fieldsAndValues[i + 1]);
            }
            screen.findViewById(org.elnenor.upi.security.pinactivitycomponent.R.id.btn_credential_submit).performClick();
            idle();
        }
        return screen;
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_activity);
    }

    public static void tap(MainActivity activity, int id, Class<? extends Fragment> next) {
        activity.findViewById(id).performClick();
        until(() -> next.isInstance(shown(activity)));
    }

    /** Lets the screens' server calls finish within the test that made them, not in the next one's start. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            pause();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread (and lets server calls finish) until done holds; at most about 10 s. */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            pause();
        }
        throw new AssertionError("the screen never got there");
    }

    /**
     * Waits, as a person would before trying again, for the wallet sync that follows a refused payment:
     * until the phone's vault (keyed as the credential component keys it) holds no pending transaction,
     * which would refuse a new signature.
     */
    public static void untilSynced() {
        Application app = RuntimeEnvironment.getApplication();
        String wallet = PreferenceHelper.getInstance(app).getString("USER_WALLET_ADDRESS", "");
        String imprint = DeviceInfo.getInstance().getDeviceDetails().getPayerName() + PreferenceHelper.getInstance(app).getString("PHONE_NUMBER", "") + wallet + "ERUPEE";
        TokenStore vault = TokenStore.getInstance(Base64.encodeToString(new CryptoHelper().hash(imprint), Base64.NO_WRAP), app, "ERUPEE", wallet);
        until(() -> vault.get("PendingTxn").isEmpty());
    }

    private static void pause() {
        idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
