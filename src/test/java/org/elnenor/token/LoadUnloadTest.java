package org.elnenor.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.loadtoken.LoadTokenFragment;
import org.elnenor.token.loadtoken.LoadTokenFragment2;
import org.elnenor.token.loadtoken.LoadTokenStatusFragment;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;
import org.elnenor.upi.security.services.CLServices;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.coins.CarouselHost;
import carousel.NoteFragment;
import session.SessionManager;
import tsp.TspServer;

/**
 * Loading tokens from the linked bank account and unloading them back, through the dashboard, the
 * load/unload screens and the TSP stand-in, for a wallet onboarded with a linked account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadUnloadTest {

    private static final String NAME = "Asha Rao";

    private TspServer server;
    private MainActivity activity;
    private String wallet, account;

    @Before
    public void setUp() throws Exception {
        server = new TspServer(0).start();
        System.setProperty("tsp.server.url", "http://127.0.0.1:" + server.port() + "/");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // A fresh process: no session, credential-service binding or settings left over from an earlier test
        for (Field field : new Field[]{SessionManager.class.getDeclaredField("mInstance"), CLServices.class.getDeclaredField("clServices"),
                PreferenceHelper.class.getDeclaredField("mInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("tsp.server.url");
    }

    /** The wallet as onboarding leaves it: bound, registered, full KYC with its bank account linked. */
    private void onboard(String bankBalance) throws Exception {
        Application app = ProgramStart.setUpPhone();
        String device = "DEV-" + ProgramStart.PHONE;
        String token = find("name=\"token\" value=\"(\\w+)\"", request("ReqCreateDevice", "<Tag name=\"DEVICEID\" value=\"" + device + "\"/>"));
        server.relaySms(ProgramStart.PHONE, server.longCode, "BIND " + token);
        request("ReqVerifyToken", "<Detail name=\"tokenId\" value=\"" + token + "\"/>");
        request("ReqUserReg", "<Tag name=\"DEVICEID\" value=\"" + device + "\"/>" + detail("mobile", ProgramStart.PHONE) + detail("name", NAME) + detail("type", "custodian"));
        wallet = find("walletAddress=\"(\\w+)\"", request("ReqListAccount", detail("mobile", ProgramStart.PHONE) + detail("mode", "CREATE")));
        account = server.openAccount(ProgramStart.PHONE, NAME, new BigDecimal(bankBalance));
        request("ReqRegMob", detail("mobile", ProgramStart.PHONE) + detail("credType", "KYC") + "<Payer><Ac>" + detail("WALLETADDRESS", wallet)
                + detail("ACNUM", account) + "</Ac></Payer><Creds><Cred>kyc</Cred></Creds>");

        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        prefs.putString("PHONE_NUMBER", ProgramStart.PHONE);
        prefs.putString("USER_NAME", NAME);
        prefs.putString("USER_VPA", ProgramStart.PHONE.substring(2) + "@tsp");
        prefs.putString("USER_WALLET_ADDRESS", wallet);
        prefs.putString("WALLET_TYPE", "custodian");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String request(String root, String body) throws Exception {
        return server.handle("<ns2:" + root + " xmlns:ns2=\"x\"><Head msgId=\"M" + root + "\"/>" + body + "</ns2:" + root + ">");
    }

    private static String detail(String name, String value) {
        return "<Detail name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.find());
        return m.group(1);
    }

    /** Runs the main thread (and the server calls its tasks wait on) until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_activity);
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getWindow().getDecorView().measure(1080, 1920);
        activity.getWindow().getDecorView().layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** From the dashboard: load two 2-rupee notes from the linked account, up to the confirm tap. */
    private void loadTwoNotes() throws Exception {
        activity.findViewById(R.id.bnv_home).performClick();
        // the dashboard has the TSP's meta data, the linked accounts and, from the sync, the KYC status
        waitFor(() -> SessionManager.getInstance().isMetaDataLoaded() && SessionManager.getInstance().getAccounts() != null
                && !SessionManager.getInstance().getAccounts().isEmpty() && PreferenceHelper.getInstance(activity).getString("KYC_COMPLETED", "").equals("FULL"));
        activity.findViewById(R.id.ll_dashboard_quicklinks_load).performClick();
        waitFor(() -> shown() instanceof LoadTokenFragment2);
        layout();
        CarouselHost notes = null;
        for (Fragment tab : shown().getChildFragmentManager().getFragments()) {
            if (tab instanceof CarouselHost && ((CarouselHost) tab).viewPager.getId() == R.id.vp_notes_carousel) {
                notes = (CarouselHost) tab;
            }
        }
        NoteFragment two = (NoteFragment) notes.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_notes_carousel + ":0");
        two.updateNoteCount(0, true, two.getView());
        two.updateNoteCount(0, true, two.getView());
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btn_load_token).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView banks = sheet.findViewById(R.id.rv_bank_details);
        banks.measure(1080, 1920);
        banks.layout(0, 0, 1080, 1920);
        banks.getChildAt(0).performClick();
        sheet.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> shown() instanceof LoadTokenFragment);
        activity.findViewById(R.id.btn_load_token).performClick();
    }

    @Test
    public void loadDebitsTheBankAndTheVaultHoldsTheTokens() throws Exception {
        onboard("100");
        loadTwoNotes();
        waitFor(() -> shown() instanceof LoadTokenStatusFragment && !text(R.id.tv_load_token_current_balance).isEmpty());
        assertEquals(activity.getString(R.string.title_token_loading_status, activity.getString(R.string.text_successfully)),
                text(R.id.tv_load_token_transaction_status));
        activity.findViewById(R.id.bnv_home).performClick();
        waitFor(() -> shown() instanceof DashboardFragment);
        activity.findViewById(R.id.rl_dashboard_current_balance).performClick();
        assertEquals(activity.getString(R.string.text_transaction_amount, "4.00"), text(R.id.tv_current_balance_value));

        assertEquals(0, new BigDecimal("96").compareTo(server.balanceOf(account)));
        String held = SessionManager.getInstance().getClServices().getBalance(ProgramStart.PHONE, DeviceInfo.getInstance().getDeviceDetails().getPayerName(), wallet);
        assertEquals(2, new JSONObject(held).getJSONArray("activeTokens").length());
    }

    @Test
    public void loadMoreThanTheBankHoldsShowsTheDebitFailure() throws Exception {
        onboard("3");
        loadTwoNotes();

        List<String> texts = DialogTexts.whenShown(activity.getString(R.string.message_err_fail_debit));
        assertTrue(texts.contains(activity.getString(R.string.error_load_failed)));
        assertTrue(shown() instanceof LoadTokenFragment);
        assertEquals(0, new BigDecimal("3").compareTo(server.balanceOf(account)));
    }
}
