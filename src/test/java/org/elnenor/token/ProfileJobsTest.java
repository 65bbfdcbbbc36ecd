package org.elnenor.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.elnenor.token.profile.BankAccountListFragment;
import org.elnenor.token.profile.BankAccountsFragment;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;
import org.elnenor.token.utils.RootChecker;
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
import java.util.function.BooleanSupplier;

import app.model.transfer.CustomerProfile;
import app.model.transfer.DisplayInfo;
import app.model.transfer.MerchantInfo;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.SessionHolder;
import app.model.transfer.TextValue;
import app.model.transfer.TransactionDetails;
import app.model.transfer.WalletInfo;
import tsp.TspServer;

/**
 * The profile tab's jobs, walked through MainActivity against the TSP stand-in: linked bank
 * accounts, the PIN, deregistering the wallet.
 */
// A tall screen, so every list row is laid out.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ProfileJobsTest {

    private static final String PHONE = ProgramStart.PHONE;

    private TspServer server;
    private MainActivity activity;
    private String walletAddress;

    @Before
    public void onboard() throws Exception {
        server = new TspServer(0).start();
        System.setProperty("tsp.server.url", "http://127.0.0.1:" + server.port() + "/");
        ProgramStart.setUpPhone();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The wallet as onboarding leaves it: device bound by SMS, wallet created, user saved.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        DeviceInfo.getInstance().collectDeviceInfo(activity, activity);
        TransactionDetails device = DeviceInfo.getInstance().getDeviceDetails();
        TspInteractionManager tsp = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        SessionHolder session = new SessionHolder();
        session.setToken(RootChecker.getSessionToken(activity));
        DisplayInfo binding = tsp.createDevice("B1", device, session);
        server.relaySms(PHONE, server.longCode, binding.getBody());
        TextValue token = new TextValue();
        token.setValue(binding.getSubtitle());
        MerchantInfo user = tsp.verifyToken("V1", device, token);
        ResponseEnvelope envelope = new ResponseEnvelope();
        envelope.setTransactionDetails(device);
        envelope.setName("Asha");
        WalletInfo wallet = tsp.listAccounts("L1", device, PHONE, envelope, "CREATE");
        walletAddress = wallet.getAccounts().get(0).getWalletAddress();
        PreferenceHelper prefs = PreferenceHelper.getInstance(activity);
        prefs.putString("PHONE_NUMBER", user.getPhone());
        prefs.putString("USER_ID", user.getUserId());
        prefs.putString("USER_VPA", user.getVpa());
        prefs.putString("USER_NAME", "Asha");
        prefs.putString("USER_WALLET_ADDRESS", walletAddress);
        prefs.putString("KYC_COMPLETED", "MIN");
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("tsp.server.url");
    }

    @Test
    public void linkedAccountsAreLinkedSetDefaultAndUnlinked() throws Exception {
        String first = server.openAccount(PHONE, "Asha", new BigDecimal("500"));
        String second = server.openAccount(PHONE, "Asha", new BigDecimal("900"));
        tap(R.id.bnv_profile);
        tapText(activity.getString(R.string.bank_details_profile));
        assertTrue(shown() instanceof BankAccountsFragment);
        // Add bank: the stand-in's bank, its accounts from getBankAccounts, one tapped and linked.
        for (String number : new String[]{first, second}) {
            click(activity.findViewById(R.id.btn_bank_accounts_add));
            waitFor(() -> find(activity.getWindow().getDecorView(), "UBI") != null);
            tapText("UBI");
            tapText(activity.getString(R.string.button_next));
            waitFor(() -> find(activity.getWindow().getDecorView(), masked(number)) != null);
            tapText(masked(number));
            tapText(activity.getString(R.string.button_yes));
            waitFor(() -> shown() instanceof BankAccountsFragment && find(activity.getWindow().getDecorView(), masked(number)) != null);
        }
        assertEquals(Arrays.asList(first + "=true", second + "=false"), linkedAtServer());

        // Set the second as default: its row then shows the primary label.
        View secondRow = row(masked(second));
        click(secondRow.findViewById(R.id.tv_account_set_status));
        waitFor(() -> row(masked(second)) != null && row(masked(second)).findViewById(R.id.tv_account_status_primary).isShown());
        assertEquals(Arrays.asList(first + "=false", second + "=true"), linkedAtServer());

        // Unlink the selected (second) account: the server and the list keep only the first.
        click(activity.findViewById(R.id.btn_bank_accounts_unlink));
        tapText(activity.getString(R.string.button_yes));
        waitFor(() -> row(masked(second)) == null && row(masked(first)) != null);
        assertEquals(Arrays.asList(first + "=true"), linkedAtServer());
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

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    /** Taps the shown text on the screen or in the latest dialog (or its nearest clickable parent). */
    private void tapText(String text) throws InterruptedException {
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

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) System.out.println("TEXT " + ((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_activity);
    }
}
