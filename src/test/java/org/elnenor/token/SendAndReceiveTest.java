/*
 * Drives MainActivity's send, request, collect and history screens under Robolectric against a
 * TspServer on loopback, then checks both what the screens show and what the server's wallets
 * hold. Before each test, start runs a new server on a free port, clears static singletons by
 * reflection, prepares the phone through ProgramStart.setUpPhone and builds the activity. After
 * each test, stop calls Onboarded.settle and then shuts the server down. The set-up helpers build
 * wallets by posting XML requests straight to the server through ask, which numbers every message
 * with msgId. onboardThisPhone must run before anything that reads the wallet field. tap, show and
 * until pump the main looper, so the effects of clicks and of background server calls arrive
 * before the assertions run.
 */
package org.elnenor.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.receiveToken.GenerateQrFragment;
import org.elnenor.token.receiveToken.ReceiveTokenAmountFragment;
import org.elnenor.token.receiveToken.ReceiveTokenStatusFragment;
import org.elnenor.token.receiveToken.TokenStatusFragment;
import org.elnenor.token.sendtoken.SendTokenOptionsFragment;
import org.elnenor.token.sendtoken.SendTokenStatusFragment;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;
import org.elnenor.upi.security.pinactivitycomponent.GetCredential;
import org.elnenor.upi.security.services.CLServices;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.transfer.DataItem;
import app.model.transfer.TxnDetails;
import app.ui.token.NotificationFragment;
import app.wallet.OnboardingStep;
import session.SessionManager;

import tsp.TspServer;

/**
 * Sending tokens to another wallet, asking for tokens, and the history of both, through
 * MainActivity's screens against the TSP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SendAndReceiveTest {

    /**
     * One server per test. Its URL reaches the app only through the tsp.server.url system
     * property, which start sets and stop clears.
     */
    private TspServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take any free port, and server.port() then reports the real one,
        // so tests never compete for a fixed port.
        server = new TspServer(0).start();
        System.setProperty("tsp.server.url", "http://127.0.0.1:" + server.port() + "/");
        // A fresh process: no session, credential-service binding or settings left from an earlier test
        for (Field field : new Field[]{SessionManager.class.getDeclaredField("mInstance"), CLServices.class.getDeclaredField("clServices"),
                PreferenceHelper.class.getDeclaredField("mInstance")}) {
            // setAccessible lets reflection write each field whatever its access. If a field name
            // above no longer exists, getDeclaredField throws NoSuchFieldException, so set-up
            // fails at once.
            field.setAccessible(true);
            // Writing null with a null target clears the static field, so a session, binding or
            // preference instance left by an earlier test in the same JVM is not reused.
            field.set(null, null);
        }
        // The phone's Android id, which the app takes as its device id
        Settings.Secure.putString(ProgramStart.setUpPhone().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The phone plays the status sounds; here every sound file is a playable clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The activity is built only after the phone is prepared, so its creation already finds
        // the keystore provider, the ready SIM and the bound credential service.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // device() later reads from DeviceInfo what this collects, so this must run before any
        // wallet is onboarded for this phone.
        DeviceInfo.getInstance().collectDeviceInfo(activity, activity);
        // Runs the main-thread work that creating the activity posted before any test starts
        // tapping.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        // Onboarded.settle runs while the server is still up. The property is cleared last, so a
        // later test in this JVM does not inherit a dead port.
        Onboarded.settle();
        server.stop();
        System.clearProperty("tsp.server.url");
    }

    @Test
    public void unknownWalletAddressFailsVerification() throws Exception {
        // ProgramStart.PHONE "919800000001" minus its first two characters gives "9800000001@tsp".
        // No wallet was ever created at the server for 9111111111, so the address check ends in
        // the generic error popup.
        PreferenceHelper.getInstance(activity).putString("USER_VPA", ProgramStart.PHONE.substring(2) + "@tsp");
        show(SendTokenOptionsFragment.newInstance());
        tap(R.id.ll_send_token_er_wallet_address);
        ((EditText) activity.findViewById(R.id.et_receive_token_wallet_address)).setText("9111111111@tsp");
        tap(R.id.btn_receive_send_token);

        // The popup is matched by its generic error message, and its texts must also hold the
        // verification-failed title.
        List<String> popup = DialogTexts.whenShown(activity.getString(R.string.message_generic_error));
        assertTrue(popup.contains(activity.getString(R.string.title_verification_failed)));
    }

    @Test
    public void sentTokensLeaveTheVaultAndReachThePayeesWallet() throws Exception {
        // The payee's wallet exists but holds nothing. This phone is loaded with 120 as one 100
        // note and one 20 note.
        String payee = wallet(PAYEE_PHONE, "payee-device", "Ravi");
        onboardThisPhone("120", "<Denomination value=\"100\" count=\"1\"/><Denomination value=\"20\" count=\"1\"/>");

        show(SendTokenOptionsFragment.newInstance());
        tap(R.id.ll_send_token_er_wallet_address);
        ((EditText) activity.findViewById(R.id.et_receive_token_wallet_address)).setText(PAYEE_PHONE.substring(2) + "@tsp");
        tap(R.id.btn_receive_send_token);
        // Address verification shows a dialog naming the payee. Its request button moves on to the
        // amount screen.
        DialogTexts.whenShown("Ravi");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_recovery_code_send_request).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No more than the tokens held can be sent
        ((EditText) activity.findViewById(R.id.et_amount_send_token)).setText("500");
        // 500 is more than the 120 held, so the notes step refuses it. That dialog is dismissed
        // before the amount is corrected to 120.
        tap(R.id.btn_notes_send_token);
        assertTrue(DialogTexts.whenShown(activity.getString(R.string.message_amount_less_than_balance)).contains(activity.getString(R.string.message_invalid_amount)));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) activity.findViewById(R.id.et_amount_send_token)).setText("120");
        tap(R.id.btn_notes_send_token);
        tap(R.id.btn_send_token);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_transaction_details_send_token).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The PIN typed on the credential screen. funded registered the wallet under the PIN
        // constant.
        enterPin("135790");
        until(() -> shown() instanceof SendTokenStatusFragment);

        List<String> status = texts(shown().getView(), new ArrayList<>());
        assertTrue(status.contains(activity.getString(R.string.title_token_transferred_status, "Successfully")));
        assertTrue(status.contains("Ravi"));
        // The notes matched the amount: no change section
        assertEquals(View.GONE, activity.findViewById(R.id.rl_transaction_change_received).getVisibility());
        // Sending 120 with exactly the 100 and 20 notes empties this phone's vault.
        assertEquals("{\"activeTokens\":[]}", SessionManager.getInstance().getClServices().getBalance(PHONE, device(), wallet));
        JSONArray received = new JSONObject(syncState(payee, PAYEE_PHONE)).getJSONArray("tokens");
        // The payee's sync now lists both notes sent: the 100 and the 20.
        assertEquals(2, received.length());
    }

    @Test
    public void historyListsThePaymentAndOpensItsDetails() throws Exception {
        wallet(PAYEE_PHONE, "payee-device", "Ravi");
        onboardThisPhone("20", "<Denomination value=\"20\" count=\"1\"/>");
        // A payment this phone made earlier, as the stand-in recorded it
        ask("ReqPay", "<Txn id=\"TXN-PAID-1\"/><Payer><Ac>" + detail("WALLETADDRESS", wallet) + "</Ac></Payer><Payee addr=\"" + PAYEE_PHONE.substring(2)
                + "@tsp\"/><Amount value=\"20\"><Denomination value=\"20\" count=\"1\"/></Amount><Creds><Cred type=\"PIN\" subType=\"TPIN\">" + PIN + "</Cred><Cred>signed</Cred></Creds>");

        tap(R.id.bnv_history);
        RecyclerView rows = activity.findViewById(R.id.rv_history);
        // The history list loads in the background, so rows appear only after until has pumped the
        // looper and laid out the window.
        until(() -> rows.getChildCount() > 0);
        List<String> row = texts(rows.getChildAt(0), new ArrayList<>());
        assertTrue(row.contains(activity.getString(R.string.text_paid_to, "Ravi")));
        // its time as the screen shows times: day, month name, year
        assertTrue(row.toString(), row.get(1).startsWith(new SimpleDateFormat("dd MMMM yyyy, ", Locale.US).format(new Date())));
        rows.getChildAt(0).performClick();
        until(() -> shown() instanceof SendTokenStatusFragment);

        List<String> details = texts(shown().getView(), new ArrayList<>());
        assertTrue(details.contains("TXN-PAID-1"));
        assertTrue(details.contains("Ravi"));
    }

    @Test
    public void generatedQrCarriesTheWalletAndTheAmount() throws Exception {
        PreferenceHelper.getInstance(activity).putString("USER_NAME", "Asha");
        PreferenceHelper.getInstance(activity).putString("USER_VPA", PHONE + "@tsp");
        show(GenerateQrFragment.newInstance());
        ((EditText) activity.findViewById(R.id.et_amount)).setText("50");
        tap(R.id.btn_generate_qr);

        // What a payer's camera reads from the code on the screen
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_generated_qr)).getDrawable()).getBitmap();
        // ZXing's RGBLuminanceSource takes ARGB pixels row by row, so the buffer holds width times
        // height ints with stride equal to the width.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The typed "50" appears in the code formatted with two decimals, as am=50.00, next to pa
        // set to this phone's VPA "9800000001@tsp".
        assertTrue(text, text.contains("pa=" + PHONE + "@tsp") && text.contains("am=50.00"));
    }

    @Test
    public void collectRequestWaitsAtThePayersWallet() throws Exception {
        String payer = wallet(PAYEE_PHONE, "payee-device", "Ravi");
        onboardThisPhone("20", "<Denomination value=\"20\" count=\"1\"/>");
        // The payer as the QR scan in receive mode validated it
        TxnDetails validated = new TxnDetails();
        validated.setName("Ravi");
        validated.setVpa(PAYEE_PHONE.substring(2) + "@tsp");
        validated.setWalletAddress(payer);

        show(ReceiveTokenAmountFragment.newInstance(validated));
        ((EditText) activity.findViewById(R.id.et_receive_token_enter_amount)).setText("50");
        tap(R.id.btn_enter_amount_proceed);
        until(() -> shown() instanceof ReceiveTokenStatusFragment);

        List<String> status = texts(shown().getView(), new ArrayList<>());
        assertTrue(status.contains("Ravi"));
        // The amount screen shows the typed 50 as e₹50.00.
        assertTrue(status.contains("e\u20b950.00"));
        // The payer's wallet lists the request to pay, waiting
        String payersHistory = ask("ReqGetAllTxn", detail("walletAddress", payer));
        // The payer's history must hold the three details in this order with nothing between them,
        // since the check looks for one joined string.
        assertTrue(payersHistory, payersHistory.contains(detail("TxnAmount", "50.00") + detail("TxnStatus", "SUCCESS") + detail("TxnType", "RECEIVE_COLLECT")));
    }

    @Test
    public void requestFromAnotherWalletOnTheBellIsPaidWithThePin() throws Exception {
        String requester = wallet(PAYEE_PHONE, "payee-device", "Ravi");
        onboardThisPhone("120", "<Denomination value=\"100\" count=\"1\"/><Denomination value=\"20\" count=\"1\"/>");
        // Two waiting requests from the same wallet: 20 first, then 100.
        askedFor(requester, "20");
        askedFor(requester, "100");

        // Row 0 of the notification list is the 20 request, as the later check that the requester
        // now holds a 20.00 token shows.
        openRequest(2, 0);
        tap(R.id.btn_send_now);
        // A wrong PIN is refused; the same screen then pays with the right one
        tap(R.id.btn_send_token);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_transaction_details_send_token).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A PIN other than the registered one. The app answers with the invalid-PIN dialog, and no
        // tokens move.
        enterPin("999999");
        DialogTexts.whenShown(activity.getString(R.string.message_invalid_pin));
        ShadowDialog.getLatestDialog().dismiss();
        // Waits on Onboarded.untilSynced before the second attempt, which reuses the same request
        // screen.
        Onboarded.untilSynced();
        tap(R.id.btn_send_token);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_transaction_details_send_token).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        enterPin(Onboarded.PIN);
        until(() -> shown() instanceof SendTokenStatusFragment);

        List<String> status = texts(shown().getView(), new ArrayList<>());
        assertTrue(status.contains(activity.getString(R.string.title_token_transferred_status, "Successfully")));
        assertTrue(status.contains("Ravi"));
        // The requester's wallet holds the token paid; this wallet keeps the other
        assertTrue(syncState(requester, PAYEE_PHONE), syncState(requester, PAYEE_PHONE).contains("\"denomination\":\"20.00\""));
        // The requester holds only the 20 paid, and this phone keeps its 100 note as its one
        // remaining token.
        assertEquals(1, new JSONObject(syncState(requester, PAYEE_PHONE)).getJSONArray("tokens").length());
        assertEquals(1, new JSONObject(SessionManager.getInstance().getClServices().getBalance(PHONE, device(), wallet)).getJSONArray("activeTokens").length());
        // History: the paid request reads as the payment it became, the other still as a request
        List<String> history = historyRows();
        // Row 0 is the still-unpaid 100 request and row 1 is the 20 payment, with a minus amount.
        assertTrue(history.get(0), history.get(0).contains(activity.getString(R.string.text_collect_from, "Ravi"))
                && history.get(0).contains(activity.getString(R.string.text_transaction_amount, "100.00")));
        assertTrue(history.get(1), history.get(1).contains(activity.getString(R.string.text_paid_to, "Ravi"))
                && history.get(1).contains(activity.getString(R.string.text_status_e_rupee_amount_minus, "20.00")));
    }

    @Test
    public void requestThatNeedsChangeIsPaidAndTheChangeKept() throws Exception {
        String requester = wallet(PAYEE_PHONE, "payee-device", "Ravi");
        // This phone holds a single 50 note, so paying a 20 request leaves 50 − 20 = 30 to come
        // back as change.
        onboardThisPhone("50", "<Denomination value=\"50\" count=\"1\"/>");
        askedFor(requester, "20");

        openRequest(1, 0);
        payShownRequest();

        // The change description on the status screen carries the 30 as "30.00".
        assertEquals(activity.getString(R.string.str_change_received_desc, "30.00"), ((TextView) activity.findViewById(R.id.tv_transaction_change_desc)).getText().toString());
        // The phone holds the change tokens the stand-in lists for this wallet
        JSONArray listed = new JSONObject(syncState(wallet, PHONE)).getJSONArray("tokens");
        JSONArray held = new JSONObject(SessionManager.getInstance().getClServices().getBalance(PHONE, device(), wallet)).getJSONArray("activeTokens");
        // The change comes back as two tokens, listed at the server and held in the vault.
        assertEquals(2, listed.length());
        assertEquals(2, held.length());
        for (int i = 0; i < held.length(); i++) {
            // Each serial number in the vault must appear in the server's list for this wallet, so
            // the two sides agree token by token.
            assertTrue(listed.toString(), listed.toString().contains(held.getJSONObject(i).getString("serialNumber")));
        }
    }

    @Test
    public void declinedRequestMovesNoTokensAndNoLongerWaits() throws Exception {
        String requester = wallet(PAYEE_PHONE, "payee-device", "Ravi");
        onboardThisPhone("20", "<Denomination value=\"20\" count=\"1\"/>");
        askedFor(requester, "20");

        openRequest(1, 0);
        tap(R.id.btn_decline);
        tap(R.id.btn_send_token);
        // Declining returns to the dashboard, and the bell's count disappears once nothing is
        // waiting.
        until(() -> shown() instanceof DashboardFragment && activity.findViewById(R.id.tv_notification_count).getVisibility() == View.GONE);

        assertEquals(0, new JSONObject(syncState(requester, PAYEE_PHONE)).getJSONArray("tokens").length());
        assertEquals(1, new JSONObject(syncState(wallet, PHONE)).getJSONArray("tokens").length());
        String pending = ask("ReqGetCollect", detail("vpa", PHONE + "@tsp"));
        // Once declined, the pending collect list for this VPA contains no Transaction element.
        assertTrue(pending, !pending.contains("<Transaction>"));
        // History draws the declined request as a row with its amount, not a bare date, naming the requester; its details list no tokens
        assertTrue(historyRows().get(0).contains(activity.getString(R.string.text_transaction_amount, "20.00")));
        // The declined row is found by its title naming Ravi. Its details screen hides the
        // selected-token section.
        openHistoryRow(activity.getString(R.string.text_collect_declined, "Ravi"));
        until(() -> shown() instanceof TokenStatusFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_selected_token).getVisibility());
        // Home: People lists the requester once, and its address verifies as Ravi's
        tap(R.id.bnv_home);
        RecyclerView people = activity.findViewById(R.id.rv_dashboard_people);
        until(() -> people.getChildCount() > 0);
        // Ravi appears exactly once among People, even though he is both wallet owner and
        // requester.
        assertEquals(1, people.getChildCount());
        people.getChildAt(0).findViewById(R.id.tv_row_people_initials).performClick();
        DialogTexts.whenShown("Ravi");
    }

    @Test
    public void historyShowsWhoPaidAndPaysAWaitingRequest() throws Exception {
        // Ravi's wallet starts with one 50 note, and this phone's with two 20s, 40 in all.
        String ravi = funded(PAYEE_PHONE, "payee-device", "Ravi", "50", "<Denomination value=\"50\" count=\"1\"/>");
        onboardThisPhone("40", "<Denomination value=\"20\" count=\"2\"/>");
        // Ravi pays 20 with his 50 note: this wallet is given a new 20, Ravi his change
        ask("ReqPay", "<Txn id=\"TXN-RECEIVED-1\"/><Payer><Ac>" + detail("WALLETADDRESS", ravi) + "</Ac></Payer><Payee addr=\"" + PHONE
                + "@tsp\"/><Amount value=\"20\"><Denomination value=\"50\" count=\"1\"/></Amount><Creds><Cred type=\"PIN\" subType=\"TPIN\">" + PIN + "</Cred><Cred>signed</Cred></Creds>");
        // Ravi then asks this wallet for 40, which its two original 20s can cover exactly.
        askedFor(ravi, "40");

        openHistoryRow(activity.getString(R.string.text_received_from, "Ravi"));
        until(() -> shown() instanceof TokenStatusFragment);
        List<String> details = texts(shown().getView(), new ArrayList<>());
        assertTrue(details.toString(), details.contains("Ravi") && details.contains(activity.getString(R.string.text_status_e_rupee_amount, "20.00")));
        // It lists the note this wallet was given, not the one Ravi spent
        assertTrue(details.toString(), details.contains(activity.getString(R.string.text_token_of_note, "1", "20.00")) && !details.contains("e\u20b950.00"));

        openHistoryRow(activity.getString(R.string.text_collect_from, "Ravi"));
        until(() -> shown() instanceof ReceiveTokenStatusFragment);
        payShownRequest();
        // Ravi holds his change (20 and 10) and the two 20s paid
        assertEquals(4, new JSONObject(syncState(ravi, PAYEE_PHONE)).getJSONArray("tokens").length());
    }

    // The requester's phone asks this wallet for the amount, as its receive screen sends a collect request
    private void askedFor(String requester, String amount) throws Exception {
        // The payer side names this phone's VPA and the payee side names the requester's wallet
        // address, both typed COLLECT. This is the shape of request a requester's receive screen
        // sends.
        ask("ReqPay", "<ReqDetails type=\"COLLECT\"><Payer><Details>" + detail("vpa", PHONE + "@tsp") + detail("type", "COLLECT") + "</Details><Amount value=\""
                + amount + "\"/></Payer><Payee><Details>" + detail("walletAddress", requester) + detail("type", "COLLECT") + "</Details></Payee></ReqDetails>");
    }

    // History from the bottom menu: each row's texts
    private List<String> historyRows() throws Exception {
        tap(R.id.bnv_history);
        RecyclerView rows = activity.findViewById(R.id.rv_history);
        // Waits until the RecyclerView has a child for every adapter item. This holds only when
        // every row fits in the 1080 by 1920 layout that until applies.
        until(() -> rows.getChildCount() > 0 && rows.getChildCount() == rows.getAdapter().getItemCount());
        List<String> read = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row becomes one string, the printed list of its texts, so callers can search it
            // with contains.
            read.add(texts(rows.getChildAt(i), new ArrayList<>()).toString());
        }
        return read;
    }

    // History from the bottom menu: opens the row that reads title
    private void openHistoryRow(String title) throws Exception {
        List<String> rows = historyRows();
        for (int i = 0; i < rows.size(); i++) {
            // Picks the first row whose texts include title. Child index i matches list index i
            // because historyRows read the children in order.
            if (rows.get(i).contains(title)) {
                ((RecyclerView) activity.findViewById(R.id.rv_history)).getChildAt(i).performClick();
                return;
            }
        }
        // The failure message lists every row read, to show what the screen held instead.
        throw new AssertionError(title + " not in " + rows);
    }

    // The request's screen: Send now, Send and its confirmation, the PIN, until the status screen shows
    private void payShownRequest() throws Exception {
        tap(R.id.btn_send_now);
        tap(R.id.btn_send_token);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_transaction_details_send_token).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        enterPin(Onboarded.PIN);
        until(() -> shown() instanceof SendTokenStatusFragment);
    }

    // Home: the bell counts the requests waiting, and its list opens the one at row
    private void openRequest(int waiting, int row) throws Exception {
        tap(R.id.bnv_home);
        // contentEquals compares the bell's badge text with the expected count. For example, 2
        // waiting requests means the badge must read "2".
        until(() -> String.valueOf(waiting).contentEquals(((TextView) activity.findViewById(R.id.tv_notification_count)).getText()));
        tap(R.id.iv_dashboard_notification);
        // The list must show exactly as many rows as the bell counted before a row is opened.
        until(() -> shown() instanceof NotificationFragment && ((RecyclerView) activity.findViewById(R.id.rv_notification_list)).getChildCount() == waiting);
        ((RecyclerView) activity.findViewById(R.id.rv_notification_list)).getChildAt(row).performClick();
        until(() -> shown() instanceof ReceiveTokenStatusFragment);
    }

    // ---- set-up: wallets at the stand-in, as each phone's onboarding leaves them

    private static final String PHONE = ProgramStart.PHONE.substring(2), PAYEE_PHONE = "919800000002";
    // The wallet PIN 135790 as the credential screen hands it on (Base64 SHA-256)
    private static final String PIN = "3sWKt9f5+2vTZs6mMydO82MvjqqCO/gRwUvtJV1g4zk=";
    /**
     * Set by onboardThisPhone. Tests that never onboard leave it null.
     */
    private String wallet;
    /**
     * A per-test counter. JUnit builds a new test instance for each method, so each test's first
     * message is M1.
     */
    private int msgId;

    // This phone: a wallet with its PIN, loaded from its bank account with the tokens, known to the app and its vault
    private void onboardThisPhone(String amount, String denominations) throws Exception {
        // Passes ProgramStart.PHONE with its "91" prefix, because funded and wallet strip or use
        // the full number themselves.
        wallet = funded(ProgramStart.PHONE, device(), "Asha", amount, denominations);
        PreferenceHelper prefs = PreferenceHelper.getInstance(activity);
        prefs.putString("PHONE_NUMBER", PHONE);
        prefs.putString("USER_VPA", PHONE + "@tsp");
        prefs.putString("USER_NAME", "Asha");
        prefs.putString("USER_WALLET_ADDRESS", wallet);
        // The token comes from the keyValue attribute of the server's GetToken reply.
        prefs.putString("PF_CL_TOKEN", find(ask("ReqListKeys", detail("mobile", PHONE) + detail("action", "GetToken")), "keyValue value=\"([^\"]+)\""));
        // The vault: the device identity goes to the stand-in for the wallet key, then the sync's state
        List<DataItem> identity = new ArrayList<>();
        // Asks the credential service for the device identity. The callback collects the returned
        // items into identity.
        CLUtilities.getInstance().requestCredential(activity, "ID1", PHONE, "", OnboardingStep.IDENTITY, "", "", null, new CLUtilities.ResultCallback() {
            @Override
            public void onResult(List<DataItem> data) {
                identity.addAll(data);
            }
        }, CLUtilities.getInstance().getCurrentTimestamp());
        // The request above started the credential activity. Building it from that intent and
        // idling lets it answer and fill identity before identity.get(0) is read.
        Robolectric.buildActivity(GetCredential.class, shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The first identity item's name goes as the credential. The returned key is unescaped
        // from &quot; because it sits inside an XML attribute.
        String walletKey = find(ask("ReqListKeys", detail("mobile", PHONE) + detail("action", "GetWalletKey") + detail("walletAddress", wallet)
                + "<Creds><Cred>" + identity.get(0).getData().getName() + "</Cred></Creds>"), "keyValue value=\"([^\"]+)\"").replace("&quot;", "\"");
        CLServices vault = SessionManager.getInstance().getClServices();
        // The vault gets the wallet key first and then the server's current sync state. Both calls
        // must return true.
        assertTrue(vault.registerVaultOnboarding(PHONE, device(), wallet, walletKey) && vault.registerState(PHONE, device(), wallet, syncState(wallet, PHONE)));
        AppUtils.getInstance().refreshBalance(activity);
        // Location permission is granted only after the vault holds its state.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    // A phone's wallet with the PIN 135790, loaded from its bank account with the tokens; returns its address
    private String funded(String phone, String device, String name, String amount, String denominations) throws Exception {
        // mobile drops the two-digit prefix, for example "919800000002" becomes "9800000002".
        String address = wallet(phone, device, name), mobile = phone.substring(2);
        // Registers the wallet's PIN as an NTPIN credential carrying the PIN constant.
        ask("ReqRegMob", "<Payer><Ac>" + detail("WALLETADDRESS", address) + "</Ac></Payer>" + detail("mobile", mobile) + detail("credType", "PIN")
                + "<Creds><Cred type=\"PIN\" subType=\"NTPIN\">" + PIN + "</Cred></Creds>");
        // Each funded phone gets a bank account opened with 1000. The load below draws from that
        // account.
        String account = server.openAccount(mobile, name, new BigDecimal("1000"));
        ask("ReqLinkAccount", detail("walletAddress", address) + detail("accountId", account));
        // Tokens come from the server's own wallet, with the account number on the payee side, as
        // the given amount and note denominations.
        ask("ReqPay", "<Payer><Ac>" + detail("WALLETADDRESS", server.tspWallet) + "</Ac></Payer><Payee><Ac>" + detail("WALLETADDRESS", address)
                + detail("ACNUM", account) + "</Ac></Payee><Amount value=\"" + amount + "\">" + denominations + "</Amount>");
        return address;
    }

    // A phone's wallet at the stand-in: device bound by its SMS, user verified, wallet created; returns its address
    private String wallet(String phone, String device, String name) throws Exception {
        // The token taken from the create-device reply must come back inside an SMS from the phone
        // before ReqVerifyToken accepts it.
        String bind = find(ask("ReqCreateDevice", "<Tag name=\"DEVICEID\" value=\"" + device + "\"/>"), "name=\"token\" value=\"([^\"]+)\"");
        server.relaySms(phone, server.longCode, "BIND " + bind);
        ask("ReqVerifyToken", detail("tokenId", bind));
        // The wallet address is read from the walletAddress attribute of the CREATE reply.
        return find(ask("ReqListAccount", detail("mobile", phone) + detail("mode", "CREATE") + "<Payer name=\"" + name + "\"/>"), "walletAddress=\"([^\"]+)\"");
    }

    // The wallet's state as the stand-in's sync gives it: the tokens it holds, KYC status, risk params
    private String syncState(String walletAddress, String phone) throws Exception {
        String reply = ask("ReqSync", "<Payer><Ac>" + detail("WALLETADDRESS", walletAddress) + "</Ac></Payer>" + detail("mobile", phone));
        // Takes the text of the first Data element and turns &quot; back into quotes, giving JSON
        // with a tokens array.
        return find(reply, "<Data [^>]*>([^<]*)</Data>").replace("&quot;", "\"");
    }

    private String ask(String request, String body) throws Exception {
        // Calls the server in-process through handle, without HTTP. ++msgId gives each message a
        // new id, starting at M1.
        return server.handle("<ns2:" + request + " xmlns:ns2=\"http://elnenor.org/token/schema/\"><Head msgId=\"M" + (++msgId) + "\"/>"
                + body + "</ns2:" + request + ">");
    }

    private static String detail(String name, String value) {
        // The value is placed between quotes as given, without any escaping.
        return "<Detail name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Fails with the whole reply as its message when nothing matches. Otherwise it returns the
        // first group of the first match.
        assertTrue(text, m.find());
        return m.group(1);
    }

    private static String device() {
        // Whatever DeviceInfo's details give from getPayerName after start's collectDeviceInfo. It
        // is used as the device for this phone's wallet and vault calls.
        return DeviceInfo.getInstance().getDeviceDetails().getPayerName();
    }

    // The credential screen the bound service started: the person types the PIN
    private void enterPin(String pin) {
        // getNextStartedActivity consumes the intent that the confirm step started, so this must
        // follow that click. A second call without a new start finds nothing.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        GetCredential screen = Robolectric.buildActivity(GetCredential.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.et_pin)).setText(pin);
        screen.findViewById(R.id.btn_credential_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects texts depth-first, including empty ones, so positions such as get(1) follow the
     * view tree order.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    // Runs the main thread, laid out as on the screen, while server calls finish, until done holds (at most about 10 s)
    private void until(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds, before the final assertion reports the
        // condition's last value.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The raw ints carry no View.MeasureSpec mode bits, so they are read as UNSPECIFIED
            // with those sizes. The layout then gives list views bounds in which to create their
            // rows.
            activity.getWindow().getDecorView().measure(1080, 1920);
            activity.getWindow().getDecorView().layout(0, 0, 1080, 1920);
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private Fragment shown() {
        // The screen currently in the main container, which until conditions compare against
        // fragment classes.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_activity);
    }

    private void show(Fragment screen) {
        // commitNow swaps the fragment synchronously, so its views can be found right after show
        // returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_activity, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        // Throws NullPointerException if id is not in the current view tree, which fails the test
        // at that step.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
