/*
 * Shows a confirmation screen for loading tokens, then either pays through an external UPI app or
 * sends a direct debit request to the token service. Arguments from newInstance are read in
 * onCreate and drive initViews, which picks the UPI or bank-details panel through isFromFlag;
 * showTokens fills the shared tokens list from the session or the wallet. A click on the load
 * button either starts the UPI chooser, whose reply arrives in onActivityResult, or calls
 * submitLoadToken directly. Both paths run LoadTokenTask, which builds the payment request off the
 * main thread and then opens the status screen or an error dialog.
 */
package org.elnenor.token.loadtoken;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.AccountDetail;

import adapter.TokenListAdapter;

import androidx.core.content.ContextCompat;

import app.wallet.StartStopListener;

import session.SessionManager;
import session.TokenEntry;

import app.model.transfer.Amount;
import app.model.transfer.BankGroup;
import app.model.transfer.CustomerDetails;
import app.model.transfer.LabeledValue;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.ResultStatus;
import app.model.transfer.TransactionRecord;

import app.model.DataHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;
import org.elnenor.token.utils.model.Token;

public class LoadTokenFragment extends Fragment implements View.OnClickListener {

    private static final String LOG_TAG = "Load_Token_UPI_Intent";

    private AppCompatTextView userNameView, bankAccountView, bankNameView,
            ifscCodeView, totalAmountView, upiUserNameView, chosenTokensView;

    private AppCompatButton loadTokenButton;

    private RecyclerView tokenListView;

    private LinearLayoutCompat userDetailsLayout, upiDetailsLayout;

    private RelativeLayout tokenListLayout;

    private Context context;

    /**
     * Total to load, read from the arguments; it is shown in the summary, sent as the UPI "am"
     * parameter and formatted to two decimals as the request total.
     */
    private double amount;

    /**
     * Filled by showTokens and handed by reference to LoadTokenTask, so the task sends whatever
     * this list holds when it runs.
     */
    public List<Token> tokens = new ArrayList<>();

    private TokenListAdapter tokenAdapter;

    /**
     * Built in onClick for the UPI path, then replaced by a non-empty txnRef from the UPI reply
     * before it is sent to the service as upiRefId.
     */
    private String transactionRef;

    private AccountDetails bankDetails;

    /**
     * isFromFlag selects the UPI flow (true) or the bank debit flow (false); hasTokenData set to
     * true skips showTokens, so the list isn't filled by this screen.
     */
    private boolean hasTokenData, isFromFlag;

    private String title = "Load Token", statusMessage, tokenValue, tokenCode, tokenStatus, tokenSerial;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // onAttach runs before onCreate in the fragment lifecycle, so context is already set when
        // it is used here.
        super.onCreate(savedInstanceState);

        AppUtils.getInstance().hideTitleBar(context);

        // The keys read here must match those written in newInstance; without arguments the fields
        // keep their defaults, which means amount 0, no bank details and the debit flow.
        if (getArguments() != null) {
            amount = getArguments().getDouble("KEY_FRAGMENT_LOAD_TOKEN_AMOUNT");
            bankDetails = getArguments().getParcelable("KEY_BANK_DETAILS");
            hasTokenData = getArguments().getBoolean("KEY_FRAGMENT_DATA");
            isFromFlag = getArguments().getBoolean("KEY_IS_FROM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        return layoutinflater.inflate(R.layout.fragment_confirm_load_token, viewgroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // showTokens must run after initViews because it uses the list views that initViews looks
        // up.
        if (!hasTokenData) {
            showTokens();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The casts to AppCompatActivity require the host activity to be one; any other host throws
     * ClassCastException here.
     */
    private void initViews(View view) {

        AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.title_confirm_load_token));
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.drawable.background_gradient);
        AppUtils.getInstance().updateStatusBarColor((AppCompatActivity) context, Color.TRANSPARENT);
        AppUtils.getInstance().setTitleBarStyle(context, Color.TRANSPARENT, ContextCompat.getColor(context, R.color.black));

        userDetailsLayout = view.findViewById(R.id.ll_load_token_user_details);
        userNameView = view.findViewById(R.id.tv_load_token_user_name);
        bankAccountView = view.findViewById(R.id.tv_load_token_bank_account);
        bankNameView = view.findViewById(R.id.tv_load_token_bank_name);
        ifscCodeView = view.findViewById(R.id.tv_load_token_bank_ifsc_code);
        loadTokenButton = view.findViewById(R.id.btn_load_token);
        totalAmountView = view.findViewById(R.id.tv_load_token_total_amount);

        tokenListView = view.findViewById(R.id.rv_load_token_list);
        chosenTokensView = view.findViewById(R.id.tv_confirm_tokens_chosen);
        tokenListLayout = view.findViewById(R.id.rl_confirm_tokens_list);

        loadTokenButton.setOnClickListener(this);

        upiDetailsLayout = view.findViewById(R.id.ll_load_token_upi);
        upiUserNameView = view.findViewById(R.id.tv_load_upi_user_name);

        // The UPI panel shows only the stored user name, while the debit panel shows the bank
        // fields set below.
        if (isFromFlag) {
            userDetailsLayout.setVisibility(View.GONE);
            upiDetailsLayout.setVisibility(View.VISIBLE);
            upiUserNameView.setText(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
        } else {
            userDetailsLayout.setVisibility(View.VISIBLE);
        }

        // Each bank field is set only when its value is non-null, so a missing value leaves the
        // layout's own text in place.
        if (this.bankDetails != null) {
            if (this.bankDetails.getAccountHolderName() != null) {
                bankAccountView.setText(this.bankDetails.getAccountHolderName());
            }
            if (this.bankDetails.getStatus() != null) {
                bankNameView.setText(this.bankDetails.getStatus());
            }
            if (this.bankDetails.getAccountType() != null) {
                ifscCodeView.setText(this.bankDetails.getAccountType());
            }
        }

        userNameView.setText(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));

        totalAmountView.setText(String.format(context.getResources().getString(R.string.text_transaction_amount),
                AppUtils.getInstance().formatTwoDecimals(amount)));
    }

    /**
     * Rebuilds the list on each call: clear first, then copy every session entry as a Token with
     * its denomination and count.
     */
    private void showTokens() {
        chosenTokensView.setVisibility(View.VISIBLE);
        tokenListLayout.setVisibility(View.VISIBLE);
        tokens.clear();
        int count = 0;
        for (Map.Entry<String, TokenEntry> entry : SessionManager.getInstance().getTokenMap().entrySet()) {

            TokenEntry val = entry.getValue();
            // count always equals the current size, so inserting at that index appends in the
            // map's iteration order.
            tokens.add(count, new Token(val.getDenomination(), val.getCount()));
            count++;
        }

        // Nothing selected: fall back to the wallet's non-empty tokens
        if (tokens.size() == 0) {
            for (Token token :
                    AppUtils.getInstance().mapToTokens(SessionManager.getInstance().getWalletTokens())) {
                if (token.getCount() != 0)
                    tokens.add(token);
            }
        }

        // The list is sorted whichever source filled it, so the adapter always shows denominations
        // in ascending order; if both sources are empty, the adapter gets an empty list.
        AppUtils.getInstance().sortTokensAscending(tokens);

        tokenAdapter = new TokenListAdapter(context, tokens);
        tokenListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        tokenListView.setAdapter(tokenAdapter);
    }

    /**
     * amount and dataHolder are boxed, so passing null for either throws NullPointerException when
     * it is unboxed into the Bundle.
     */
    public static LoadTokenFragment newInstance(Double amount, AccountDetails accountDetails, Boolean dataHolder,
                                                boolean isFrom) {

        LoadTokenFragment fragment = new LoadTokenFragment();
        Bundle args = new Bundle();
        args.putDouble("KEY_FRAGMENT_LOAD_TOKEN_AMOUNT", amount);
        args.putParcelable("KEY_BANK_DETAILS", accountDetails);
        args.putBoolean("KEY_FRAGMENT_DATA", dataHolder);
        args.putBoolean("KEY_IS_FROM", isFrom);
        fragment.setArguments(args);
        return fragment;
    }

    public void startUpiPayment(View view) {

        Uri uri = Uri.parse("upi://pay?pa=" + PreferenceHelper.getInstance(context).getString("USER_VPA", "") + "&pn="
                + PreferenceHelper.getInstance(context).getString("USER_NAME", "") + "&mc=0000&tr=" + transactionRef
                + "&am=" + amount);

        launchUpiIntent(uri);
    }

    private void launchUpiIntent(Uri uri) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_VIEW);
        sendIntent.setData(uri);

        Intent chooser = Intent.createChooser(sendIntent, "Pay with...");
        // Request code 1 routes the chosen app's reply back to onActivityResult; the chooser lets
        // the user pick any app that handles the link.
        startActivityForResult(chooser, 1, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A missing reply or reply data counts as a failed payment, and no request is sent.
        if (data != null && data.getDataString() != null) {

            // Checking if the response string data contains scheme or not
            if (!data.getDataString().contains("://")) {
                data.setData(Uri.parse("response://intent?" + data.getDataString()));
            }

            DataHolder dataHolder = new DataHolder();
            Uri uri = Uri.parse(data.getDataString()); // Obtain uri from intent.

            // getQueryParameter matches names case-sensitively, so only "Status" and "txnRef"
            // spelled exactly this way are read here.
            dataHolder.setFirst(uri.getQueryParameter("Status"));
            dataHolder.setSecond(uri.getQueryParameter("txnRef"));

            if (dataHolder.getSecond() != null && !dataHolder.getSecond().isEmpty()) {
                // Setting txnRef for further use
                transactionRef = dataHolder.getSecond();
            }

            // The exact "Status" key is tried first; when it is missing or not SUCCESS,
            // hasSuccessStatus checks again for the key in any letter case.
            if (dataHolder.getFirst() != null && dataHolder.getFirst().equalsIgnoreCase("SUCCESS"))
            // if intent response status is success
            {

                if (AppUtils.getInstance().isNetworkAvailable(context)) {

                    submitLoadToken("UPI", transactionRef);
                } else {
                    new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_no_internet),
                            context.getResources().getString(R.string.message_no_internet));
                }

            } else {
                // Reaches this branch when, for example, the reply carries "STATUS=success": the
                // exact lookup above found nothing, but the case-insensitive scan matches.
                if (hasSuccessStatus(uri)) {
                    Toast.makeText(context, "Payment Successful", Toast.LENGTH_SHORT).show();

                    if (AppUtils.getInstance().isNetworkAvailable(context)) {

                        submitLoadToken("UPI", transactionRef);
                    } else {
                        new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_no_internet),
                                context.getResources().getString(R.string.message_no_internet));
                    }

                } else {
                    Toast.makeText(context, "Payment Failed", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(context, "Payment Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks every query name so "status", "Status" or "STATUS" all count; it returns true only
     * when the value of that name equals SUCCESS, ignoring case.
     */
    private static boolean hasSuccessStatus(Uri uri) {
        for (String name : uri.getQueryParameterNames()) {
            if ("status".equalsIgnoreCase(name) && "SUCCESS".equalsIgnoreCase(uri.getQueryParameter(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks a dialog title and message by error code; a null status is treated like an internal
     * server error, and unknown codes show the server's own message.
     */
    private void showErrorDialog(ResultStatus status) {

        // ERRINTERSERVER is compared case-sensitively, while every other code here is matched
        // ignoring case.
        if (status == null || "ERRINTERSERVER".equals(status.getErrCode()) || "ERRNOARPC".equalsIgnoreCase(status.getErrCode())) {
            new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_internal_server_error),
                    context.getResources().getString(R.string.message_internal_server_error));

        } else if ("ERRCREDBL".equalsIgnoreCase(status.getErrCode()) || "ERRCRTDVIC".equalsIgnoreCase(status.getErrCode())
                || "ERRPSOREJECT".equalsIgnoreCase(status.getErrCode())) {
            new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_internal_server_error),
                    context.getResources().getString(R.string.message_error_create_device));

        } else if ("ERRFAILDEBIT".equalsIgnoreCase(status.getErrCode())) {
            new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.error_load_failed),
                    context.getResources().getString(R.string.message_err_fail_debit));

        } else {
            // Other Error
            new PopupDialogs().showOkPopup(context, getString(R.string.error_load_failed), status.getMessage());
        }
    }

    /**
     * The first argument becomes the task's payment mode ("UPI" or "DEBIT"), which also decides
     * which remitter fields are sent.
     */
    public void submitLoadToken(String requestId, String upiRef) {

        if (AppUtils.getInstance().isEnabled(context)) {
            new LoadTokenTask(tokens, requestId, upiRef).execute();
        } else {

            // When isEnabled reports false, no request is sent; the popup shows the
            // location-permission text, and OK opens this app's system settings page.
            new PopupDialogs().showOkCancelPopup(context,
                    context.getResources().getString(R.string.button_ok),
                    context.getResources().getString(R.string.button_cancel),
                    context.getResources().getString(R.string.text_location_permission), false, new StartStopListener() {
                        @Override
                        public void onStart() {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onStop() {

                        }
                    });
        }
    }


    /**
     * Inner class, so it reads the fragment's amount, bankDetails, isFromFlag and context directly
     * while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    public final class LoadTokenTask extends AsyncTask<Void, Void, ResultStatus> {

        /**
         * Set when the task is created and reused as both the request's last argument and the
         * success record's time.
         */
        private String requestId = CLUtilities.getInstance().getCurrentTimestamp();
        private Amount transactionRequest;
        private TspInteractionManager tspManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey,
                NetworkConstants.defaultValue);
        private String paymentMode, upiRefId;
        private List<Token> tokens;

        /**
         * The list is stored as given, not copied, so it is the fragment's own tokens list.
         */
        public LoadTokenTask(List<Token> tokens, String paymentMode, String upiRef) {
            this.tokens = tokens;
            this.paymentMode = paymentMode;
            upiRefId = upiRef;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loader stays up until onPostExecute dismisses it, on success and on failure
            // alike.
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
        }

        @Override
        public ResultStatus doInBackground(Void... params) {

            transactionRequest = new Amount();
            transactionRequest.setAmount(AppUtils.getInstance().formatTwoDecimals(amount));
            transactionRequest.setCurrency("INR");

            // Only tokens with a non-zero count are added, each keyed by its two-decimal
            // denomination with its count as text; for example, 3 of denomination 50 becomes one
            // entry with value "3".
            for (Token token :
                    tokens) {
                if (token.getCount() != 0) {
                    transactionRequest.addValue("" + AppUtils.getInstance().formatTwoDecimals(token.getDenomination()),
                            "" + token.getCount());
                }
            }

            ResponseEnvelope responseEnvelope = new ResponseEnvelope();
            responseEnvelope.setTransactionDetails(DeviceInfo.getInstance().getDeviceDetails());
            responseEnvelope.setVpa(PreferenceHelper.getInstance(LoadTokenFragment.this.getContext()).getString("PF_META_TSP_VPA", ""));
            responseEnvelope.setName(PreferenceHelper.getInstance(context).getString("PF_META_TSP_NAME", ""));
            responseEnvelope.setCode("0000");

            responseEnvelope.setVersion("1");
            responseEnvelope.setType("ENTITY");

            BankGroup beneficiary = new BankGroup();
            beneficiary.setGroupId("WALLET");
            // The beneficiary group carries the stored TSP wallet address, and the remitter group
            // below carries the user's own wallet address, with the same TYPE and TSPID fields.
            beneficiary.addBank(new AccountDetail("TYPE", PreferenceHelper.getInstance(context).getString("WALLET_TYPE", "custodian")));
            beneficiary.addBank(new AccountDetail("WALLETADDRESS", PreferenceHelper.getInstance(context).getString(
                    "PF_META_TSP_WALLET_ADDRESS", "")));
            beneficiary.addBank(new AccountDetail("TSPID", CLUtilities.getInstance().getVersionCode()));

            CustomerDetails customerDetails = new CustomerDetails();
            customerDetails.setSeqNum("1");
            customerDetails.setAddress(PreferenceHelper.getInstance(context).getString("USER_VPA", ""));
            customerDetails.setName(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
            customerDetails.setType("PERSON");

            BankGroup remitter = new BankGroup();
            remitter.setGroupId("WALLET");
            remitter.addBank(new AccountDetail("TYPE", PreferenceHelper.getInstance(context).getString("WALLET_TYPE", "custodian")));
            remitter.addBank(new AccountDetail("WALLETADDRESS", PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "")));
            remitter.addBank(new AccountDetail("TSPID", CLUtilities.getInstance().getVersionCode()));
            remitter.addBank(new AccountDetail("paymentMode", paymentMode));
            // A UPI payment adds upiRefId when it is non-null, and a debit adds ACNUM only when
            // bank details were passed; the debit path from onClick passes "" for the UPI
            // reference, which is never read.
            if (paymentMode.equalsIgnoreCase("UPI") && upiRefId != null) {
                remitter.addBank(new AccountDetail("upiRefId", upiRefId));
            } else if (paymentMode.equalsIgnoreCase("DEBIT") && bankDetails != null) {
                remitter.addBank(new AccountDetail("ACNUM", bankDetails.getAccountNumber()));
            }

            // A fresh id from generateRequestId is sent alongside the task's timestamp requestId,
            // so each call carries both.
            return tspManager.payWithAddress(AppUtils.getInstance().generateRequestId(), DeviceInfo.getInstance().getDeviceDetails(), beneficiary, remitter,
                    transactionRequest,
                    PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""),
                    customerDetails,
                    responseEnvelope, requestId);
        }

        @Override
        public void onPostExecute(ResultStatus result) {
            AppUtils.getInstance().dismissLoader(context);

            // A null result counts as failure and reaches showErrorDialog, which shows the
            // internal server error dialog for null.
            if (result != null && result.isSuccess()) {
                TransactionRecord record = new TransactionRecord();
                record.setTxnTime(requestId);
                record.setTxnStatus("SUCCESS");
                record.setTxnId(result.getMsgId());
                record.setTxnCategory(paymentMode);
                LabeledValue labeledValue = new LabeledValue();

                // For UPI the record keeps the UPI reference as its code, and labeledValue stays
                // empty; for debit it is filled from the bank details when they exist.
                if (isFromFlag) {
                    record.setTxnCode(upiRefId);
                } else if (bankDetails != null) {
                    labeledValue.setKey(bankDetails.getStatus());
                    labeledValue.setValue(bankDetails.getAccountHolderName());
                    labeledValue.setLabel(bankDetails.getWalletAddress());
                }

                // Replaces this screen with the status screen, passing the record, the result's
                // error code and the same Amount that was sent.
                AppUtils.getInstance().replaceFragment(context, LoadTokenStatusFragment
                                .newInstance(record, result.getErrCode(), transactionRequest, "FROM_DASHBOARD", labeledValue),
                        "LOAD_TOKEN_STATUS_FRAGMENT", R.id.fl_main_activity, false, true);
            } else {
                // On failure the session is marked as having no tokens available before the error
                // dialog is shown.
                if (SessionManager.getInstance() != null)
                    SessionManager.getInstance().setTokensAvailable(false);

                showError(LoadTokenFragment.this, result);
            }
        }
    }

    /**
     * These static helpers return the fragment's private fields; showError is what the task uses
     * to reach showErrorDialog.
     */
    public static Context getContext(LoadTokenFragment confirmLoadTokenFragment) {
        return confirmLoadTokenFragment.context;
    }

    public static double getAmount(LoadTokenFragment confirmLoadTokenFragment) {
        return confirmLoadTokenFragment.amount;
    }

    public static AccountDetails getBankDetails(LoadTokenFragment confirmLoadTokenFragment) {
        return confirmLoadTokenFragment.bankDetails;
    }

    public static boolean isFrom(LoadTokenFragment confirmLoadTokenFragment) {
        return confirmLoadTokenFragment.isFromFlag;
    }

    public static void showError(LoadTokenFragment confirmLoadTokenFragment, ResultStatus result) {
        confirmLoadTokenFragment.showErrorDialog(result);
    }

    @Override
    public void onClick(View v) {


        // The UPI path creates a new reference of "GTZ" plus 32 random characters (35 in all) on
        // each click and sends nothing until the UPI app replies; the debit path sends at once
        // when a network is available.
        if (v.getId() == R.id.btn_load_token) {
            if (isFromFlag) {
                transactionRef = "GTZ" + AppUtils.getInstance().generateRandomString(32);
                startUpiPayment(v);
            } else {
                if (AppUtils.getInstance().isNetworkAvailable(context)) {
                    submitLoadToken("DEBIT", "");
                } else {
                    new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_no_internet),
                            context.getResources().getString(R.string.message_no_internet));
                }
            }
        }
    }
}
