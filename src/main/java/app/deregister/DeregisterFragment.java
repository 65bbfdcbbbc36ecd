/*
 * Shows the wallet deregistration instructions and, once the user confirms, pays out the stored
 * wallet balance to close the wallet. A click reads the balance from AmountStore and, after the
 * confirmation popup, startTransaction asks CLUtilities for credentials. Its ResultCallback starts
 * DeregisterTask, which builds the payment request and calls payWithCredentials off the main
 * thread. On success, processDeregister reports the new state and opens the status screen; on
 * failure, a popup chosen by error code is shown. The fields context, referenceId and sessionId
 * are shared: context is set on attach, and the two ids are set per attempt in startTransaction
 * and read later by the task.
 */
package app.deregister;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import account.AccountDetail;
import token.ChangeItem;
import token.TokenAmount;
import token.TokenDetails;
import app.model.transfer.Amount;
import app.model.transfer.BankAccountDetails;
import app.model.transfer.BankGroup;
import app.model.transfer.CustomerDetails;
import app.model.transfer.DataItem;
import app.model.transfer.PayResponse;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.TransactionDetails;
import app.model.transfer.VerifiedIdentity;
import session.SessionManager;
import app.wallet.OnboardingStep;
import app.wallet.StartStopListener;

import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;
import org.elnenor.token.utils.model.Token;

public class DeregisterFragment extends Fragment {
    /**
     * Set in onAttach and used by every later callback; the lifecycle runs onAttach before
     * onCreate, so it is set by then.
     */
    public Context context;
    /**
     * Refreshed from AmountStore on view creation and on each click; startTransaction uses its own
     * parameter of the same name instead.
     */
    public double amount = 0.00;
    /**
     * A timestamp from CLUtilities, replaced on each startTransaction and sent as the beneficiary
     * holder name and as the session argument of payWithCredentials.
     */
    public String sessionId;
    /**
     * Generated anew per startTransaction; it keys the ResultCallback and is sent as the
     * beneficiary account number.
     */
    public String referenceId;

    /**
     * Android recreates fragments through the public no-argument constructor, so it must stay.
     */
    public DeregisterFragment() {
    }

    /**
     * Creates a new instance of this fragment with an empty argument bundle.
     *
     * @return A new instance of fragment DeregisterFragment.
     */
    public static DeregisterFragment newInstance() {
        DeregisterFragment fragment = new DeregisterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context mContext) {
        super.onAttach(mContext);
        context = mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on context, which onAttach set earlier in the lifecycle.
        AppUtils.getInstance().hideBottomMenu(context);
        AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.title_deregister_wallet));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_deregister_instruction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        if (null != AmountStore.getInstance().getBalance()) {
            // parseDouble throws NumberFormatException on a non-numeric balance; a stored "125.50"
            // gives 125.5.
            amount = Double.parseDouble(AmountStore.getInstance().getBalance());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any loader still showing, so the dialog does not outlive the screen when the
        // fragment pauses mid-request.
        if(null != AppUtils.getInstance().loadingDialog &&  AppUtils.getInstance().loadingDialog.isShowing()) {
            AppUtils.getInstance().loadingDialog.dismiss();
        }
    }

    public final void setupViews(View view) {
        // These casts need the host activity to be an AppCompatActivity.
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.drawable.background_gradient);
        AppUtils.getInstance().updateStatusBarColor((AppCompatActivity) context, Color.TRANSPARENT);
        AppUtils.getInstance().setTitleBarStyle(context, Color.TRANSPARENT, ContextCompat.getColor(context,R.color.black));
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);

        AppCompatTextView tvDeRegisterInstFirst = view.findViewById(R.id.tv_deregister_instruction_first);
        AppCompatTextView tvDeRegisterInstSecond = view.findViewById(R.id.tv_deregister_instruction_second);
        AppCompatButton btnDeRegister = view.findViewById(R.id.btn_deregister);
        tvDeRegisterInstFirst.setText(context.getResources().getString(R.string.de_register_instruction_first));
        tvDeRegisterInstSecond.setText(context.getResources().getString(R.string.de_register_instruction_second));

        btnDeRegister.setOnClickListener(this::onDeregisterClick);
    }

    private void onDeregisterClick(View view) {
        // A null balance means there is nothing to pay out, so the user sees an error popup and no
        // transaction starts.
        if (null != AmountStore.getInstance().getBalance()) {
            amount = Double.parseDouble(AmountStore.getInstance().getBalance());
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkCancelPopup(context, context.getResources().getString(R.string.button_continue),
                    context.getResources().getString(R.string.button_cancel),
                    context.getResources().getString(R.string.message_generic_de_register),
                    true,
                    new StartStopListener() {
                        @Override
                        public void onStart() {
                            // Parses the balance again when the user confirms, so the value sent
                            // is the one current at that moment.
                            startTransaction(OnboardingStep.PAY, Double.parseDouble(AmountStore.getInstance().getBalance()), "Deregister");
                        }

                        @Override
                        public void onStop() {
                        }
                    });
        } else {
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkPopup(context,
                    context.getResources().getString(R.string.text_alert),
                    context.getResources().getString(R.string.message_internal_server_error));
        }
    }

    public final void startTransaction(final OnboardingStep onboardingStep, Double amount, String merchantName) {
        // Each attempt gets a fresh id pair, so retries never reuse a reference or session.
        referenceId = AppUtils.getInstance().generateRequestId();
        sessionId = CLUtilities.getInstance().getCurrentTimestamp();
        ArrayList<ChangeItem> change = null;
        List<Token> tokens;
        ArrayList<TokenAmount> amountList = null;
        TokenDetails tokenDetails = new TokenDetails();
        CLUtilities.ResultCallback resultCallback = null;
        try {
            // A callback exists only for PAY; for any other step, null is passed to
            // requestCredential.
            if (onboardingStep == OnboardingStep.PAY) {
                resultCallback = new CLUtilities.ResultCallback(referenceId) {
                    @Override
                    public void onResult(List<DataItem> result) {
                        // An empty credential result stops the flow with a popup; otherwise the
                        // task receives the result list as its accounts.
                        if (result.size() != 0) {
                            // amount here is the startTransaction parameter, not the field.
                            new DeregisterTask(DeviceInfo.getInstance().getDeviceDetails(), merchantName, result, amount).execute();
                        } else {
                            PopupDialogs popupDialogs = new PopupDialogs();
                            popupDialogs.showOkPopup(context,
                                    context.getResources().getString(R.string.title_internal_server_error),
                                    "Something went wrong, please try again later.");
                        }
                    }
                };
            }

            change = new ArrayList<>();
            amountList = new ArrayList<>();
            tokens = new ArrayList<>();
            // Replaces the empty list from the line above with the wallet's tokens as held by
            // SessionManager.
            tokens = AppUtils.getInstance().mapToTokens(SessionManager.getInstance().getWalletTokens());
            // With a positive amount, each token with a non-zero count becomes one TokenAmount; a
            // token with count 3 adds quantity "3" with its denomination as the value, and tokens
            // with count 0 are skipped.
            if (amount > 0) {
                for (Token token : tokens) {
                    if (token.getCount() != 0) {
                        TokenAmount tokenAmount = new TokenAmount();
                        tokenAmount.quantity = "" + token.getCount();
                        tokenAmount.value = "" + token.getDenomination();
                        amountList.add(tokenAmount);
                    }
                }
                tokenDetails.changeItems = change;
                tokenDetails.tokenAmounts = amountList;

                // In this branch the payee VPA passed is the PF_META_TSP_VPA preference.
                CLUtilities.getInstance().requestCredential(context, referenceId,
                        PreferenceHelper.getInstance(getContext()).getString("PHONE_NUMBER", ""),
                        AppUtils.getInstance().formatTwoDecimals(amount),
                        onboardingStep, PreferenceHelper.getInstance(getContext()).getString(
                                "USER_VPA", ""),
                        PreferenceHelper.getInstance(getContext()).getString(
                                "PF_META_TSP_VPA", ""), tokenDetails, resultCallback, sessionId);
            } else {
                // With a zero or negative amount, both token lists stay empty and USER_VPA is
                // passed as both the payer and payee VPA.
                tokenDetails.changeItems = change;
                tokenDetails.tokenAmounts = amountList;

                CLUtilities.getInstance().requestCredential(context, referenceId,
                        PreferenceHelper.getInstance(getContext()).getString("PHONE_NUMBER", ""),
                        AppUtils.getInstance().formatTwoDecimals(amount),
                        onboardingStep, PreferenceHelper.getInstance(getContext()).getString(
                                "USER_VPA", ""),
                        PreferenceHelper.getInstance(getContext()).getString("USER_VPA", ""),
                        tokenDetails, resultCallback, sessionId);
            }
        } catch (Exception e) {
            // Any exception while building the request or calling requestCredential ends in this
            // generic popup.
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkPopup(context,
                    context.getResources().getString(R.string.title_internal_server_error),
                    "Something went wrong, please try again later.");
        }
    }

    // Sends the deregistration payment to the TSP and reports the outcome to the user.
    public final class DeregisterTask extends AsyncTask<Void, Void, PayResponse> {
        /**
         * The device details passed in from the credential callback.
         */
        public TransactionDetails tspInfo;
        public String merchantName;
        public List<DataItem> accounts;
        public Amount paymentDetails;
        public TspInteractionManager manager;
        /**
         * Created empty here and passed unchanged to processDeregister.
         */
        public List<Token> tokens;
        public Double amount;

        public DeregisterTask(TransactionDetails tspInfo, String merchantName, List<DataItem> accounts, Double amount) {
            // Uses the session key and default value held in NetworkConstants.
            this.manager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
            this.tspInfo = tspInfo;
            this.merchantName = merchantName;
            this.accounts = accounts;
            this.amount = amount;
            paymentDetails = new Amount();
            tokens = new ArrayList<>();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work; onPostExecute dismisses this
            // loader.
            AppUtils.getInstance().showLoader(context, context.getString(R.string.text_please_wait));
        }

        @Override
        public PayResponse doInBackground(Void... avoid) {
            // Each beneficiary field is filled with a fixed value or a stored preference, except
            // the account number (the reference id), the holder name (the session id) and a
            // generated random number.
            BankAccountDetails beneficiary = new BankAccountDetails();
            beneficiary.setEmail(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""));
            beneficiary.setAccountNumber(referenceId);
            beneficiary.setIfsc("PAY");
            beneficiary.setCity("PAY");
            beneficiary.setRef("PAY");
            beneficiary.setPincode("" + AppUtils.getInstance().generateRandomNumber(12));
            beneficiary.setBankName("1");
            beneficiary.setBranch("http://upi");
            beneficiary.setState("");
            beneficiary.setRemarks("00");
            beneficiary.setExtra(CLUtilities.getInstance().getAppCode());
            beneficiary.setHolderName(sessionId);
            beneficiary.setPostal("53");

            // Describes the paying side as a wallet group holding its account type, the stored
            // wallet address and a value from getVersionCode.
            BankGroup payer =  new BankGroup();
            payer.setGroupId("WALLET");
            payer.addBank(new AccountDetail("ACTYPE", "WALLET"));
            payer.addBank(new AccountDetail("WALLETADDRESS", PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "")));
            payer.addBank(new AccountDetail("TSPID", CLUtilities.getInstance().getVersionCode()));

            VerifiedIdentity payeeDetail = new VerifiedIdentity();
            payeeDetail.setType("ACCOUNT");
            payeeDetail.setId(PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""));
            payeeDetail.setVerifiedAddress("TRUE");
            payeeDetail.setVerifiedName(PreferenceHelper.getInstance(context).getString("USER_NAME",""));
            ResponseEnvelope payerDetail = new ResponseEnvelope();
            payerDetail.setTransactionDetails(DeviceInfo.getInstance().getDeviceDetails());
            payerDetail.setVersion("1");
            payerDetail.setType("PERSON");
            payerDetail.setCode("0000");
            payerDetail.setVpa(PreferenceHelper.getInstance(getContext()).getString("USER_VPA", ""));
            payerDetail.setName(PreferenceHelper.getInstance(context).getString("USER_NAME",""));
            payerDetail.setKycStatus(PreferenceHelper.getInstance(context).getString("KYC_COMPLETED",""));

            CustomerDetails payeeDetails = new CustomerDetails();
            payeeDetails.setSeqNum("1");
            payeeDetails.setType("PERSON");
            payeeDetails.setCode("0000");

            // The unboxed amount decides the payee: with 0 the user's own VPA and name are used,
            // otherwise the stored PF_META_TSP VPA and name.
            if(amount == 0){
                payeeDetails.setAddress(PreferenceHelper.getInstance(getContext()).getString("USER_VPA", ""));
                payeeDetails.setName(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
            } else {
                payeeDetails.setAddress(PreferenceHelper.getInstance(context).getString("PF_META_TSP_VPA", ""));
                payeeDetails.setName(PreferenceHelper.getInstance(context).getString("PF_META_TSP_NAME", ""));
            }

            paymentDetails.setAmount(AppUtils.getInstance().formatTwoDecimals(amount));
            paymentDetails.setCurrency("INR");

            List<TokenAmount> amounts = new ArrayList<>();
            // Adds one entry per token with a non-zero count, pairing its formatted denomination
            // with its count; tokens with count 0 add nothing.
            for (Token token : AppUtils.getInstance().mapToTokens(SessionManager.getInstance().getWalletTokens())) {
                if (token.getCount() != 0) {
                    paymentDetails.addValue("" + AppUtils.getInstance().formatTwoDecimals(token.getDenomination()), "" + token.getCount());
                }
            }
            // The response goes back to onPostExecute on the main thread.
            return manager.payWithCredentials(referenceId, tspInfo,
                    paymentDetails, accounts, beneficiary, payer, payeeDetail, payerDetail,payeeDetails, sessionId);
        }

        @Override
        public void onPostExecute(PayResponse payResponse) {
            // The loader is dismissed first, whatever the outcome.
            AppUtils.getInstance().dismissLoader(context);
            // payResponse is dereferenced directly, so payWithCredentials must not return null.
            if (payResponse.isSuccess()) {
                processDeregister(payResponse, paymentDetails, tokens);
            } else {
                // On any failure the session is marked inactive before the popup.
                if (SessionManager.getInstance() != null) {
                    SessionManager.getInstance().setSessionActive(false);
                }
                // The error code picks the popup: the two server codes give the internal server
                // message, the three codes on the next branch give the generic error, ERRINVLTKN
                // gives the invalid token message, and any other code shows the server's own
                // message text.
                if (payResponse.getErrCode().equals("ERRINTERSERVER") || payResponse.getErrCode().equalsIgnoreCase("ERRNOARPC")) {
                    new PopupDialogs().showOkPopup(context,
                            context.getResources().getString(R.string.title_internal_server_error),
                            context.getResources().getString(R.string.message_internal_server_error));
                } else if (payResponse.getErrCode().equalsIgnoreCase("ERRCREDBL") ||
                        payResponse.getErrCode().equalsIgnoreCase("ERRCRTDVIC") || payResponse.getErrCode().equalsIgnoreCase("ERRPSOREJECT")) {
                    new PopupDialogs().showOkPopup(context,
                            context.getResources().getString(R.string.title_internal_server_error),
                            context.getResources().getString(R.string.message_generic_error));
                } else if (payResponse.getErrCode().equalsIgnoreCase("ERRINVLTKN")) {
                    new PopupDialogs().showOkPopup(context,
                            context.getResources().getString(R.string.title_transfer_failed),
                            context.getResources().getString(R.string.message_err_invalid_token));
                } else {
                    new PopupDialogs().showOkPopup(context,
                            context.getResources().getString(R.string.title_internal_server_error),
                            payResponse.getMessage());
                }
            }
        }
    }

    // Reports the new register state to the API service and opens the status screen when it succeeds.
    public final boolean processDeregister(PayResponse payResponse, Amount paymentDetails, List<Token> tokens1) {
        // True only when the response carries ARPC signature data and registerState returns true.
        boolean registered;
        // Without signature data the state is never reported, and the else branch shows a popup.
        DataItem paymentData = payResponse.findArpcSignature();
        if (null != paymentData && paymentData.getData() != null) {
            // Called from onPostExecute, so registerState runs on the main thread with the phone
            // number, the device payer name, the wallet address and the signature data's name.
            registered = SessionManager.getInstance().getClServices().registerState(
                    PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""),
                    DeviceInfo.getInstance().getDeviceDetails().getPayerName(),
                    PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""),
                    paymentData.getData().getName());
            if (registered) {
                // The device forgets the closed wallet's registration: the next start offers Enter.
                PreferenceHelper.getInstance(context).remove("PF_REGISTRATION_COMPLETE");
                // Swaps the status fragment into fl_main_activity under the tag
                // DEREGISTER_STATUS_FRAGMENT.
                AppUtils.getInstance().replaceFragment(context, DeregisterStatusFragment.newInstance(null), "DEREGISTER_STATUS_FRAGMENT", R.id.fl_main_activity, false, true);
            } else {
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkPopup(context,
                        context.getResources().getString(R.string.title_internal_server_error),
                        "Something went wrong, please try again later.");
            }
        } else {
            registered = false;
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkPopup(context,
                    context.getResources().getString(R.string.title_internal_server_error),
                    "Something went wrong, please try again later.");
        }
        return registered;
    }
}
