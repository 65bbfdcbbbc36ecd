package org.elnenor.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.elnenor.token.login.SplashFragment;
import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.profile.BankAccountsFragment;
import org.elnenor.token.receiveToken.GenerateQrFragment;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.utils.DeviceInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.deregister.DeregisterStatusFragment;
import app.model.transfer.CustomerProfile;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.WalletInfo;
import org.elnenor.upi.security.pinactivitycomponent.GetCredential;
import tsp.TspServer;

/**
 * The profile tab's jobs, walked from the dashboard of an onboarded wallet (Onboarded) against the
 * TSP stand-in: linked bank accounts, the forgotten and the changed PIN, deregistering the wallet.
 * The screen is tall, so every list row is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ProfileJobsTest {

    private static final String PHONE = ProgramStart.PHONE;

    private TspServer server;
    private MainActivity activity;

    @Before
    public void onboard() throws Exception {
        server = new TspServer(0).start();
        System.setProperty("tsp.server.url", "http://127.0.0.1:" + server.port() + "/");
        activity = Onboarded.toDashboard(server);
    }

    @After
    public void stop() {
        Onboarded.settle();
        server.stop();
        System.clearProperty("tsp.server.url");
    }

    @Test
    public void oneTapOnShareStartsTheShareChooserWithTheQrImage() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(R.id.bnv_profile);
        tap(R.id.btn_profile2_share_qr);
        assertSharedImage();

        tap(R.id.bnv_home);
        Onboarded.tap(activity, R.id.ll_dashboard_quicklinks_receive, GenerateQrFragment.class);
        ((EditText) activity.findViewById(R.id.et_amount)).setText("41");
        tap(R.id.btn_generate_qr);
        tap(R.id.btn_share_generated_qr);
        assertSharedImage();
    }

    // The share chooser the app started, for a saved image
    private void assertSharedImage() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith(".jpg"));
    }

    @Test
    public void linkedAccountsAreLinkedSetDefaultAndUnlinked() throws Exception {
        // Onboarding linked one account (the default); the phone's owner opens a second one.
        String first = linkedAtServer().get(0).replace("=true", "");
        String second = server.openAccount(PHONE, Onboarded.NAME, new BigDecimal("900"));
        tap(R.id.bnv_profile);
        tapText(activity.getString(R.string.bank_details_profile));
        assertTrue(shown() instanceof BankAccountsFragment);
        // Add bank: the stand-in's bank, its accounts from getBankAccounts, one tapped and linked.
        Onboarded.until(() -> row(masked(first)) != null);
        click(activity.findViewById(R.id.btn_bank_accounts_add));
        Onboarded.until(() -> find(activity.getWindow().getDecorView(), "UBI") != null);
        tapText("UBI");
        tapText(activity.getString(R.string.button_next));
        Onboarded.until(() -> find(activity.getWindow().getDecorView(), masked(second)) != null);
        // The account already linked is refused on the spot.
        tapText(masked(first));
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.text_bank_already_linked)) != null);
        ShadowDialog.getLatestDialog().dismiss();
        tapText(masked(second));
        tapText(activity.getString(R.string.button_yes));
        Onboarded.until(() -> shown() instanceof BankAccountsFragment && row(masked(second)) != null);
        assertEquals(Arrays.asList(first + "=true", second + "=false"), linkedAtServer());

        // Each row shows its bank and the account's last digits.
        assertEquals("UBI " + first.substring(first.length() - 4), ((TextView) row(masked(first)).findViewById(R.id.tv_wallet_bank_name)).getText().toString());

        // Set the second as default: its row then shows the primary label.
        View secondRow = row(masked(second));
        click(secondRow.findViewById(R.id.tv_account_set_status));
        Onboarded.until(() -> row(masked(second)) != null && row(masked(second)).findViewById(R.id.tv_account_status_primary).isShown());
        assertEquals(Arrays.asList(first + "=false", second + "=true"), linkedAtServer());

        // The selected (second) account is now the bank's primary one: unlinking it is refused.
        click(activity.findViewById(R.id.btn_bank_accounts_unlink));
        DialogTexts.whenShown(activity.getString(R.string.message_could_not_delete_bank));
        ShadowDialog.getLatestDialog().dismiss();

        // Opened anew (history, then profile), the screen unlinks the first row's account: the server and the list keep only the second.
        tap(R.id.bnv_history);
        tap(R.id.bnv_profile);
        tapText(activity.getString(R.string.bank_details_profile));
        Onboarded.until(() -> row(masked(first)) != null);
        click(activity.findViewById(R.id.btn_bank_accounts_unlink));
        tapText(activity.getString(R.string.button_yes));
        Onboarded.until(() -> row(masked(first)) == null && row(masked(second)) != null);
        assertEquals(Arrays.asList(second + "=true"), linkedAtServer());
    }

    @Test
    public void forgottenPinIsResetWithTheDebitCard() throws Exception {
        tap(R.id.bnv_profile);
        tapText(activity.getString(R.string.pin_settings_profile));
        tap(R.id.btn_forget_pin);
        // The credential screen: the debit card with its PIN, then the new wallet PIN.
        GetCredential screen = Onboarded.credential(R.id.et_card_number, "452301234567", R.id.et_card_pin, "4321");
        newPinIsSetAndPays(screen);
    }

    @Test
    public void changedPinIsTheOneThatPays() throws Exception {
        tap(R.id.bnv_profile);
        tapText(activity.getString(R.string.pin_settings_profile));
        // Change Wallet PIN: the current PIN, then the new one; a wrong current PIN is refused.
        tap(R.id.btn_change_wallet_pin);
        GetCredential screen = Onboarded.credential(R.id.et_pin, "111111");
        ((TextView) screen.findViewById(R.id.et_new_pin)).setText("246802");
        click(screen.findViewById(R.id.btn_credential_submit));
        assertTrue(DialogTexts.whenShown("Wrong wallet PIN").contains(activity.getString(R.string.error_failed_to_change_wallet_pin)));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_ok));
        tap(R.id.btn_change_wallet_pin);
        screen = Onboarded.credential(R.id.et_pin, Onboarded.PIN);
        newPinIsSetAndPays(screen);
    }

    @Test
    public void deregisteredWalletIsGoneAtTheServerAndTheStatusShows() throws Exception {
        deregister(Onboarded.PIN);
        Onboarded.until(() -> shown() instanceof DeregisterStatusFragment);
        assertTrue(find(activity.getWindow().getDecorView(), activity.getString(R.string.message_deregister_success)) != null);
        // The server lists no wallet for the phone any more.
        ResponseEnvelope envelope = new ResponseEnvelope();
        envelope.setTransactionDetails(DeviceInfo.getInstance().getDeviceDetails());
        WalletInfo wallets = TspInteractionManager.getInstance().listAccounts("L2", DeviceInfo.getInstance().getDeviceDetails(), PHONE, envelope, "");
        assertTrue(wallets.isSuccess());
        assertTrue(wallets.getAccounts().isEmpty());

        // Done starts the app again: the splash offers registration (Enter), not the login.
        tap(R.id.btn_deregister_status_done);
        Intent[] started = new Intent[1];
        Onboarded.until(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        Onboarded.idle();
        assertTrue(Onboarded.shown(restarted) instanceof SplashFragment);
        assertTrue(restarted.findViewById(R.id.btn_enter).isShown());
        assertFalse(restarted.findViewById(R.id.cv_touch_id).isShown());
    }

    /** From the profile tab: Deregister Wallet, Deregister, Continue, and the PIN on the credential screen. */
    private void deregister(String pin) {
        tap(R.id.bnv_profile);
        tapText(activity.getString(R.string.deregister_wallet_profile));
        click(activity.findViewById(R.id.btn_deregister));
        tapText(activity.getString(R.string.button_continue));
        Onboarded.credential(R.id.et_pin, pin);
    }

    /** Deregistering, a payment with the PIN: the stand-in refuses the old PIN; the new one goes through. */
    /** On the credential screen the new PIN 246802 is submitted and set; then the old PIN is refused and the new one pays. */
    private void newPinIsSetAndPays(GetCredential screen) throws Exception {
        ((TextView) screen.findViewById(R.id.et_new_pin)).setText("246802");
        click(screen.findViewById(R.id.btn_credential_submit));
        DialogTexts.whenShown(activity.getString(R.string.title_pin_success));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnPopupNext));
        oldPinIsRefusedAndTheNewOnePays("246802");
    }

    private void oldPinIsRefusedAndTheNewOnePays(String newPin) throws Exception {
        deregister(Onboarded.PIN);
        DialogTexts.whenShown("Wrong wallet PIN");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_ok));
        // Back, and home: the dashboard's wallet sync settles the refused payment.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Onboarded.idle();
        tap(R.id.bnv_home);
        Onboarded.until(() -> shown() instanceof DashboardFragment);
        Onboarded.untilSynced();
        deregister(newPin);
        Onboarded.until(() -> shown() instanceof DeregisterStatusFragment);
    }

    /** The wallet's linked accounts as the server holds them: number=default. */
    private List<String> linkedAtServer() {
        List<String> linked = new ArrayList<>();
        CustomerProfile profile = TspInteractionManager.getInstance().getLinkedAccounts("G1", DeviceInfo.getInstance().getDeviceDetails(), PHONE);
        for (AccountDetails account : profile.getAccounts()) {
            linked.add(account.getAccountNumber() + "=" + account.getTransactionLimit());
        }
        return linked;
    }

    private static String masked(String number) {
        return "XXXX" + number.substring(number.length() - 4);
    }

    /** The shown list row holding the text. */
    private View row(String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    // ---- the person's hands and eyes

    private void tap(int id) {
        activity.findViewById(id).performClick();
        Onboarded.idle();
    }

    private void click(View view) {
        view.performClick();
        Onboarded.idle();
    }

    /** Taps the shown text on the screen or in the latest dialog (or its nearest clickable parent). */
    private void tapText(String text) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            View view = find(root, text);
            if (view != null) {
                while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                click(view);
                return;
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Fragment shown() {
        return Onboarded.shown(activity);
    }
}
