/*
 * Runs the wallet's home screen: it shows the user's name, a balance that can be hidden, recent
 * transactions, a grid of people drawn from past payments and a count of pending collect requests,
 * and it routes taps to the other wallet screens. onAttach stores the host context, and every
 * later step reads that field. onViewCreated calls setupViews, which binds the views and ends in
 * refreshDashboard, which starts the session loads and the background history and collect-request
 * tasks. Those tasks write their results back into the fragment's views and fields. People, user
 * name, KYC level and wallet address are shared with other screens through PreferenceHelper keys,
 * and balance and flow flags are shared through AmountStore and SessionManager.
 */
package org.elnenor.token.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.PeopleAdapter;
import adapters.TransactionAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.wallet.BooleanCallback;
import app.wallet.StartStopListener;

import app.model.transfer.BankAccountDetails;
import app.model.transfer.CustomerDetails;
import app.model.transfer.PayDetails;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.TransactionDetails;
import app.model.transfer.TransactionRecord;
import app.model.transfer.TxnDetail;
import app.model.transfer.TxnDetails;
import app.model.transfer.VerifiedIdentity;

import app.ui.token.NotificationFragment;

import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.loadtoken.LoadTokenFragment2;
import org.elnenor.token.loadtoken.LoadTokenStatusFragment;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.onboarding.SelectBankFragment;
import org.elnenor.token.onboarding.WalletLinkOptionFragment;
import org.elnenor.token.profile.ProfileFragment2;
import org.elnenor.token.profile.TransactionHistoryFragment;
import org.elnenor.token.receiveToken.GenerateQrFragment;
import org.elnenor.token.receiveToken.ReceiveTokenStatusFragment;
import org.elnenor.token.receiveToken.TokenStatusFragment;
import org.elnenor.token.sendtoken.SendTokenFragment;
import org.elnenor.token.sendtoken.SendTokenOptionsFragment;
import org.elnenor.token.sendtoken.SendTokenStatusFragment;
import org.elnenor.token.unloadtoken.UnloadTokenFragment2;
import org.elnenor.token.unloadtoken.UnloadTokenStatusFragment;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.ContactsLoadTask;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;

import wallet.model.LabelPair;
import wallet.model.PairList;

import app.qrscan.QrScanFragment;

import session.SessionManager;

import wallet.UserWalletFragment;

/**
 * One onClick handles every clickable view by comparing its id. onResult, from ResultCallback,
 * receives an address string to verify. The fragment passes itself to PeopleAdapter, so that
 * adapter can reach it through either interface.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener, ResultCallback {

    /**
     * Host context saved in onAttach. The fragment's methods and its inner tasks read this field,
     * through getContext2, instead of calling getContext(), so nothing that uses it may run before
     * onAttach.
     */
    private Context context;
    public AppCompatTextView titleText;
    private AppCompatTextView noTransactionText;
    private ProgressBar progressBar;
    /**
     * Rebuilt from scratch on every updatePeopleFromTransactions call. Each key is a counterparty
     * address and each value is the name first seen for it.
     */
    public HashMap<String, String> peopleMap;
    private RecyclerView transactionRecycler;
    private TransactionAdapter transactionAdapter;
    private RecyclerView peopleRecycler;
    /**
     * Set only by CollectRequestsTask.onPostExecute. Until that task finishes it stays false, so a
     * tap on the bell shows the no-notification popup.
     */
    private boolean hasNotifications;
    private AppCompatImageView notificationIcon;
    private AppCompatTextView notificationCountText;
    private AppCompatTextView noPeopleText;
    private PeopleAdapter peopleAdapter;
    private TransactionDetails userInfo;
    /**
     * Last collect-request response. It is handed to NotificationFragment only while
     * hasNotifications is true, so that fragment never receives a failed or empty response from
     * this class.
     */
    private PayDetails notificationData;
    /**
     * Receives the camera permission outcome from permissionLauncher. It is assigned in
     * onViewCreated, before any scan tap can launch the request.
     */
    private BooleanCallback permissionCallback;
    private AppCompatTextView balanceText;
    /**
     * Starts true so the balance is blank at first, and the first tap on the eye or the balance
     * row reveals it.
     */
    private boolean balanceHidden = true;
    private AppCompatImageView balanceEyeIcon;
    /**
     * Registered in a field initializer so that registration happens while the fragment is being
     * constructed. The Activity Result API requires this before the fragment reaches STARTED. The
     * result is forwarded to permissionCallback rather than handled here.
     */
    public ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    // Counts as granted only when no requested permission came back false. For
                    // example, {CAMERA=false} gives false and {CAMERA=true} gives true.
                    boolean granted = !result.containsValue(Boolean.FALSE);
                    getPermissionCallback(DashboardFragment.this).onResult(granted);
                }

            });
    /**
     * Holds the transaction id of the last tapped transaction, not an address.
     * TransactionDetailsTask appends it to the PF_TOKEN_LOCKED_DETAILS preference key.
     */
    private String selectedWalletAddress;

    /**
     * Replaces the single permission listener. onViewCreated sets it to route results into
     * onScanPermissionResult.
     */
    public void setPermissionCallback(BooleanCallback callback) {
        this.permissionCallback = callback;
    }

    /**
     * Builds the counterparty map from a transaction list. A PAY entry maps the payee address to
     * the payee name, and a RECEIVE entry maps the payer address to getFromName. Every other type
     * is skipped. Because of the containsKey check the first entry in list order wins, so two PAY
     * entries to the same address with names A and then B keep A. A null or empty list yields an
     * empty map, and that map still goes to updatePeopleList.
     */
    public void updatePeopleFromTransactions(PayDetails payDetails) {
        peopleMap = new HashMap<>();
        if (payDetails != null && payDetails.getTxnDetails() != null && payDetails.getTxnDetails().size() > 0) {
            for (int i = 0; i < payDetails.getTxnDetails().size(); i++) {
                if (payDetails.getTxnDetails().get(i).getTxnType() != null && !payDetails.getTxnDetails().get(i).getTxnType().isEmpty() && payDetails.getTxnDetails().get(i).getTxnType().equalsIgnoreCase("PAY") && !payDetails.getTxnDetails().get(i).getPayeeVpa().isEmpty()) {
                    if (!peopleMap.containsKey(payDetails.getTxnDetails().get(i).getPayeeVpa())) {
                        peopleMap.put(payDetails.getTxnDetails().get(i).getPayeeVpa(), payDetails.getTxnDetails().get(i).getPayeeName());
                    }
                } else if (payDetails.getTxnDetails().get(i).getTxnType() != null && !payDetails.getTxnDetails().get(i).getTxnType().isEmpty() && payDetails.getTxnDetails().get(i).getTxnType().equalsIgnoreCase("RECEIVE") && payDetails.getTxnDetails().get(i).getPayerVpa() != null && !payDetails.getTxnDetails().get(i).getPayerVpa().isEmpty()) {
                    if (!peopleMap.containsKey(payDetails.getTxnDetails().get(i).getPayerVpa())) {
                        peopleMap.put(payDetails.getTxnDetails().get(i).getPayerVpa(), payDetails.getTxnDetails().get(i).getFromName());
                    }
                }
            }
        }
        // Runs even for an empty map, so the people stored in preferences are still reloaded into
        // the grid.
        updatePeopleList(peopleMap);
    }

    /**
     * Prefers the name held by SessionManager and persists it under USER_NAME. The title always
     * shows the stored value, so an earlier name survives a session without one, and the title is
     * empty if no name was ever stored.
     */
    public void updateUserName(){
        if(SessionManager.getInstance().getUserDetails()!=null&& SessionManager.getInstance().getUserDetails().getName()!=null && !SessionManager.getInstance().getUserDetails().getName().isEmpty()) {
            PreferenceHelper.getInstance(context).putString("USER_NAME", SessionManager.getInstance().getUserDetails().getName());
        }
        titleText.setText(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
    }

    /**
     * Checks connectivity before the value. Offline, only the no-internet popup appears. Online,
     * an empty string shows the invalid-address popup and no request is sent.
     */
    @Override
    public void onResult(final String resultValue) {
        if (AppUtils.getInstance().isNetworkAvailable(context)) {
            if (!resultValue.isEmpty()) {
                new VpaVerifyTask(resultValue).execute();
            } else {
                new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert), context.getResources().getString(R.string.alert_invalid_valid_vpa));
            }
        } else {
            new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_no_internet), context.getResources().getString(R.string.message_no_internet));
        }
    }

    /**
     * Verifies one address with the server. onPreExecute shows a loader, doInBackground builds the
     * request objects and calls validateAddressWithDevice off the main thread, and onPostExecute
     * dismisses the loader and either opens the pay dialog or shows an error popup.
     */
    public final class VpaVerifyTask extends AsyncTask<Void, Void, TxnDetails> {
        private TspInteractionManager tspManager;
        private final String vpa;

        public VpaVerifyTask(String vpa) {
            // Gets the shared manager through getInstance with the session key and default value
            // from NetworkConstants, the same way every task in this class does.
            tspManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
            this.vpa = vpa;
        }

        @Override
        public TxnDetails doInBackground(Void... params) {
            // The id is the prefix 001 plus 32 random characters, 35 in all. The same string is
            // also stored as the account number and passed as the first argument of the validation
            // call.
            String txnId = "001" + AppUtils.getInstance().generateRandomString(32);

            // Read once and sent as the final argument. The holder-name field below takes its own,
            // separate timestamp reading, which can differ from this one.
            String ts = CLUtilities.getInstance().getCurrentTimestamp();

            // Filled with fixed literal values, the stored phone number as the email, and the app
            // code as the extra field. These literals are sent exactly as written.
            BankAccountDetails bankAccountDetails = new BankAccountDetails();
            bankAccountDetails.setEmail(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""));
            bankAccountDetails.setAccountNumber(txnId);
            bankAccountDetails.setCity("ValAdd");
            bankAccountDetails.setIfsc("ValAdd");
            bankAccountDetails.setState("");
            bankAccountDetails.setBankName("0");
            bankAccountDetails.setBranch("http://upi");
            bankAccountDetails.setPincode("");
            bankAccountDetails.setRemarks("00");
            bankAccountDetails.setExtra(CLUtilities.getInstance().getAppCode());
            bankAccountDetails.setHolderName(CLUtilities.getInstance().getCurrentTimestamp());
            bankAccountDetails.setPostal("56");

            // Describes the user's own wallet, using the stored wallet address and name. Either
            // one is an empty string if it was never saved.
            VerifiedIdentity verifiedIdentity = new VerifiedIdentity();
            verifiedIdentity.setType("ACCOUNT");
            verifiedIdentity.setId(PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""));
            verifiedIdentity.setVerifiedAddress("TRUE");
            verifiedIdentity.setVerifiedName(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));

            // Carries the device details, the user's own stored VPA and name, and fixed code,
            // version and type values.
            ResponseEnvelope responseEnvelope = new ResponseEnvelope();
            responseEnvelope.setTransactionDetails(DeviceInfo.getInstance().getDeviceDetails());
            responseEnvelope.setVpa(PreferenceHelper.getInstance(getContext()).getString("USER_VPA", ""));
            responseEnvelope.setName(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
            responseEnvelope.setCode("0000");
            responseEnvelope.setVersion("1");
            responseEnvelope.setType("PERSON");

            // The only object that carries the address being verified, which is the vpa given to
            // the constructor.
            CustomerDetails customerDetails = new CustomerDetails();
            customerDetails.setSeqNum("1");
            customerDetails.setAddress(vpa);

            // The result may be null, and onPostExecute treats that case as a server error.
            return tspManager.validateAddressWithDevice(txnId, getUserInfo(DashboardFragment.this), bankAccountDetails, verifiedIdentity, responseEnvelope, customerDetails, ts);
        }

        /**
         * Because && binds tighter than ||, the first branch is taken when the response is null or
         * has one of three server codes. Codes are compared ignoring case, so errpsoreject also
         * matches. INVWALLETADDR or ZH means the address is invalid. Any other failure shows the
         * server's own message.
         */
        @Override
        public void onPostExecute(TxnDetails response) {
            // Dismissed before any branch, so the loader from onPreExecute closes on success and
            // on failure alike.
            AppUtils.getInstance().dismissLoader(getContext2(DashboardFragment.this));
            if (response != null && response.isSuccess()) {
                showPayRequest(DashboardFragment.this, response);
            } else {
                if (response == null || response.getErrCode() != null && (response.getErrCode().equalsIgnoreCase("ERRINTERSERVER")
                        || response.getErrCode().equalsIgnoreCase("ERRCRTDVIC") || response.getErrCode().equalsIgnoreCase("ERRPSOREJECT"))) {
                    new PopupDialogs().showOkPopup(getContext2(DashboardFragment.this), getContext2(DashboardFragment.this).getResources().getString(R.string.title_verification_failed), getContext2(DashboardFragment.this).getResources().getString(R.string.message_internal_server_error));
                } else if (response.getErrCode() != null && (response.getErrCode().equalsIgnoreCase("INVWALLETADDR") || response.getErrCode().equalsIgnoreCase("ZH"))) {
                    new PopupDialogs().showOkPopup(getContext2(DashboardFragment.this), getContext2(DashboardFragment.this).getResources().getString(R.string.title_verification_failed), getContext2(DashboardFragment.this).getResources().getString(R.string.message_user_invalid_vpa));
                } else {
                    new PopupDialogs().showOkPopup(getContext2(DashboardFragment.this), getContext2(DashboardFragment.this).getResources().getString(R.string.text_alert), response.getMessage());
                }
            }
        }

        /**
         * Runs on the main thread before doInBackground. It pairs with the dismissLoader call in
         * onPostExecute.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(getContext2(DashboardFragment.this), getContext2(DashboardFragment.this).getString(R.string.text_verifying_user));
        }
    }

    /**
     * Takes no arguments. Everything the fragment shows comes from preferences, the session and
     * network calls.
     */
    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onAttach(Context context) {
        // Besides saving the context, the host must be a MainActivity and an AppCompatActivity,
        // because onViewCreated and onResume cast this context to both.
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Dispatches on the clicked view's id. The send, load and unload quick links first require
     * SessionManager metadata. If it is not loaded they only start fetchMetaData and do nothing
     * else, so the user has to tap again after it arrives.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_dashboard_profile_pic) {
            AppUtils.getInstance().replaceFragment(context, new ProfileFragment2(), "PROFILE FRAGMENT", R.id.fl_main_activity,
                    true, true);
        } else if (view.getId() == R.id.ll_dashboard_quicklinks_receive) {
            AppUtils.getInstance().replaceFragment(context, GenerateQrFragment.newInstance(), "RECEIVE_TOKEN_GENERATE_QR_CODE_FRAGMENT", R.id.fl_main_activity, true, true);
        } else if (view.getId() == R.id.ll_dashboard_quicklinks_send) {
            if (SessionManager.getInstance().isMetaDataLoaded()) {
                // The stored balance string must parse to a value above zero. For example, "0.00"
                // parses to 0 and shows the insufficient-balance popup, while "12.5" opens the
                // send options.
                if (AmountStore.getInstance().getBalance() != null && !TextUtils.isEmpty(AmountStore.getInstance().getBalance()) && Double.parseDouble(AmountStore.getInstance().getBalance()) > 0) {
                    AppUtils.getInstance().replaceFragment(context, SendTokenOptionsFragment.newInstance(), "SEND_TOKEN_OPTIONS_FRAGMENT", R.id.fl_main_activity,
                            true, true);
                } else {
                    new PopupDialogs().showOkPopup(context, context.getString(R.string.message_insufficient_balance), context.getString(R.string.message_load_token));
                }
                // Returning here keeps the metadata fetch below from running when metadata is
                // already present. The load and unload branches return in the same way.
                return;
            }
            // Metadata is not loaded yet, so fetch it instead of opening the quick link
            AppUtils.getInstance().fetchMetaData(context);
        } else if (view.getId() == R.id.ll_dashboard_quicklinks_load) {
            if (SessionManager.getInstance().isMetaDataLoaded()) {
                // Both FULL and MIN KYC levels, in any letter case, may load tokens. Any other
                // stored value, including none, shows the complete-KYC dialog.
                if (PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "").equalsIgnoreCase("FULL") || PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "").equalsIgnoreCase("MIN")) {
                    AppUtils.getInstance().replaceFragment(context, LoadTokenFragment2.newInstance(), "LOAD_TOKEN_PARENT_FRAGMENT", R.id.fl_main_activity, true, true);
                } else {
                    showKycDialog(false);
                }
                return;
            }
            AppUtils.getInstance().fetchMetaData(context);
        } else if (view.getId() == R.id.ll_dashboard_quicklinks_unload) {
            if (SessionManager.getInstance().isMetaDataLoaded()) {
                // Unloading is allowed with FULL KYC, or with MIN KYC when the session holds at
                // least one linked account. MIN without accounts calls showKycDialog(true), which
                // shows the link-bank message. Any other level calls showKycDialog(false).
                if (PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "").equalsIgnoreCase("FULL")) {
                    // Only checks that a balance string exists, so a zero balance still opens the
                    // unload screen. With no balance at all, the user is offered a jump to the
                    // load screen instead.
                    if (AmountStore.getInstance().getBalance() != null && !TextUtils.isEmpty(AmountStore.getInstance().getBalance())) {
                        AppUtils.getInstance().replaceFragment(context, UnloadTokenFragment2.newInstance(), "UNLOAD_LOAD_TOKEN_PARENT_FRAGMENT", R.id.fl_main_activity, true, true);
                    } else {
                        // The message template is filled with the stored user name. Only OK
                        // navigates, and cancel leaves the dashboard as it is.
                        AppUtils.getInstance().showOkCancelPopup(context, context.getResources().getString(R.string.text_alert), String.format(context.getResources().getString(R.string.text_navigate_load), PreferenceHelper.getInstance(context).getString("USER_NAME", "")), context.getResources().getString(R.string.button_ok),
                                context.getResources().getString(R.string.button_cancel), true, new AppUtils.DialogActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        AppUtils.getInstance().replaceFragment(getContext2(DashboardFragment.this), LoadTokenFragment2.newInstance(), "LOAD_TOKEN_PARENT_FRAGMENT", R.id.fl_main_activity, true, true);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                } else if (PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "").equalsIgnoreCase("MIN") && (SessionManager.getInstance().getAccounts() != null && SessionManager.getInstance().getAccounts().size() > 0)) {
                    if (AmountStore.getInstance().getBalance() != null && !TextUtils.isEmpty(AmountStore.getInstance().getBalance())) {
                        AppUtils.getInstance().replaceFragment(context, UnloadTokenFragment2.newInstance(), "UNLOAD_LOAD_TOKEN_PARENT_FRAGMENT", R.id.fl_main_activity, true, true);
                    } else {
                        AppUtils.getInstance().showOkCancelPopup(context, context.getResources().getString(R.string.text_alert), String.format(context.getResources().getString(R.string.text_navigate_load), PreferenceHelper.getInstance(context).getString("USER_NAME", "")), context.getResources().getString(R.string.button_ok),
                                context.getResources().getString(R.string.button_cancel), true, new AppUtils.DialogActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        AppUtils.getInstance().replaceFragment(getContext2(DashboardFragment.this), LoadTokenFragment2.newInstance(), "LOAD_TOKEN_PARENT_FRAGMENT", R.id.fl_main_activity, true, true);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                } else {
                    showKycDialog(PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "").equalsIgnoreCase("MIN"));
                }
                return;
            }
            AppUtils.getInstance().fetchMetaData(context);
        } else if (view.getId() == R.id.iv_current_balance_eye || view.getId() == R.id.rl_dashboard_current_balance) {
            // Toggles visibility. Hiding clears the text and shows the closed-eye icon. Revealing
            // shows the open-eye icon and the stored balance formatted to two decimals, or the
            // zero-balance text when none is stored.
            if (!balanceHidden) {
                balanceHidden = true;
                balanceEyeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_eye_closed));
                balanceText.setText("");
            } else {
                balanceHidden = false;
                balanceEyeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dashboard_eye));
                if (AmountStore.getInstance().getBalance() != null && !TextUtils.isEmpty(AmountStore.getInstance().getBalance())) {
                    balanceText.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), "" + AppUtils.getInstance().formatTwoDecimals(Double.parseDouble(AmountStore.getInstance().getBalance()))));
                } else {
                    balanceText.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), context.getResources().getString(R.string.text_zero_balance)));
                }
            }
        } else if (view.getId() == R.id.ll_dashboard_view_wallet) {
            // The wallet screen opens only when a balance string is stored. Otherwise a popup
            // without a title explains why.
            if (AmountStore.getInstance().getBalance() != null && !TextUtils.isEmpty(AmountStore.getInstance().getBalance())) {
                AppUtils.getInstance().replaceFragment(context, UserWalletFragment.newInstance(), "USER_WALLET_PARENT_FRAGMENT", R.id.fl_main_activity,
                        true, true);
            } else {
                new PopupDialogs().showOkPopup(context, null, context.getResources().getString(R.string.alert_zero_balance_view_wallet));
            }

        } else if (view.getId() == R.id.iv_dashboard_notification) {
            // The notification screen opens only after CollectRequestsTask found at least one
            // request, and it gets that task's response.
            if (hasNotifications) {
                AppUtils.getInstance().replaceFragment(context, NotificationFragment.newInstance(notificationData), "NOTIFICATION_FRAGMENT", R.id.fl_main_activity,
                        true, true);
            } else {
                new PopupDialogs().showOkPopup(context, null, context.getResources().getString(R.string.alert_no_notification));
            }


        } else if (view.getId() == R.id.fa_btn_scan_qr || view.getId() == R.id.ll_dashboard_scan) {
            // Only asks for the camera permission here. Navigation to the scanner happens in
            // onScanPermissionResult once permissionLauncher reports back through
            // permissionCallback.
            permissionLauncher.launch(new String[]{"android.permission.CAMERA"});
        } else if (view.getId() == R.id.tv_dashboard_no_recent_transaction) {
            // The no-transaction text doubles as a retry button after a failed load, because
            // showTransactionError highlights its Refresh part.
            new TransactionHistoryTask().execute();
        } else if (view.getId() == R.id.ll_dashboard_view_more) {
            // View More opens the full history, as the bottom menu's History item does.
            AppUtils.getInstance().replaceFragment(context, new TransactionHistoryFragment(), "TRANSACTION_HISTORY_FRAGMENT", R.id.fl_main_activity, true, true);
        } else if (view.getId() == R.id.iv_dashboard_logout) {
            // On confirm, the logout flag is written before the task's activities are finished, so
            // the flag is already stored when the fresh MainActivity starts. onViewCreated resets
            // it to false whenever the dashboard is shown again.
            new PopupDialogs().showOkCancelPopup(context, context.getResources().getString(R.string.button_confirm), context.getResources().getString(R.string.button_cancel), getString(R.string.message_logout), true, new StartStopListener() {
                @Override
                public void onStart() {
                    PreferenceHelper.getInstance(getContext2(DashboardFragment.this)).putBoolean("PF_LOGOUT_FROM_DASHBOARD", true);
                    getActivity().finishAffinity();
                    getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                }

                @Override
                public void onStop() {

                }
            });
        }
    }

    /**
     * A denial offers to open the app's system settings page, where the camera permission can be
     * granted by hand. A grant opens the QR scanner in SEND mode.
     */
    private void onScanPermissionResult(boolean granted) {
        if (!granted) {
            new PopupDialogs().showOkCancelPopup(context, context.getResources().getString(R.string.button_ok), context.getResources().getString(R.string.button_cancel), context.getResources().getString(R.string.message_permission_camera_gallery_qr_code), true, new StartStopListener() {
                @Override
                public void onStart() {
                    AppUtils.getInstance().openAppSettings(getContext2(DashboardFragment.this), "android.settings.APPLICATION_DETAILS_SETTINGS");
                }

                @Override
                public void onStop() {

                }
            });
        } else {
            AppUtils.getInstance().replaceFragment(context, QrScanFragment.newInstance("SEND"), "SCAN_QR_CODE_FRAGMENT", R.id.fl_main_activity, true, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Repeated on every resume, for example when returning from the back stack, because other
     * screens can show the title bar or change the status bar colour.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.getInstance().hideTitleBar(context);
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);
    }

    /**
     * Order matters here. Window styling and the bottom menu come first, then setupViews binds the
     * views and starts refreshDashboard. The contacts load, the logout-flag reset and the
     * permission listener follow, and all of them come before any click can reach onClick.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.drawable.background_gradient);
        AppUtils.getInstance().updateStatusBarColor((AppCompatActivity) context, 0);
        AppUtils.getInstance().showBottomMenu(context);
        ((MainActivity) context).checkBottomMenuItem(R.id.bnv_home);
        setupViews(view);
        new ContactsLoadTask(context).execute();
        PreferenceHelper.getInstance(context).putBoolean("PF_LOGOUT_FROM_DASHBOARD", false);
        setPermissionCallback(new BooleanCallback() {
            @Override
            public void onResult(boolean value) {
                onScanPermissionResult(value);
            }
        });
    }

    /**
     * Builds a custom OK/Cancel dialog. fromLoad=true shows the link-bank message, and OK opens
     * bank selection. fromLoad=false shows the complete-KYC message, and OK opens the wallet link
     * options. Cancel only dismisses the dialog.
     */
    private  void showKycDialog(boolean fromLoad) {
        View v = LayoutInflater.from(context).inflate(R.layout.popup_ok_cancel, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        // A transparent window background lets the rounded shape of the inflated layout show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        // Views are looked up on the inflated layout held in v, so doing this after show() still
        // finds them.
        AppCompatTextView textPopupMessage = v.findViewById(R.id.tv_popup_message);
        Button btnPopupOk = v.findViewById(R.id.btn_popup_ok);
        Button btnPopupCancel = v.findViewById(R.id.btn_popup_cancel);

        if (fromLoad) {
            textPopupMessage.setText(context.getResources().getString(R.string.text_link_bank_account_to_proceed));
        } else {
            textPopupMessage.setText(context.getResources().getString(R.string.text_complete_kyc_to_proceed));
        }
        textPopupMessage.setTypeface(null, Typeface.BOLD);
        btnPopupOk.setText(context.getResources().getString(R.string.button_ok));
        btnPopupCancel.setText(context.getResources().getString(R.string.button_cancel));
        btnPopupCancel.setOnClickListener(view -> dismissDialog(dialog, view));
        btnPopupOk.setOnClickListener(view -> onKycDialogAction(fromLoad, dialog, view));
    }

    /**
     * Opens the send screen with the verified details and then closes the dialog that offered it.
     */
    private void sendPayRequest(TxnDetails payDetails, AlertDialog dialog, View v) {
        AppUtils.getInstance().replaceFragment(context, SendTokenFragment.newInstance(payDetails), "SEND_TOKEN_VIEW_PAGER_PARENT_FRAGMENT", R.id.fl_main_activity,
                true, true);
        dialog.dismiss();
    }

    /**
     * Shows the verified name and address with an avatar of initials. The pay button hands the
     * same details to sendPayRequest.
     */
    private void showPayRequestDialog(TxnDetails payDetails) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_pay_request_option, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        Button btn_dialog_pay = v.findViewById(R.id.btn_dialog_pay);
        AppCompatTextView tv_popup_title = v.findViewById(R.id.tv_popup_title);
        AppCompatTextView tv_popup_name = v.findViewById(R.id.tv_popup_name);
        AppCompatTextView tv_popup_vpa = v.findViewById(R.id.tv_popup_vpa);

        // The initials are the first character of each whitespace-separated word. For example,
        // "Alpha Beta Gamma" splits into three words and gives "ABG".
        if (payDetails.getName() != null && !payDetails.getName().isEmpty()) {
            String alphaText = payDetails.getName();
            StringBuilder alphaBuilder = new StringBuilder();
            String strArray[] = alphaText.split("\\s+");
            for (String n : strArray) {
                alphaBuilder.append(n.charAt(0));
            }
            alphaText = alphaBuilder.toString();
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // The circle's colour comes from getRandomColor on each call, so the same person can
            // get a different colour each time the dialog opens.
            shape.setColor(AppUtils.getInstance().getRandomColor(context));
            tv_popup_title.setBackground(shape);
            tv_popup_title.setText(alphaText);

            tv_popup_name.setText(payDetails.getName());
        }

        // The address row is made visible only when an address came back, and its text is set at
        // the same moment.
        if (payDetails.getVpa() != null && !payDetails.getVpa().isEmpty()) {
            tv_popup_vpa.setVisibility(View.VISIBLE);
            tv_popup_vpa.setText(payDetails.getVpa());
        }
        btn_dialog_pay.setOnClickListener(view -> sendPayRequest(payDetails, dialog, view));
    }

    /**
     * Shows the people cached in PF_PEOPLE_DETAILS straight away, before the network history
     * arrives. The JSON holds a PairList. When nothing is cached, or the list is empty, the
     * no-people text and the recycler are left untouched.
     */
    private void loadPeopleFromPrefs() {
        ArrayList<LabelPair> labelPairs;
        if (PreferenceHelper.getInstance(context).contains("PF_PEOPLE_DETAILS") && !PreferenceHelper.getInstance(context).getString("PF_PEOPLE_DETAILS", "").isEmpty()) {
            labelPairs = new Gson().fromJson(PreferenceHelper.getInstance(context).getString("PF_PEOPLE_DETAILS", ""), PairList.class).getList();
            if (labelPairs != null && labelPairs.size() > 0) {
                noPeopleText.setVisibility(View.GONE);
                peopleAdapter = new PeopleAdapter(labelPairs, context, this);
                // Five columns, the same grid that updatePeopleList sets later.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
                peopleRecycler.setLayoutManager(gridLayoutManager);
                peopleRecycler.setAdapter(peopleAdapter);
                peopleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each of the three session loads starts only if SessionManager reports it as not done yet, so
     * a re-created view does not reload them. The history and collect-request tasks start only
     * when online. Offline, the failed-load text with its Refresh link appears instead.
     */
    private void refreshDashboard() {
        if (SessionManager.getInstance() != null && !SessionManager.getInstance().isAccountDetailsLoaded()) {
            // Once the account details arrive, the callback reruns updateUserName so that the
            // title picks up the session name.
            AppUtils.getInstance().fetchAccountDetails(context, v -> refreshUserName(v));
        }
        if (SessionManager.getInstance() != null && !SessionManager.getInstance().isMetaDataLoaded()) {
            AppUtils.getInstance().fetchMetaData(context);
        }
        if (SessionManager.getInstance() != null && !SessionManager.getInstance().isAccountSynced()) {
            AppUtils.getInstance().syncAccount(context, b -> onSetupResult(b));
        }

        if (AppUtils.getInstance().isNetworkAvailable(context)) {
            new TransactionHistoryTask().execute();
            new CollectRequestsTask().execute();
        } else {
            showTransactionError();
        }
    }

    /**
     * Adapter for the fetchAccountDetails callback. Its argument is unused.
     */
    private void refreshUserName(Void v) {
        updateUserName();
    }

    /**
     * A successful sync triggers updateKycStatus, and a failed one shows the internal-server-error
     * popup.
     */
    private void onSetupResult(Boolean aBoolean) {
        if (aBoolean) {
            AppUtils.getInstance().updateKycStatus(getContext());
        } else {
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert), context.getResources().getString(R.string.message_internal_server_error));
        }
    }

    /**
     * Hides the spinner and shows the failure text, with the part from the first "Refresh" to the
     * end drawn in the primary colour. For a 30-character message whose "Refresh" starts at index
     * 23, characters 23 to 30 are highlighted.
     */
    private void showTransactionError() {
        progressBar.setVisibility(View.GONE);
        noTransactionText.setVisibility(View.VISIBLE);
        String alertMessage = context.getResources().getString(R.string.text_failed_to_load_transaction);
        int startIndex = alertMessage.indexOf("Refresh");
        int endIndex = alertMessage.length();
        noTransactionText.setText(AppUtils.getInstance().buildHighlightedText(startIndex, endIndex, ContextCompat.getColor(context, R.color.primary_color), alertMessage));
    }

    /**
     * Reaching this screen marks registration as complete and the user as existing. The method
     * then binds views and listeners, builds the transaction adapter, colours the profile picture
     * by KYC level and shows cached people and the wallet address. It calls refreshDashboard last,
     * because that call uses progressBar and noTransactionText, which must already be bound.
     */
    private void setupViews(View v) {
        PreferenceHelper.getInstance(context).putBoolean("PF_REGISTRATION_COMPLETE", true);
        PreferenceHelper.getInstance(context).putBoolean("IS_EXISTING_USER", true);
        AppCompatImageView profilePic = v.findViewById(R.id.iv_dashboard_profile_pic);
        profilePic.setOnClickListener(this);
        AppCompatImageView bankIcon = v.findViewById(R.id.iv_dashboard_bank_logo);
        bankIcon.setImageDrawable(CLUtilities.getInstance().getBankIcon(context));
        titleText = v.findViewById(R.id.tv_dashboard_title);
        notificationIcon = v.findViewById(R.id.iv_dashboard_notification);
        notificationCountText = v.findViewById(R.id.tv_notification_count);
        AppCompatImageView userIcon = v.findViewById(R.id.iv_dashboard_logout);
        AppCompatTextView addressText = v.findViewById(R.id.tv_dashboard_wallet_address);
        LinearLayoutCompat tapLayout = v.findViewById(R.id.ll_dashboard_tap);
        LinearLayoutCompat scanLayout = v.findViewById(R.id.ll_dashboard_scan);
        RelativeLayout balanceLayout = v.findViewById(R.id.rl_dashboard_current_balance);
        balanceLayout.setOnClickListener(this);
        notificationIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        balanceText = v.findViewById(R.id.tv_current_balance_value);
        LinearLayoutCompat viewWalletLayout = v.findViewById(R.id.ll_dashboard_view_wallet);
        viewWalletLayout.setOnClickListener(this);
        // Cleared here because this view creation performs its own refresh through
        // refreshDashboard.
        SessionManager.getInstance().setRefreshRequired(false);


        LinearLayoutCompat send = v.findViewById(R.id.ll_dashboard_quicklinks_send);
        send.setOnClickListener(this);
        LinearLayoutCompat receive = v.findViewById(R.id.ll_dashboard_quicklinks_receive);
        receive.setOnClickListener(this);
        LinearLayoutCompat load = v.findViewById(R.id.ll_dashboard_quicklinks_load);
        load.setOnClickListener(this);
        LinearLayoutCompat unload = v.findViewById(R.id.ll_dashboard_quicklinks_unload);
        unload.setOnClickListener(this);
        balanceEyeIcon = v.findViewById(R.id.iv_current_balance_eye);
        balanceEyeIcon.setOnClickListener(this);
        unload = v.findViewById(R.id.ll_dashboard_quicklinks_unload);
        unload.setOnClickListener(this);
        AppCompatImageView sendIcon = v.findViewById(R.id.iv_dashboard_load_token);
        AppCompatImageView receiveIcon = v.findViewById(R.id.iv_dashboard_unload_token);
        AppCompatTextView sendText = v.findViewById(R.id.tv_dashboard_load_rupee);
        AppCompatTextView receiveText = v.findViewById(R.id.tv_dashboard_unload_token);
        noPeopleText = v.findViewById(R.id.tv_dashboard_no_people);
        noTransactionText = v.findViewById(R.id.tv_dashboard_no_recent_transaction);
        noTransactionText.setOnClickListener(this);
        peopleRecycler = v.findViewById(R.id.rv_dashboard_people);
        transactionRecycler = v.findViewById(R.id.rv_dashboard_transaction);
        // Nested scrolling is turned off so the list scrolls with the surrounding dashboard layout
        // instead of on its own.
        transactionRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        transactionRecycler.setLayoutManager(layoutManager);
        transactionRecycler.setItemAnimator(new DefaultItemAnimator());
        // The false flag is passed to TransactionAdapter as given. Item taps go to
        // onTransactionClicked.
        transactionAdapter = new TransactionAdapter(context, false, item -> onTransactionClicked(item));
        transactionRecycler.setAdapter(transactionAdapter);
        // The profile ring shows the KYC level: FULL gives green, MIN gives orange, and anything
        // else gives red.
        if (PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "").equalsIgnoreCase("FULL")) {
            profilePic.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_profile_green_background));
        } else if (PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "").equalsIgnoreCase("MIN")) {
            profilePic.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_profile_orange_background));
        } else {
            profilePic.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_profile_red_background));
        }
        profilePic.setOnClickListener(this);
        send.setOnClickListener(this);
        // Captured once for each view creation. VpaVerifyTask and TransactionHistoryTask read it
        // through getUserInfo.
        userInfo = DeviceInfo.getInstance().getDeviceDetails();
        titleText.setText(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
        LinearLayoutCompat layout_dashboard_view_more = v.findViewById(R.id.ll_dashboard_view_more);
        layout_dashboard_view_more.setOnClickListener(this);
        progressBar = v.findViewById(R.id.progress_circular_transaction);
        FloatingActionButton fload = v.findViewById(R.id.fa_btn_scan_qr);
        fload.setOnClickListener(this);
        loadPeopleFromPrefs();
        // The address line is filled only when a wallet address is stored, and its string resource
        // is parsed as HTML. Otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""))) {

            addressText.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.text_wallet_address_dashboard), PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""))));
        }

        refreshDashboard();

    }

    /**
     * Static helper that lets VpaVerifyTask open the dialog on its outer fragment.
     */
    private static void showPayRequest(DashboardFragment fragment, TxnDetails payDetails) {
        fragment.showPayRequestDialog(payDetails);
    }

    /**
     * For the link-bank case, setBankAccountFlow(true) is set on AmountStore before bank selection
     * opens. The KYC case opens the link options with the FROM_DASHBOARD source. In both cases the
     * dialog closes after navigation starts.
     */
    private void onKycDialogAction(boolean fromLoad, AlertDialog dialog, View view) {
        if (fromLoad) {
            AmountStore.getInstance().setBankAccountFlow(true);
            AppUtils.getInstance().replaceFragment(context, SelectBankFragment.newInstance(true), "WALLET_SELECT_BANK_FRAGMENT",
                    R.id.fl_main_activity, true, true);
        } else {
            AppUtils.getInstance().replaceFragment(context,
                    WalletLinkOptionFragment.newInstance(true, "FROM_DASHBOARD"), "WALLET_LINK_OPTION_FRAGMENT", R.id.fl_main_activity, true, true);
        }
        dialog.dismiss();
    }

    /**
     * Merges the new people into the stored list, keyed by getLabel(). An entry from the
     * transactions replaces a stored one with the same label. For example, stored {a:A} plus new
     * {a:A2, b:B} gives {a:A2, b:B}. The merged list is written back to PF_PEOPLE_DETAILS, and its
     * order follows HashMap iteration, not insertion.
     */
    private void updatePeopleList(HashMap<String, String> peopleMap) {
        PairList pairList = new PairList();
        ArrayList<LabelPair> labelPairs = new ArrayList<>();
        for (Map.Entry<String, String> people : peopleMap.entrySet()) {
            labelPairs.add(new LabelPair(people.getKey(), people.getValue()));
        }

        // This branch runs whenever a stored list exists, even if no new people were found, and it
        // rewrites the same entries.
        if (PreferenceHelper.getInstance(context).contains("PF_PEOPLE_DETAILS") && !PreferenceHelper.getInstance(context).getString("PF_PEOPLE_DETAILS", "").isEmpty()) {
            ArrayList<LabelPair> labelOldPeople = new Gson().fromJson(PreferenceHelper.getInstance(context).getString("PF_PEOPLE_DETAILS", ""), PairList.class).getList();
            HashMap<String, LabelPair> labelPeopleMap = new HashMap<>();
            for (LabelPair oldPeople : labelOldPeople) {
                labelPeopleMap.put(oldPeople.getLabel(), new LabelPair(oldPeople));
            }

            for (LabelPair newPeople : labelPairs) {
                labelPeopleMap.put(newPeople.getLabel(), new LabelPair(newPeople));
            }

            ArrayList labelFinalList = new ArrayList(labelPeopleMap.values());
            pairList.setList(labelFinalList);
            PreferenceHelper.getInstance(context).putString("PF_PEOPLE_DETAILS", new Gson().toJson(pairList));
            noPeopleText.setVisibility(View.GONE);
            peopleAdapter = new PeopleAdapter(labelFinalList, context, this);
        } else if (labelPairs.size() > 0) {
            PairList pairList1 = new PairList();
            pairList1.setList(labelPairs);
            PreferenceHelper.getInstance(context).putString("PF_PEOPLE_DETAILS", new Gson().toJson(pairList1));
            noPeopleText.setVisibility(View.GONE);
            peopleAdapter = new PeopleAdapter(labelPairs, context, this);
        }
        // peopleAdapter can be left over from loadPeopleFromPrefs or an earlier call, so the grid
        // is rebound even when neither branch above ran.
        if (peopleAdapter != null) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
            peopleRecycler.setLayoutManager(gridLayoutManager);
            peopleRecycler.setAdapter(peopleAdapter);
            peopleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Click handler for the KYC dialog's cancel button. The view argument is unused.
     */
    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Taps on items without a transaction type are ignored. Otherwise the id is kept in
     * selectedWalletAddress for the task's preference lookups, and the details are then fetched.
     */
    private void onTransactionClicked(TxnDetail item) {
        if (item != null && item.getTxnType() != null) {
            selectedWalletAddress = item.getTxnId();
            new TransactionDetailsTask(item.getTxnId()).execute();
        }
    }

    /**
     * Fetches one transaction by id and opens the status screen that matches its type. A loader
     * covers the call from onPreExecute to onPostExecute.
     */
    public final class TransactionDetailsTask extends AsyncTask<Void, Void, PayDetails> {
        private TspInteractionManager tspManager;
        private final String txnId;

        public TransactionDetailsTask(String txnId) {
            tspManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
            this.txnId = txnId;
        }

        @Override
        public PayDetails doInBackground(Void... params) {
            // This reference is 16 random characters with no prefix, unlike the 35-character ids
            // built by the history and verify tasks.
            String txnRefId = AppUtils.getInstance().generateRandomString(16);
            return tspManager.getTxn(txnRefId, DeviceInfo.getInstance().getDeviceDetails(), PreferenceHelper.getInstance(getContext2(DashboardFragment.this)).getString("USER_VPA", ""), PreferenceHelper.getInstance(getContext2(DashboardFragment.this)).getString("USER_WALLET_ADDRESS", ""), txnId);
        }

        @Override
        public void onPostExecute(PayDetails response) {
            AppUtils.getInstance().dismissLoader(getContext2(DashboardFragment.this));
            // Success needs a non-empty detail list whose first entry has a type. Only that first
            // entry is used afterwards.
            if (response != null && response.isSuccess() && response.getTxnDetails() != null && !response.getTxnDetails().isEmpty() && response.getTxnDetails().get(0).getTxnType() != null && !response.getTxnDetails().get(0).getTxnType().isEmpty()) {
                // On success, any locked-details entry saved for this transaction id is removed
                // from preferences.
                if (PreferenceHelper.getInstance(getContext2(DashboardFragment.this)).contains("PF_TOKEN_LOCKED_DETAILS" + getSelectedWalletAddress(DashboardFragment.this))) {
                    PreferenceHelper.getInstance(getContext2(DashboardFragment.this)).remove("PF_TOKEN_LOCKED_DETAILS" + getSelectedWalletAddress(DashboardFragment.this));
                }
                // Routes by type, ignoring case: CREDIT goes to load status, PAY to send status,
                // RECEIVE to token status, DEBIT to unload status, and both collect types go to
                // ReceiveTokenStatusFragment. Any other type opens nothing after the loader
                // closes.
                if (response.getTxnDetails().get(0).getTxnType().equalsIgnoreCase("CREDIT")) {
                    TransactionRecord transactionRecord = new TransactionRecord();
                    transactionRecord.setTxnTime(response.getTxnDetails().get(0).getTxnTime());
                    transactionRecord.setTxnStatus(response.getTxnDetails().get(0).getStatus());
                    transactionRecord.setTxnAmount(response.getTxnDetails().get(0).getAmount());
                    transactionRecord.setTxnId(response.getTxnDetails().get(0).getTxnId());
                    if (response.getTxnDetails().get(0).getRemarks() != null) {
                        transactionRecord.setTxnRemark(response.getTxnDetails().get(0).getRemarks());
                    }
                    if (response.getTxnDetails().get(0).getUpiRefId() != null) {
                        transactionRecord.setTxnCode(response.getTxnDetails().get(0).getUpiRefId());
                    }
                    AppUtils.getInstance().replaceFragment(getContext2(DashboardFragment.this), LoadTokenStatusFragment.newInstance(transactionRecord, response.getErrCode(), response.getAmount(), "FROM_DASHBOARD_TRANSACTION_HISTORY", response.getLabeledValue()), "LOAD_TOKEN_STATUS_FRAGMENT", R.id.fl_main_activity, true, true);
                } else if (response.getTxnDetails().get(0).getTxnType().equalsIgnoreCase("PAY")) {
                    TransactionRecord transactionRecord = new TransactionRecord();
                    transactionRecord.setTxnTime(response.getTxnDetails().get(0).getTxnTime());
                    transactionRecord.setTxnStatus(response.getTxnDetails().get(0).getStatus());
                    transactionRecord.setTxnAmount(response.getTxnDetails().get(0).getAmount());
                    transactionRecord.setTxnId(response.getTxnDetails().get(0).getTxnId());
                    transactionRecord.setToWalletAddress(response.getTxnDetails().get(0).getToWalletAddress());
                    transactionRecord.setToName(response.getTxnDetails().get(0).getPayeeName());
                    transactionRecord.setFromWalletAddress(response.getTxnDetails().get(0).getFromWalletAddress());
                    transactionRecord.setFromName(response.getTxnDetails().get(0).getFromName());
                    transactionRecord.setPayeeVpa(response.getTxnDetails().get(0).getPayeeVpa());
                    // The entry's amount string is parsed to a double and passed next to the
                    // response-level amount. The RECEIVE branch does the same.
                    AppUtils.getInstance().replaceFragment(getContext2(DashboardFragment.this), SendTokenStatusFragment.newInstance(null, Double.parseDouble(response.getTxnDetails().get(0).getAmount()), transactionRecord, response.getErrCode(), "FROM_DASHBOARD_TRANSACTION_HISTORY", false, response.getAmount(), null), "SEND_TOKEN_STATUS_FRAGMENT", R.id.fl_main_activity, true, true);
                } else if (response.getTxnDetails().get(0).getTxnType().equalsIgnoreCase("RECEIVE")) {
                    TransactionRecord transactionRecord = new TransactionRecord();
                    transactionRecord.setTxnTime(response.getTxnDetails().get(0).getTxnTime());
                    transactionRecord.setTxnStatus(response.getTxnDetails().get(0).getStatus());
                    transactionRecord.setTxnAmount(response.getTxnDetails().get(0).getAmount());
                    transactionRecord.setTxnId(response.getTxnDetails().get(0).getTxnId());
                    transactionRecord.setToWalletAddress(response.getTxnDetails().get(0).getToWalletAddress());
                    transactionRecord.setToName(response.getTxnDetails().get(0).getPayeeName());
                    transactionRecord.setFromWalletAddress(response.getTxnDetails().get(0).getFromWalletAddress());
                    transactionRecord.setFromName(response.getTxnDetails().get(0).getFromName());
                    AppUtils.getInstance().replaceFragment(getContext2(DashboardFragment.this), TokenStatusFragment.newInstance(Double.parseDouble(response.getTxnDetails().get(0).getAmount()), transactionRecord, "FROM_DASHBOARD_TRANSACTION_HISTORY", response.getAmount(), response.getErrCode()), "REQUEST_TOKEN_STATUS_FRAGMENT", R.id.fl_main_activity, true, true);
                } else if (response.getTxnDetails().get(0).getTxnType().equalsIgnoreCase("DEBIT")) {
                    TransactionRecord transactionRecord = new TransactionRecord();
                    transactionRecord.setTxnTime(response.getTxnDetails().get(0).getTxnTime());
                    transactionRecord.setTxnStatus(response.getTxnDetails().get(0).getStatus());
                    transactionRecord.setTxnAmount(response.getTxnDetails().get(0).getAmount());
                    transactionRecord.setTxnId(response.getTxnDetails().get(0).getTxnId());
                    AppUtils.getInstance().replaceFragment(getContext2(DashboardFragment.this), UnloadTokenStatusFragment.newInstance(transactionRecord, response.getErrCode(), response.getAmount(), "FROM_DASHBOARD_TRANSACTION_HISTORY", response.getLabeledValue()), "UN_LOAD_TOKEN_STATUS_FRAGMENT", R.id.fl_main_activity, true, true);
                } else if (response.getTxnDetails().get(0).getTxnType().equalsIgnoreCase("PAY_COLLECT")) {
                    TransactionRecord transactionRecord = new TransactionRecord();
                    transactionRecord.setTxnTime(response.getTxnDetails().get(0).getTxnTime());
                    transactionRecord.setTxnStatus(response.getTxnDetails().get(0).getStatus());
                    transactionRecord.setTxnAmount(response.getTxnDetails().get(0).getAmount());
                    transactionRecord.setTxnId(response.getTxnDetails().get(0).getTxnId());
                    transactionRecord.setFromWalletAddress(response.getTxnDetails().get(0).getFromWalletAddress());
                    transactionRecord.setPayerVpa(response.getTxnDetails().get(0).getPayerVpa());
                    transactionRecord.setFromName(response.getTxnDetails().get(0).getFromName());
                    // PAY_COLLECT passes a TransactionRecord as the first argument, while
                    // RECEIVE_COLLECT below passes a TxnDetail as the second. The status fragment
                    // is given only one of the two.
                    AppUtils.getInstance().replaceFragment(getContext2(DashboardFragment.this), ReceiveTokenStatusFragment.newInstance(transactionRecord, null), "SEND_TOKEN_USER_DETAILS_FRAGMENT", R.id.fl_main_activity, true, true);
                } else if (response.getTxnDetails().get(0).getTxnType().equalsIgnoreCase("RECEIVE_COLLECT")) {
                    TxnDetail txnDetail = new TxnDetail();
                    txnDetail.setTxnTime(response.getTxnDetails().get(0).getTxnTime());
                    txnDetail.setStatus(response.getTxnDetails().get(0).getStatus());
                    txnDetail.setAmount(response.getTxnDetails().get(0).getAmount());
                    txnDetail.setTxnId(response.getTxnDetails().get(0).getTxnId());
                    txnDetail.setToWalletAddress(response.getTxnDetails().get(0).getToWalletAddress());
                    txnDetail.setPayeeVpa(response.getTxnDetails().get(0).getPayeeVpa());
                    txnDetail.setPayeeName(response.getTxnDetails().get(0).getPayeeName());
                    AppUtils.getInstance().replaceFragment(getContext2(DashboardFragment.this), ReceiveTokenStatusFragment.newInstance(null, txnDetail), "SEND_TOKEN_USER_DETAILS_FRAGMENT", R.id.fl_main_activity, true, true);
                }
            } else {
                // On failure a popup appears only when a locked-details entry is stored for this
                // transaction id. It shows the server's message, or the internal-error text when
                // the response is null.
                if (PreferenceHelper.getInstance(getContext2(DashboardFragment.this)).contains("PF_TOKEN_LOCKED_DETAILS" + getSelectedWalletAddress(DashboardFragment.this))) {
                    String lockedItem = PreferenceHelper.getInstance(getContext2(DashboardFragment.this)).getString("PF_TOKEN_LOCKED_DETAILS" + getSelectedWalletAddress(DashboardFragment.this), "");
                    Type type = new TypeToken<HashMap<String, Object>>() {
                    }.getType();
                    // The stored entry is JSON for a string-keyed map, and the branch below checks
                    // whether the transaction id is one of its keys.
                    Map<String, Object> map = new Gson().fromJson(lockedItem, type);
                    if (map.containsKey(getSelectedWalletAddress(DashboardFragment.this))) {
                        map.get(getSelectedWalletAddress(DashboardFragment.this));
                        new PopupDialogs().showOkPopup(getContext2(DashboardFragment.this), getContext2(DashboardFragment.this).getResources().getString(R.string.text_alert), response != null ? response.getMessage() : getContext2(DashboardFragment.this).getResources().getString(R.string.message_internal_server_error));
                    } else {
                        new PopupDialogs().showOkPopup(getContext2(DashboardFragment.this), getContext2(DashboardFragment.this).getResources().getString(R.string.text_alert), response != null ? response.getMessage() : getContext2(DashboardFragment.this).getResources().getString(R.string.message_internal_server_error));
                    }
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(getContext2(DashboardFragment.this), getContext2(DashboardFragment.this).getString(R.string.text_please_wait));
        }
    }

    /**
     * Loads the wallet's full transaction list for the dashboard. It shows no loader of its own,
     * so the progress bar from the layout stays visible until onPostExecute hides it.
     */
    public final class TransactionHistoryTask extends AsyncTask<Void, Void, PayDetails> {
        private TspInteractionManager tspManager;

        public TransactionHistoryTask() {
            tspManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        }

        @Override
        public PayDetails doInBackground(Void... params) {
            // The reference is the 001 prefix plus 32 random characters, the same shape as the id
            // in VpaVerifyTask.
            String txnRefId = "001" + AppUtils.getInstance().generateRandomString(32);
            return tspManager.getAllTxn(txnRefId, getUserInfo(DashboardFragment.this), PreferenceHelper.getInstance(getContext2(DashboardFragment.this)).getString("USER_VPA", ""), PreferenceHelper.getInstance(getContext2(DashboardFragment.this)).getString("USER_WALLET_ADDRESS", ""));
        }

        @Override
        public void onPostExecute(PayDetails response) {
            // A success with entries refreshes the people grid and shows the list. A success with
            // no entries shows the no-transaction text. Any failure or null response falls through
            // to showTransactionError.
            if (response != null && response.isSuccess()) {
                if (response.getTxnDetails() != null && response.getTxnDetails().size() > 0) {
                    updatePeopleFromTransactions(response);
                    getNoTransactionText(DashboardFragment.this).setVisibility(View.GONE);
                    getProgressBar(DashboardFragment.this).setVisibility(View.GONE);
                    getTransactionRecycler(DashboardFragment.this).setVisibility(View.VISIBLE);
                    // The adapter receives the list in the reverse of the server's order.
                    getTransactionAdapter(DashboardFragment.this).replaceTransactions(AppUtils.reverseList(response.getTxnDetails()));
                    getTransactionAdapter(DashboardFragment.this).notifyDataSetChanged();
                } else {
                    getProgressBar(DashboardFragment.this).setVisibility(View.GONE);
                    getNoTransactionText(DashboardFragment.this).setVisibility(View.VISIBLE);
                    getNoTransactionText(DashboardFragment.this).setText(getContext2(DashboardFragment.this).getResources().getString(R.string.text_no_transaction_displayed));
                }
            } else {
                showFetchError(DashboardFragment.this);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads the token requests waiting for this wallet to pay them; the bell opens them and its
     * count shows how many there are.
     */
    public final class CollectRequestsTask extends AsyncTask<Void, Void, PayDetails> {
        private TspInteractionManager tspManager;

        public CollectRequestsTask() {
            tspManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        }

        @Override
        public PayDetails doInBackground(Void... params) {
            String txnRefId = AppUtils.getInstance().generateRandomString(16);
            return tspManager.getCollect(txnRefId, DeviceInfo.getInstance().getDeviceDetails(), PreferenceHelper.getInstance(getContext2(DashboardFragment.this)).getString("PHONE_NUMBER", ""), PreferenceHelper.getInstance(getContext2(DashboardFragment.this)).getString("USER_VPA", ""));
        }

        @Override
        public void onPostExecute(PayDetails response) {
            // True only for a successful response with at least one entry. For example, three
            // entries show a badge of "3", and a failure hides the badge. The response is kept
            // even on failure, but the bell opens it only while this flag is true.
            hasNotifications = response != null && response.isSuccess() && response.getTxnDetails() != null && response.getTxnDetails().size() > 0;
            notificationData = response;
            notificationCountText.setVisibility(hasNotifications ? View.VISIBLE : View.GONE);
            notificationCountText.setText(hasNotifications ? String.valueOf(response.getTxnDetails().size()) : "");
        }
    }

    /**
     * The static accessors below let the inner task classes read the fragment's current fields at
     * the moment they run, rather than values copied when the task was created.
     */
    private static RecyclerView getTransactionRecycler(DashboardFragment fragment) {
        return fragment.transactionRecycler;
    }

    private static TransactionAdapter getTransactionAdapter(DashboardFragment fragment) {
        return fragment.transactionAdapter;
    }

    private static ProgressBar getProgressBar(DashboardFragment fragment) {
        return fragment.progressBar;
    }

    private static void showFetchError(DashboardFragment fragment) {
        fragment.showTransactionError();
    }

    private static AppCompatTextView getNoTransactionText(DashboardFragment fragment) {
        return fragment.noTransactionText;
    }

    private static TransactionDetails getUserInfo(DashboardFragment fragment) {
        return fragment.userInfo;
    }

    /**
     * Returns the context saved in onAttach, not Fragment.getContext(), so the tasks use that
     * stored context.
     */
    private static Context getContext2(DashboardFragment fragment) {
        return fragment.context;
    }

    private static BooleanCallback getPermissionCallback(DashboardFragment fragment) {
        return fragment.permissionCallback;
    }

    /**
     * Returns the transaction id saved by onTransactionClicked, which is used to build the
     * locked-details preference key.
     */
    private static String getSelectedWalletAddress(DashboardFragment fragment) {
        return fragment.selectedWalletAddress;
    }
}
