/*
 * Shows a screen to confirm an unload, then sends the unload request. newInstance packs the total
 * amount and bank details, onCreate unpacks them, and onViewCreated fills the labels and builds
 * the token list. A click on the unload button calls startUnload, which creates a transaction id
 * and a timestamp and asks CLUtilities for credentials. If the result is not empty, it runs
 * UnloadTokenTask, which sends payWithCredentials in the background. The task then shows an error
 * popup chosen by error code, or refreshes the balance and opens the status screen. The fields
 * context, transactionId, bankDetails and loadAmount are shared state that the task reads through
 * static accessors.
 */
package org.elnenor.token.unloadtoken;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.AccountDetail;
import adapter.TokenListAdapter;
import token.ChangeItem;
import token.TokenAmount;
import token.TokenDetails;
import app.model.transfer.Amount;
import app.model.transfer.BankAccountDetails;
import app.model.transfer.BankGroup;
import app.model.transfer.CustomerDetails;
import app.model.transfer.DataItem;
import app.model.transfer.LabeledValue;
import app.model.transfer.PayResponse;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.TransactionRecord;
import app.model.transfer.VerifiedIdentity;
import session.SessionManager;
import session.TokenEntry;
import androidx.core.content.ContextCompat;
import app.wallet.OnboardingStep;
import app.wallet.StartStopListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import org.elnenor.token.utils.TokenCalculator;
import org.elnenor.token.utils.model.Token;

/**
 * Confirms the unload amount and unloads the listed tokens to the linked bank account.
 */
public class UnloadTokenFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used for resources, preferences, popups and the task, so it is null
     * until the fragment is attached.
     */
    private Context context;

    /**
     * Read from the arguments in onCreate, and 0.0 when missing. Used for the total label, for the
     * fallback token split, and as the request and credential amount.
     */
    private double loadAmount;

    private AppCompatTextView userNameView, bankAccountView, bankNameView, ifscCodeView, totalAmountView;

    private RecyclerView tokenListView;

    private AppCompatButton unloadButton;

    private TokenListAdapter tokenAdapter;

    private String title = "Unload Token";

    /**
     * Bank details from the arguments, or null when they were not provided. bindViews checks each
     * getter for null before showing the value.
     */
    private AccountDetails bankDetails;

    /**
     * Set again on each unload click by startUnload. The task later reads it as the account number
     * and as the first argument to payWithCredentials.
     */
    private String transactionId;

    /**
     * Rebuilt by setupTokenList and passed to startUnload when the button is clicked.
     */
    public List<Token> tokens = new ArrayList<>();



    private static final String KEY_BANK_DETAILS = "KEY_BANK_DETAILS";

    /**
     * An inner (non-static) class, so it reads the fragment's fields directly. It is created only
     * from the PAY credential callback, with the tokens, the shared timestamp and the credential
     * data items.
     */
    public final class UnloadTokenTask extends AsyncTask<Void, Void, PayResponse> {
        private TspInteractionManager tspManager;
        public Amount request;

        /**
         * The timestamp made in startUnload. The same value went to requestCredential, and here it
         * becomes the holder name, the status record's time and the last argument to
         * payWithCredentials.
         */
        public String requestRef;
        public List<Token> tokens ;
        public  List<DataItem> accountList;
        public UnloadTokenTask(List<Token> tokens, String timeStamp , List<DataItem> accounts) {
            tspManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
            this.tokens = tokens;
            this.requestRef = timeStamp;
            this.accountList = accounts;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. onPostExecute dismisses this loader
            // first, whatever the outcome.
            AppUtils.getInstance().showLoader(getHostContext(UnloadTokenFragment.this), getHostContext(UnloadTokenFragment.this).getResources().getString(R.string.text_please_wait));
        }

        @Override
        protected PayResponse doInBackground(Void... params) {
            // Kept in a field because onPostExecute passes it to the registration check and to the
            // status screen, so it is only set once doInBackground has run.
            request = new Amount();
            BankAccountDetails deviceBankAccountRequest = new BankAccountDetails();
            String vpa = PreferenceHelper.getInstance(getHostContext(UnloadTokenFragment.this)).getString("PHONE_NUMBER", "");
            deviceBankAccountRequest.setEmail(vpa);
            // The account-number slot carries the transaction id generated in startUnload.
            deviceBankAccountRequest.setAccountNumber(transactionId);
            deviceBankAccountRequest.setIfsc("PAY");
            deviceBankAccountRequest.setRef("PAY");
            deviceBankAccountRequest.setCity("PAY");
            deviceBankAccountRequest.setPincode(AppUtils.getInstance().generateRandomNumber(12) + "");
            deviceBankAccountRequest.setVersion("1");
            deviceBankAccountRequest.setBranch("http://upi");
            deviceBankAccountRequest.setBankName("");
            deviceBankAccountRequest.setPostal("00");
            deviceBankAccountRequest.setExtra(CLUtilities.getInstance().getAppCode());
            deviceBankAccountRequest.setHolderName(requestRef);
            deviceBankAccountRequest.setRemarks("54");
            // hardcode values

            BankGroup accountGroup = new BankGroup();
            accountGroup.setGroupId("WALLET");
            accountGroup.addBank(new AccountDetail("ACTYPE", "WALLET"));
            accountGroup.addBank(new AccountDetail("WALLETADDRESS", PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "")));
            accountGroup.addBank(new AccountDetail("TSPID", CLUtilities.getInstance().getVersionCode()));
            accountGroup.addBank(new AccountDetail("ACNUM", bankDetails.getAccountNumber()));

            // Identity built from the stored wallet address and user name.
            VerifiedIdentity deviceVerifiedIdentityRequest = new VerifiedIdentity();
            deviceVerifiedIdentityRequest.setType("ACCOUNT");
            deviceVerifiedIdentityRequest.setId(PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""));
            deviceVerifiedIdentityRequest.setVerifiedAddress("TRUE");
            deviceVerifiedIdentityRequest.setVerifiedName(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));

            // Sender envelope built from device details and the stored VPA, user name and KYC
            // status.
            ResponseEnvelope responseEnvelopeRequest = new ResponseEnvelope();

            responseEnvelopeRequest.setTransactionDetails(DeviceInfo.getInstance().getDeviceDetails());
            responseEnvelopeRequest.setVpa(PreferenceHelper.getInstance(getContext()).getString("USER_VPA",""));
            responseEnvelopeRequest.setName(PreferenceHelper.getInstance(context).getString("USER_NAME",""));
            responseEnvelopeRequest.setCode("0000");
            responseEnvelopeRequest.setVersion("1");
            responseEnvelopeRequest.setType("PERSON");
            responseEnvelopeRequest.setKycStatus(PreferenceHelper.getInstance(context).getString("KYC_COMPLETED",""));


            // Counterparty details taken from the stored TSP VPA and name preferences.
            CustomerDetails customerDetails = new CustomerDetails();
            customerDetails.setSeqNum("1");

            customerDetails.setAddress(PreferenceHelper.getInstance(context).getString("PF_META_TSP_VPA", ""));
            customerDetails.setName(PreferenceHelper.getInstance(context).getString("PF_META_TSP_NAME", ""));
            customerDetails.setType("PERSON");
            customerDetails.setCode("0000");

            // The total is formatted to two decimals, and the currency is fixed as INR.
            request.setAmount(AppUtils.getInstance().formatTwoDecimals(loadAmount));
            request.setCurrency("INR");

            // Only denominations with a nonzero count are added. For example, tokens 10×2 and 50×0
            // add one value for denomination 10 with count "2".
            for (Token token : tokens){
                if (token.getCount() == 0 ){
                    continue;
                }
                else
                    request.addValue(AppUtils.getInstance().formatTwoDecimals(token.getDenomination())+"", token.getCount()+"");
            }

            // Blocking network call made off the UI thread. Its PayResponse may be null, and
            // onPostExecute handles that case first.
            return tspManager.payWithCredentials(getTransactionId(UnloadTokenFragment.this), DeviceInfo.getInstance().getDeviceDetails(), request, accountList, deviceBankAccountRequest, accountGroup, deviceVerifiedIdentityRequest, responseEnvelopeRequest,customerDetails,requestRef);



        }

        @Override
        protected void onPostExecute(PayResponse response) {

            AppUtils.getInstance().dismissLoader(getHostContext(UnloadTokenFragment.this));
            // The checks run in order and stop early, so checkRegistrationState runs only for a
            // non-null, successful response. Any failure starts an account sync whose callback
            // clears the session's registered flag when the result is false.
            if (response == null || !response.isSuccess() || !checkRegistrationState(UnloadTokenFragment.this,response, request,tokens,requestRef)) {
                AppUtils.getInstance().syncAccount(getHostContext(UnloadTokenFragment.this), (Boolean registered)
                        -> handleWalletRegistration(registered));

                // A null response shows the generic error message.
                if (response == null) {
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(getHostContext(UnloadTokenFragment.this),
                            getString(R.string.error_unload_failed),
                            getHostContext(UnloadTokenFragment.this).getResources().getString(R.string.message_generic_error));
                }
                else if ("ERRINTERSERVER".equals(response.getErrCode()) || "ERRNOARPC".equalsIgnoreCase(response.getErrCode())) {

                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(getHostContext(UnloadTokenFragment.this),
                            getHostContext(UnloadTokenFragment.this).getResources().getString(R.string.title_internal_server_error),
                            getHostContext(UnloadTokenFragment.this).getResources().getString(R.string.message_internal_server_error));
                }
                else if("ERRCRTDVIC".equalsIgnoreCase(response.getErrCode()) || "ERRPSOREJECT".equalsIgnoreCase(response.getErrCode())){

                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(getHostContext(UnloadTokenFragment.this),
                            getHostContext(UnloadTokenFragment.this).getResources().getString(R.string.title_internal_server_error),
                            getHostContext(UnloadTokenFragment.this).getResources().getString(R.string.message_error_create_device));
                }
                else if("ERRCREDBL".equalsIgnoreCase(response.getErrCode())){
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(getHostContext(UnloadTokenFragment.this),
                            getString(R.string.error_unload_failed),
                            getString(R.string.error_failed_to_unload_erupee));
                }
                else {
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(getHostContext(UnloadTokenFragment.this),
                            getString(R.string.error_unload_failed),
                            response.getMessage());
                }

                // Return here so that no failure reaches the balance refresh or the status screen.
                return;
            }

            // START Update UI
            AppUtils.getInstance().refreshBalance(getHostContext(UnloadTokenFragment.this));

            // update transfer status
            TransactionRecord txnStatus = new TransactionRecord();
            txnStatus.setTxnTime(requestRef);
            txnStatus.setTxnStatus("SUCCESS");
            txnStatus.setTxnId(response.getMsgId());
            // Maps bank details into a key/value/label triple: status as key, account holder name
            // as value, wallet address as label.
            LabeledValue bankValue = new LabeledValue();
            bankValue.setKey(getBankDetails(UnloadTokenFragment.this).getStatus());
            bankValue.setValue(getBankDetails(UnloadTokenFragment.this).getAccountHolderName());
            bankValue.setLabel(getBankDetails(UnloadTokenFragment.this).getWalletAddress());

//             displays traStatus
            AppUtils.getInstance().replaceFragment(getHostContext(UnloadTokenFragment.this), UnloadTokenStatusFragment.newInstance(txnStatus, response.getErrCode(), request, "FROM_DASHBOARD", bankValue),
                    "UN_LOAD_TOKEN_STATUS_FRAGMENT", R.id.fl_main_activity, false, true);
            // END Update UI
        }
        /**
         * Only a false result changes state, by marking the session as not registered. A true
         * result leaves the session as it is.
         */
        private static void handleWalletRegistration(Boolean registered) {
            if (!registered) {
                SessionManager.getInstance().setRegistered(false);
            }
        }


    }



    /**
     * Packs the total amount and the parcelable bank details into the arguments that onCreate
     * reads.
     */
    public static UnloadTokenFragment newInstance(double totalAmount,AccountDetails accDetail) {

        UnloadTokenFragment fragment = new UnloadTokenFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_BANK_DETAILS, accDetail);
        args.putDouble("KEY_FRAGMENT_LOAD_TOKEN_AMOUNT", totalAmount);
        fragment.setArguments(args);
        return fragment;
    }

    public UnloadTokenFragment() {
    }

    /**
     * Static accessors through which the inner task and callbacks read the fragment's private
     * state.
     */
    public static Context getHostContext(UnloadTokenFragment fragment) {
        return fragment.context;
    }

    public static String getTransactionId(UnloadTokenFragment fragment) {
        return fragment.transactionId;
    }

    public static AccountDetails getBankDetails(UnloadTokenFragment fragment) {
        return fragment.bankDetails;
    }

    public static double getLoadAmount(UnloadTokenFragment fragment) {
        return fragment.loadAmount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_unload_token, container, false);
        return view;
    }

    /**
     * Static bridge so the task can call the private verifyRegistration on a given fragment.
     */
    public static boolean checkRegistrationState(UnloadTokenFragment fragment,PayResponse response, Amount deviceAmount, List<Token> tokens, String time){
       return fragment.verifyRegistration(response, deviceAmount, tokens,time);
    }

    /**
     * Returns true only when the response has an ARPC signature item and registerState accepts the
     * stored phone number, the device payer name, the wallet address and that item's data name.
     * Any false result also clears the session's registered flag.
     */
    private boolean verifyRegistration(PayResponse response, Amount deviceAmount, List<Token> tokens, String timeStamp){

        DataItem debitTxn = response.findArpcSignature();

        boolean registration = false;

        // verify registration txn state
        if (debitTxn != null) {
            registration = SessionManager.getInstance().getClServices().registerState(
                    PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""),
                    DeviceInfo.getInstance().getDeviceDetails().getPayerName(),
                    PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""),
                    debitTxn.getData().getName()
            );

        }

        if (!registration) {
            // Checks the session manager for null before setting the flag.
            if (SessionManager.getInstance() != null){
                SessionManager.getInstance().setRegistered(false);
            }
        }
        return registration;
    }

    /**
     * Runs on the UI thread from onClick. It sets the transaction id and the timestamp first,
     * because both the callback and the later task need the same values.
     */
    private void startUnload(OnboardingStep step, final Double amount ,final List<Token> tokens) {

        transactionId = AppUtils.getInstance().generateRequestId();
        TokenDetails deviceTokenDetails = new TokenDetails();
        final String requestRef = CLUtilities.getInstance().getCurrentTimestamp();

        // A callback is built only for the PAY step. For any other step, requestCredential
        // receives null.
        CLUtilities.ResultCallback callback =
                step == OnboardingStep.PAY
                        ? new CLUtilities.ResultCallback(transactionId) {
                    @Override
                    public void onResult(List<DataItem> data) {

                        // A null or empty credential result shows an error popup and no unload
                        // request is sent.
                        if (data == null || data.size() == 0) {
                            PopupDialogs popupDiaologs = new PopupDialogs();
                            popupDiaologs.showOkPopup(getHostContext(UnloadTokenFragment.this), getHostContext(UnloadTokenFragment.this).getResources().getString(R.string.title_failed_to_un_load_token),
                                    getHostContext(UnloadTokenFragment.this).getResources().getString(R.string.message_generic_error));
                        }
                        else {
                            // Each successful callback starts a new task with the same tokens and
                            // timestamp used for the credential request.
                            UnloadTokenTask unloadTokenTask = new UnloadTokenTask(tokens, requestRef, data);
                            unloadTokenTask.execute();
                        }
                    }
                }
                        : null;
        try {
            // The change list is sent empty. Only the consumed tokens are filled in.
            ArrayList<ChangeItem> changeItems = new ArrayList<>();
            ArrayList<TokenAmount> consumedTokens = new ArrayList<>() ;
            // Zero-count tokens are left out, as in the task's request, so the credential and pay
            // payloads list the same denominations.
            for (Token token : tokens){
                if (token.getCount() == 0){
                    continue;
                }
                TokenAmount tokenAmount = new TokenAmount();
                tokenAmount.quantity = token.getCount()+"";
                tokenAmount.value = AppUtils.getInstance().formatTwoDecimals(token.getDenomination())+"";
                consumedTokens.add(tokenAmount);
            }
            deviceTokenDetails.changeItems = changeItems;
            deviceTokenDetails.tokenAmounts = consumedTokens;

            // Asks for credentials using the stored phone number, the VPA and the TSP VPA, and the
            // amount formatted to two decimals. The result comes later through the callback.
            CLUtilities.getInstance().requestCredential(context, transactionId,
                    PreferenceHelper.getInstance(getContext()).getString("PHONE_NUMBER",""),
                    AppUtils.getInstance().formatTwoDecimals(amount), step,
                    PreferenceHelper.getInstance(getContext()).getString("USER_VPA",""),
                    PreferenceHelper.getInstance(getContext()).getString("PF_META_TSP_VPA",""),
                    deviceTokenDetails, callback,requestRef);

        } catch (Exception e) {
            PopupDialogs popupDiaologs = new PopupDialogs();
            popupDiaologs.showOkPopup(context, context.getResources().getString(R.string.title_failed_to_un_load_token),
                    context.getResources().getString(R.string.message_generic_error));
        }

    }

    private String buildTokenJson() {
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (Map.Entry<String, TokenEntry> entry : SessionManager.getInstance().getTokenMap().entrySet()) {
            TokenEntry te = entry.getValue();
            if (index == 0) {
                sb.append("{\"den\":\"");
            } else {
                sb.append(",{\"den\":\"");
            }
            sb.append(AppUtils.getInstance().formatTwoDecimals(te.getDenomination()));
            sb.append("\",\"qty\":\"").append(te.getCount());
            sb.append("\"}");
            index++;
        }
        return sb.toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is hidden as soon as the fragment is created, before bindViews sets the
        // title text and styles it.
        AppUtils.getInstance().hideTitleBar(context);

        if (getArguments() != null) {
            // getDouble returns 0.0 when the key is missing, and getParcelable returns null.
            loadAmount = getArguments().getDouble("KEY_FRAGMENT_LOAD_TOKEN_AMOUNT");
            bankDetails = getArguments().getParcelable(KEY_BANK_DETAILS);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupTokenList();

    }

    private void bindViews(View view) {
        AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.title_confirm_un_load_token));
        // These casts need the host to be an AppCompatActivity, or they throw ClassCastException.
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity)context, android.R.color.transparent);
        AppUtils.getInstance().setWindowBackground((AppCompatActivity)context, R.drawable.background_gradient);
        AppUtils.getInstance().updateStatusBarColor((AppCompatActivity)context, Color.TRANSPARENT);
        AppUtils.getInstance().setTitleBarStyle(context, Color.TRANSPARENT, ContextCompat.getColor(context, R.color.black));

        userNameView = view.findViewById(R.id.tv_unload_token_user_name);
        userNameView.setText(PreferenceHelper.getInstance(context).getString("USER_NAME",""));
        bankAccountView = view.findViewById(R.id.tv_unload_token_bank_account);
        bankNameView = view.findViewById(R.id.tv_unload_token_bank_name);
        ifscCodeView = view.findViewById(R.id.tv_unload_token_bank_ifsc_code);
        unloadButton = view.findViewById(R.id.btn_unload_token);
        totalAmountView = view.findViewById(R.id.tv_unload_token_total_amount);
        // The total is shown as "e₹" followed by the two-decimal form, for example 150.0 shows as
        // e₹150.00 if formatTwoDecimals pads that way.
        totalAmountView.setText("e₹" + AppUtils.getInstance().formatTwoDecimals(loadAmount));
        tokenListView = view.findViewById(R.id.rv_unload_token_list);
        unloadButton.setOnClickListener(this);

        // Each label is set only when its value is non-null. Status fills the bank-name view and
        // account type fills the IFSC view, so an empty field keeps the layout's default text.
        if (bankDetails != null){
            if (bankDetails.getAccountHolderName() != null){
                bankAccountView.setText(bankDetails.getAccountHolderName());
            }
            if (bankDetails.getStatus() != null){
                bankNameView.setText(bankDetails.getStatus());
            }
            if (bankDetails.getAccountType() != null){
                ifscCodeView.setText(bankDetails.getAccountType());
            }
        }

    }

    /**
     * Builds the list from the session token map. Only when that map is empty does it split
     * loadAmount over the wallet tokens with TokenCalculator, keeping only nonzero counts. It then
     * sorts by ascending denomination and binds the adapter.
     */
    private void setupTokenList() {
        this.tokens = new ArrayList<>();
        int index = 0;

            for (Map.Entry<String, TokenEntry> entry : SessionManager.getInstance().getTokenMap().entrySet()) {
                TokenEntry te = entry.getValue();
                // The index always equals the current size, so each token is appended in the map's
                // iteration order.
                this.tokens.add(index, new Token(te.getDenomination(), te.getCount()));
                index++;
            }

            // Fallback path: with an empty map and a loadAmount of 0.0, the result depends on what
            // computeTokenMap returns for zero.
            if (this.tokens.size() == 0){
                HashMap<Double, Integer> tokenCountList = TokenCalculator.computeTokenMap(SessionManager.getInstance().getWalletTokens(), loadAmount);
                List<Token> finalList = AppUtils.getInstance().mapToTokens(tokenCountList);
                for (Token token : finalList){
                    if (token.getCount() != 0){
                        this.tokens.add(token);
                    }
                }
            }

            // Sorting happens after both paths, so the adapter and startUnload see the same
            // ascending order.
            AppUtils.getInstance().sortTokensAscending(this.tokens);
            tokenAdapter = new TokenListAdapter(context ,this.tokens);
            tokenListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            tokenListView.setAdapter(tokenAdapter);

    }



    @Override
    public void onClick(View v) {

        // Only the unload button is handled. Clicks from any other view do nothing.
        switch (v.getId()) {

            case R.id.btn_unload_token:
                // The unload starts only when AppUtils.isEnabled passes. Otherwise a
                // location-permission prompt offers to open settings.
                if (AppUtils.getInstance().isEnabled(context)) {
                    startUnload(OnboardingStep.PAY, loadAmount,tokens);
                } else {
                    PopupDialogs popupDiaologs = new PopupDialogs();
                    popupDiaologs.showOkCancelPopup(context, context.getResources().getString(R.string.button_ok),context.getResources().getString(R.string.button_cancel),
                            context.getResources().getString(R.string.text_location_permission),
                            false, new StartStopListener() {
                                @Override
                                public void onStart() {

                                    // Opens this app's system details settings page, built from a
                                    // package URI of the host's package name.
                                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.fromParts("package", getHostContext(UnloadTokenFragment.this).getPackageName(), null));
                                    getHostContext(UnloadTokenFragment.this).startActivity(i);

                                }

                                @Override
                                public void onStop() {

                                }
                            });

                }

                break;
        }

    }
}
