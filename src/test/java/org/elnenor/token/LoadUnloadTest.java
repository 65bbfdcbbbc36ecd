/*
 * Runs whole load, unload and send flows through MainActivity against a local TspServer. It checks
 * both what the screens show and what the server recorded: the bank balance of the first linked
 * account and the tokens listed for each wallet. Helpers drive the flows by clicking views,
 * counting notes on the note pages and picking the bank on its sheet. The until and whenShown
 * waits keep the main looper turning until server replies, which arrive on other threads, reach
 * the screen. Every test starts from the onboarded dashboard that setUp builds.
 */
package org.elnenor.token;

import static org.elnenor.token.Onboarded.shown;
import static org.elnenor.token.Onboarded.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.List;

import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.loadtoken.LoadTokenFragment;
import org.elnenor.token.loadtoken.LoadTokenFragment2;
import org.elnenor.token.loadtoken.LoadTokenStatusFragment;
import org.elnenor.token.profile.TransactionHistoryFragment;
import org.elnenor.token.report.ReportTransactionFragment;
import org.elnenor.token.sendtoken.ReceiveTokenEnterFragment;
import org.elnenor.token.sendtoken.SendTokenOptionsFragment;
import org.elnenor.token.sendtoken.SendTokenStatusFragment;
import org.elnenor.token.unloadtoken.UnloadTokenFragment;
import org.elnenor.token.unloadtoken.UnloadTokenFragment2;
import org.elnenor.token.unloadtoken.UnloadTokenStatusFragment;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.coins.CarouselHost;
import app.coins2.NoteCounterFragment;
import carousel.NoteFragment;
import session.SessionManager;
import tsp.TspServer;

/**
 * Loading tokens from the linked bank account and unloading them back, for an onboarded wallet:
 * the dashboard's quick links, the amount and bank screens, the confirm screens (the unload's PIN
 * on the credential screen) and the status screens, against the TSP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadUnloadTest {

    private TspServer server;
    private MainActivity activity;
    /**
     * Number of the first linked account, read once in setUp. Balance assertions compare the
     * server's balance for it with Onboarded.BALANCE.
     */
    private String account;

    @Before
    public void setUp() throws Exception {
        // Port 0 with the real port read back, so the URL built next names the running server.
        server = new TspServer(0).start();
        System.setProperty("tsp.server.url", "http://127.0.0.1:" + server.port() + "/");
        // The phone plays the swipe sounds; here every sound file is a playable clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        activity = Onboarded.toDashboard(server);
        // the dashboard has the TSP's meta data and the linked account
        until(() -> SessionManager.getInstance().isMetaDataLoaded() && SessionManager.getInstance().getAccounts() != null
                && !SessionManager.getInstance().getAccounts().isEmpty());
        // Read only after the wait above, because the account list stays null or empty until the
        // dashboard's replies arrive.
        account = SessionManager.getInstance().getAccounts().get(0).getAccountNumber();
    }

    @After
    public void stop() {
        Onboarded.settle();
        server.stop();
        System.clearProperty("tsp.server.url");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Asks the wallet services for this phone's holdings, keyed by the stored phone number, the
     * device details' payerName and the stored wallet address. The reply is JSON whose
     * activeTokens array the tests count.
     */
    private String heldTokens() throws Exception {
        return SessionManager.getInstance().getClServices().getBalance(PreferenceHelper.getInstance(activity).getString("PHONE_NUMBER", ""),
                DeviceInfo.getInstance().getDeviceDetails().getPayerName(), PreferenceHelper.getInstance(activity).getString("USER_WALLET_ADDRESS", ""));
    }

    /** The page of the screen's notes tab showing note number index, after the pager is moved there. */
    private Fragment notePage(int index) {
        // Three rounds of idle, measure and layout at 1080 by 1920 give the pagers a size so their
        // pages exist before one is looked up.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            activity.getWindow().getDecorView().measure(1080, 1920);
            activity.getWindow().getDecorView().layout(0, 0, 1080, 1920);
        }
        for (Fragment tab : shown(activity).getChildFragmentManager().getFragments()) {
            if (tab instanceof CarouselHost && ((CarouselHost) tab).viewPager.getId() == R.id.vp_notes_carousel) {
                ((CarouselHost) tab).viewPager.setCurrentItem(index, false);
                shadowOf(Looper.getMainLooper()).idle();
                // Pager pages carry the FragmentPagerAdapter tag android:switcher:<pager
                // id>:<position>. If the page at index was never created, findFragmentByTag gives
                // null.
                return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_notes_carousel + ":" + index);
            }
        }
        throw new AssertionError("no notes tab");
    }

    /** Picks the first linked account on the bank sheet the screen opened, and confirms. */
    private void pickBank(Class<? extends Fragment> next) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView banks = sheet.findViewById(R.id.rv_bank_details);
        // The sheet's list is measured and laid out by hand so its first row exists as a child
        // that can be clicked.
        banks.measure(1080, 1920);
        banks.layout(0, 0, 1080, 1920);
        banks.getChildAt(0).performClick();
        sheet.findViewById(R.id.btn_confirm).performClick();
        // Returns only once the next screen is shown, so callers can click that screen's views
        // right away.
        until(() -> next.isInstance(shown(activity)));
    }

    /** From the dashboard: swipes up count notes of the note page index, chooses the linked account and confirms the load. */
    private void load(int index, int count) {
        activity.findViewById(R.id.ll_dashboard_quicklinks_load).performClick();
        until(() -> shown(activity) instanceof LoadTokenFragment2);
        NoteFragment note = (NoteFragment) notePage(index);
        // Each updateNoteCount call with true adds one note of that page, the same as one swipe
        // up.
        for (int i = 0; i < count; i++) {
            note.updateNoteCount(index, true, note.getView());
        }
        shadowOf(Looper.getMainLooper()).idle();
        confirmLoad();
    }

    /** From the dashboard: types the amount to load, chooses the linked account and confirms the load. */
    private void loadTyped(String value) {
        activity.findViewById(R.id.ll_dashboard_quicklinks_load).performClick();
        until(() -> shown(activity) instanceof LoadTokenFragment2);
        EditText amount = activity.findViewById(R.id.et_amount_load_token);
        amount.setText(value);
        // The Done action is sent so that the screen handles the typed amount as it would after
        // the keyboard's Done key.
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        confirmLoad();
    }

    /** History from the bottom menu, then the details of its latest row. */
    private void openLatestInHistory(Class<? extends Fragment> details) {
        Onboarded.tap(activity, R.id.bnv_history, TransactionHistoryFragment.class);
        RecyclerView rows = activity.findViewById(R.id.rv_history);
        // Rows are filled from a server reply, so the wait must come before the first row is
        // clicked.
        until(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        until(() -> details.isInstance(shown(activity)));
    }

    /** The amount chosen: Load, the linked account on the bank sheet, and Load on the confirm screen. */
    private void confirmLoad() {
        // The same button id is clicked twice. The first click, on the amount screen, opens the
        // bank sheet. The second, on the LoadTokenFragment that pickBank waited for, sends the
        // load.
        activity.findViewById(R.id.btn_load_token).performClick();
        pickBank(LoadTokenFragment.class);
        activity.findViewById(R.id.btn_load_token).performClick();
    }

    @Test
    public void loadDebitsTheBankAndTheWalletHoldsAndShowsTheTokens() throws Exception {
        // Two notes from page 0 load 4 in total. So the bank balance must drop by 4 from
        // Onboarded.BALANCE, and the wallet must hold two active tokens.
        load(0, 2);
        // The status screen appears before its reply fills in the current balance, so waiting for
        // that text ensures the load has finished.
        until(() -> shown(activity) instanceof LoadTokenStatusFragment && !text(R.id.tv_load_token_current_balance).isEmpty());
        assertEquals(activity.getString(R.string.title_token_loading_status, activity.getString(R.string.text_successfully)),
                text(R.id.tv_load_token_transaction_status));
        // compareTo is used instead of equals so that 4 and 4.00 compare equal, whatever scale the
        // server's BigDecimal has.
        assertEquals(0, Onboarded.BALANCE.subtract(new BigDecimal("4")).compareTo(server.balanceOf(account)));
        assertEquals(2, new JSONObject(heldTokens()).getJSONArray("activeTokens").length());

        activity.findViewById(R.id.bnv_home).performClick();
        until(() -> shown(activity) instanceof DashboardFragment);
        activity.findViewById(R.id.rl_dashboard_current_balance).performClick();
        assertEquals(activity.getString(R.string.text_transaction_amount, "4.00"), text(R.id.tv_current_balance_value));
    }

    @Test
    public void typedAmountLoadsTokensOfThatTotal() throws Exception {
        // A typed 120 must load tokens totalling 120.00 and debit the bank by exactly 120.
        loadTyped("120");
        until(() -> shown(activity) instanceof LoadTokenStatusFragment && !text(R.id.tv_load_token_current_balance).isEmpty());
        assertEquals(activity.getString(R.string.text_status_e_rupee_amount, "120.00"), text(R.id.tv_load_token_amount));
        assertEquals(0, Onboarded.BALANCE.subtract(new BigDecimal("120")).compareTo(server.balanceOf(account)));

        activity.findViewById(R.id.bnv_home).performClick();
        until(() -> shown(activity) instanceof DashboardFragment);
        activity.findViewById(R.id.rl_dashboard_current_balance).performClick();
        assertEquals(activity.getString(R.string.text_transaction_amount, "120.00"), text(R.id.tv_current_balance_value));
    }

    @Test
    public void historyShowsALoadsStatusAndAmount() {
        load(0, 2);
        until(() -> shown(activity) instanceof LoadTokenStatusFragment && !text(R.id.tv_load_token_current_balance).isEmpty());
        // The history row for this load reopens the status screen, which must repeat the outcome
        // and the amount 4.00.
        openLatestInHistory(LoadTokenStatusFragment.class);
        assertEquals(activity.getString(R.string.title_token_loading_status, activity.getString(R.string.text_successfully)),
                text(R.id.tv_load_token_transaction_status));
        assertEquals(activity.getString(R.string.text_status_e_rupee_amount, "4.00"), text(R.id.tv_load_token_amount));
    }

    @Test
    public void disputeLeftBeforeItsReplyKeepsTheScreenWentBackTo() throws Exception {
        load(0, 2);
        until(() -> shown(activity) instanceof LoadTokenStatusFragment && !text(R.id.tv_load_token_current_balance).isEmpty());
        Onboarded.tap(activity, R.id.cv_report, ReportTransactionFragment.class);
        ((EditText) activity.findViewById(R.id.et_user_mobile_number)).setText("9876543210");
        activity.findViewById(R.id.btn_submit_report).performClick();
        // Back is pressed right after submitting, before the dispute reply can arrive. Once
        // everything settles, the load status screen must still be shown.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Onboarded.settle();
        assertTrue(shown(activity) instanceof LoadTokenStatusFragment);

        // the dispute left behind was raised: a second one is refused
        Onboarded.tap(activity, R.id.cv_report, ReportTransactionFragment.class);
        ((EditText) activity.findViewById(R.id.et_user_mobile_number)).setText("9876543210");
        activity.findViewById(R.id.btn_submit_report).performClick();
        DialogTexts.whenShown(activity.getString(R.string.message_dispute_raised));
    }

    @Test
    public void loadAboveTheBankBalanceShowsTheDebitFailure() throws Exception {
        // eleven 500 notes: more than the account holds
        load(7, 11);
        // The failure dialog carries the debit-failure message and the load-failed title. The
        // confirm screen stays, and the bank balance is unchanged.
        List<String> texts = DialogTexts.whenShown(activity.getString(R.string.message_err_fail_debit));
        assertTrue(texts.contains(activity.getString(R.string.error_load_failed)));
        assertTrue(shown(activity) instanceof LoadTokenFragment);
        assertEquals(0, Onboarded.BALANCE.compareTo(server.balanceOf(account)));
    }

    @Test
    public void unloadRedeemsTheTokensToTheBank() throws Exception {
        load(0, 2);
        until(() -> shown(activity) instanceof LoadTokenStatusFragment && !text(R.id.tv_load_token_current_balance).isEmpty());
        activity.findViewById(R.id.bnv_home).performClick();
        until(() -> shown(activity) instanceof DashboardFragment);

        activity.findViewById(R.id.ll_dashboard_quicklinks_unload).performClick();
        until(() -> shown(activity) instanceof UnloadTokenFragment2);
        // On the unload screen, page 0 is a NoteCounterFragment, and one touch with true marks one
        // 2 token for redemption.
        NoteCounterFragment two = (NoteCounterFragment) notePage(0);
        NoteCounterFragment.onNoteTouched(two, 0, true, two.getView());
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_unload_token).performClick();
        pickBank(UnloadTokenFragment.class);
        // Clicked again on UnloadTokenFragment to confirm. Unlike a load, the unload then asks for
        // the PIN on the credential screen.
        activity.findViewById(R.id.btn_unload_token).performClick();
        Onboarded.credential(org.elnenor.upi.security.pinactivitycomponent.R.id.et_pin, Onboarded.PIN);
        until(() -> shown(activity) instanceof UnloadTokenStatusFragment);

        assertEquals(activity.getString(R.string.title_token_unloaded_status, "Successfully"), text(R.id.tv_unload_token_transaction_status));
        // The load took 4 from the bank and the unload returned 2, so the balance is BALANCE minus
        // 2, and one of the two tokens stays active.
        assertEquals(0, Onboarded.BALANCE.subtract(new BigDecimal("2")).compareTo(server.balanceOf(account)));
        assertEquals(1, new JSONObject(heldTokens()).getJSONArray("activeTokens").length());

        openLatestInHistory(UnloadTokenStatusFragment.class);
        assertEquals(activity.getString(R.string.title_token_unloaded_status, "Successfully"), text(R.id.tv_unload_token_transaction_status));
    }

    @Test
    public void sendWithAWrongPinIsRefusedAndMovesNoTokens() throws Exception {
        // The payee wallet must exist at the server before the send looks up its address.
        payeeWallet();
        load(0, 2);
        until(() -> shown(activity) instanceof LoadTokenStatusFragment && !text(R.id.tv_load_token_current_balance).isEmpty());
        sendToPayee("2", "999999");

        // The refusal is shown; at the stand-in the wallet still holds both tokens.
        assertTrue(DialogTexts.whenShown("Wrong wallet PIN").contains(activity.getString(R.string.title_internal_server_error)));
        // Splitting on serialNumber gives one more piece than there are tokens when text follows
        // the last one, so 3 means the server still lists both tokens.
        assertEquals(3, syncedTokens("9800000001").split("serialNumber").length);

        // The same send with the right PIN, from the same screen, pays; the phone then holds what the stand-in lists.
        ShadowDialog.getLatestDialog().dismiss();
        Onboarded.untilSynced();
        confirmSend(Onboarded.PIN);
        until(() -> shown(activity) instanceof SendTokenStatusFragment);
        String left = syncedTokens("9800000001");
        String serial = new JSONObject(heldTokens()).getJSONArray("activeTokens").getJSONObject(0).getString("serialNumber");
        assertEquals(1, new JSONObject(heldTokens()).getJSONArray("activeTokens").length());
        // Two pieces mean the server lists one token for this wallet, and it must be the one the
        // phone still holds as active.
        assertEquals(2, left.split("serialNumber").length);
        assertTrue(left.contains(serial));
    }

    @Test
    public void paymentWithALargerTokenReturnsTheChange() throws Exception {
        String payee = payeeWallet();
        loadTyped("50");
        until(() -> shown(activity) instanceof LoadTokenStatusFragment && !text(R.id.tv_load_token_current_balance).isEmpty());
        // A payment of 20 from a single 50 token: the payee gets one token of 20.00, and the
        // sender gets 30.00 back as change, which is also the dashboard balance afterwards.
        sendToPayee("20", Onboarded.PIN);
        until(() -> shown(activity) instanceof SendTokenStatusFragment);

        assertEquals(activity.getString(R.string.str_change_received_desc, "30.00"), text(R.id.tv_transaction_change_desc));
        assertTrue(activity.findViewById(R.id.tv_transaction_change_desc).isShown());
        assertTrue(syncedTokens(payee, "9800000002").contains("\"denomination\":\"20.00\""));
        // Two pieces after the split mean the payee's wallet lists exactly one token.
        assertEquals(2, syncedTokens(payee, "9800000002").split("serialNumber").length);
        activity.findViewById(R.id.bnv_home).performClick();
        until(() -> shown(activity) instanceof DashboardFragment);
        activity.findViewById(R.id.rl_dashboard_current_balance).performClick();
        assertEquals(activity.getString(R.string.text_transaction_amount, "30.00"), text(R.id.tv_current_balance_value));
    }

    /** Another phone's wallet at the stand-in, Ravi's at 9800000002@tsp: its device bound by its SMS, the wallet created; returns its address. */
    private String payeeWallet() throws Exception {
        // The ReqCreateDevice reply carries the binding token in an attribute named token, and the
        // regex keeps only its value.
        String bind = server.handle(request("ReqCreateDevice", "<Tag name=\"DEVICEID\" value=\"payee-device\"/>")).replaceAll(".*name=\"token\" value=\"([^\"]+)\".*", "$1");
        // Binding needs an SMS of BIND plus that token, sent from the payee's number to the
        // server's long code, before ReqVerifyToken accepts the token.
        server.relaySms("919800000002", server.longCode, "BIND " + bind);
        server.handle(request("ReqVerifyToken", "<Detail name=\"tokenId\" value=\"" + bind + "\"/>"));
        // With the device bound, ReqListAccount in CREATE mode makes the wallet. The (?s) flag
        // lets the non-greedy match cross lines and take the first walletAddress attribute.
        return server.handle(request("ReqListAccount", "<Detail name=\"mobile\" value=\"9800000002\"/><Detail name=\"mode\" value=\"CREATE\"/><Payer name=\"Ravi\"/>"))
                .replaceAll("(?s)^.*?walletAddress=\"([^\"]+)\".*", "$1");
    }

    /** From a status screen: home, Send, the payee's address, the amount, Send and its confirmation, with the PIN given. */
    private void sendToPayee(String amount, String pin) throws Exception {
        activity.findViewById(R.id.bnv_home).performClick();
        until(() -> shown(activity) instanceof DashboardFragment);
        // A payment asks for the location, which the phone's owner allows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Onboarded.tap(activity, R.id.ll_dashboard_quicklinks_send, SendTokenOptionsFragment.class);
        Onboarded.tap(activity, R.id.ll_send_token_er_wallet_address, ReceiveTokenEnterFragment.class);
        ((EditText) activity.findViewById(R.id.et_receive_token_wallet_address)).setText("9800000002@tsp");
        activity.findViewById(R.id.btn_receive_send_token).performClick();
        // Looking up the entered address shows a dialog with the payee's name, Ravi. Its button
        // leads on to the amount field filled next.
        DialogTexts.whenShown("Ravi");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_recovery_code_send_request).performClick();
        Onboarded.idle();
        ((EditText) activity.findViewById(R.id.et_amount_send_token)).setText(amount);
        activity.findViewById(R.id.btn_notes_send_token).performClick();
        Onboarded.idle();
        confirmSend(pin);
    }

    private void confirmSend(String pin) {
        // Send, then the button on the transaction-details dialog, then the PIN on the credential
        // screen. The wrong-PIN test calls this twice from the same screen.
        activity.findViewById(R.id.btn_send_token).performClick();
        Onboarded.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_transaction_details_send_token).performClick();
        Onboarded.credential(org.elnenor.upi.security.pinactivitycomponent.R.id.et_pin, pin);
    }

    /** The stand-in's sync reply for this phone's wallet, or for the wallet address at the mobile number given. */
    private String syncedTokens(String mobile) throws Exception {
        return syncedTokens(PreferenceHelper.getInstance(activity).getString("USER_WALLET_ADDRESS", ""), mobile);
    }

    private String syncedTokens(String walletAddress, String mobile) throws Exception {
        // The reply embeds token JSON inside XML with its quotes escaped as &quot;. Unescaping
        // lets callers search for "denomination":"20.00" and count serialNumber.
        return server.handle(request("ReqSync", "<Payer><Ac><Detail name=\"WALLETADDRESS\" value=\"" + walletAddress
                + "\"/></Ac></Payer><Detail name=\"mobile\" value=\"" + mobile + "\"/>")).replace("&quot;", "\"");
    }

    private static String request(String name, String body) {
        // Wraps the body in a root element named after the request, in the schema namespace, with
        // a fixed Head msgId of P1.
        return "<ns2:" + name + " xmlns:ns2=\"http://elnenor.org/token/schema/\"><Head msgId=\"P1\"/>" + body + "</ns2:" + name + ">";
    }
}
