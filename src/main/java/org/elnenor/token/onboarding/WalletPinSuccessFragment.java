/*
 * Drives the wallet PIN setup and recovery screen: it shows a prompt, collects credentials through
 * CLUtilities, sends them to the server through TspInteractionManager, and then shows a success or
 * failure state. Pressing Next while the PF_PIN_SETUP_COMPLETE preference is false calls
 * startPinFlow(IDENTITY). That callback runs WalletKeyTask, which on success chains to a SET_PIN
 * or CHANGE_PIN credential request, and those run SetPinTask or ChangePinTask. The show* methods
 * write PF_PIN_SETUP_COMPLETE, and onClick reads it, so a press after success runs
 * RegistrationTask. The forgot link runs the forget flow through ForgetPinTask. The context is
 * stored in onAttach and is used by every method and task, so the fragment must be attached before
 * any of them run.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.model.transfer.ResultStatus;
import app.model.transfer.BankGroup;
import app.model.transfer.DataItem;
import app.model.transfer.KeyRegistry;
import app.model.transfer.MerchantInfo2;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.TransactionDetails;
import app.model.transfer.WalletInfo;
import app.wallet.OnboardingStep;
import session.SessionManager;
import model.payment.PaymentInfo;
import org.elnenor.token.R;
import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.WalletAccount;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.KeyboardHelper;
import org.elnenor.token.utils.PreferenceHelper;
import androidx.core.content.ContextCompat;
import account.AccountDetail;

/**
 * Acts as the click listener for both the Next button and the forgot/KYC link, and tells them
 * apart by view id in onClick.
 */
public class WalletPinSuccessFragment extends Fragment implements View.OnClickListener {

    /**
     * Host context stored in onAttach; bindViews casts it to AppCompatActivity, so the host must
     * be one.
     */
    private Context context;
    private AppCompatImageView pinSetupIcon, pinSetupSuccessIcon;
    private AppCompatTextView messageView;
    private AppCompatTextView titleView;
    private AppCompatImageView progressBar;
    private AppCompatButton nextButton;
    private AppCompatImageView pinSetupFailedIcon, recoveryIncompleteIcon;
    /**
     * Read from the arguments in onCreate. It picks the recovery wording, the CHANGE_PIN or
     * SET_PIN step after the wallet key check, and where RegistrationTask navigates.
     */
    private boolean isRecoveryRequired;
    private AppCompatTextView forgotPinView;
    /**
     * Set to "forgot" by the forgot link. ForgetPinTask shows its success popup only when this is
     * "reset" or "forgot", so with any other value a successful reset shows nothing.
     */
    private String pinAction = "";
    /**
     * Loaded from SessionManager in bindViews. Its KYC status decides the forgot link text and
     * action, and the screen shown after recovery registration.
     */
    private WalletAccount walletAccount;


    public WalletPinSuccessFragment() {
    }


    /**
     * Stores the recovery flag in the arguments bundle rather than a field, so onCreate can read
     * it back after the fragment is recreated.
     */
    public static WalletPinSuccessFragment newInstance(boolean isRecoveryRequired) {
        WalletPinSuccessFragment fragment = new WalletPinSuccessFragment();

        Bundle args = new Bundle();
        args.putBoolean("KEY_IS_RECOVERY_REQUIRED", isRecoveryRequired);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the flag keeps its default false, which gives the plain PIN setup
        // wording and flow.
        if (getArguments() != null) {
            isRecoveryRequired = getArguments().getBoolean("KEY_IS_RECOVERY_REQUIRED");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_pin_success, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {

        // Loaded before showSetPinPrompt runs, because that method reads the account's KYC status
        // to choose the link text.
        walletAccount = SessionManager.getInstance().getSelectedAccount();

        AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.title_wallet_profile_and_pin));
        AppUtils.getInstance().updateStatusBarColor((AppCompatActivity) context, 0);
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.color.primary_color);

        pinSetupIcon = view.findViewById(R.id.iv_pin_setup);
        pinSetupSuccessIcon = view.findViewById(R.id.iv_pin_setup_success);
        pinSetupFailedIcon = view.findViewById(R.id.iv_pin_setup_failed);
        recoveryIncompleteIcon = view.findViewById(R.id.iv_recovery_incomplete);
        messageView = view.findViewById(R.id.tv_message);
        titleView = view.findViewById(R.id.tv_title);
        progressBar = view.findViewById(R.id.iv_progress_bar);
        nextButton = view.findViewById(R.id.btn_wallet_pin_success_next);
        forgotPinView = view.findViewById(R.id.tv_forgot_pin);

        nextButton.setOnClickListener(this);
        forgotPinView.setOnClickListener(this);

        // The prompt resets PF_PIN_SETUP_COMPLETE to false, so on every new view the first Next
        // press starts from the identity check.
        showSetPinPrompt();
        // Later read back as the TYPE bank entry in ForgetPinTask and as the URL field in
        // RegistrationTask.
        PreferenceHelper.getInstance(context).putString("WALLET_TYPE", "custodian");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // The flag is true only after showSetupSuccess. So the Continue press on the success
        // screen registers the user, while the first press and Retry after a failure restart the
        // credential flow.
        if (view.getId() == R.id.btn_wallet_pin_success_next) {
            if (PreferenceHelper.getInstance(context).getBoolean("PF_PIN_SETUP_COMPLETE", false)) {
                new RegistrationTask().execute();
            } else {
                startIdentityCheck();
            }
        } else if (view.getId() == R.id.tv_forgot_pin) {
            // When the account's KYC status is "NO", the link reads "Complete KYC" and leads to
            // the link-option screen with linking skipped. Otherwise it starts the forget-PIN flow
            // with the full-KYC credential step.
            if (walletAccount != null && walletAccount.getKycStatus() != null && walletAccount.getKycStatus().equalsIgnoreCase("NO")) {
                SessionManager.getInstance().setSkipLinking(true);
                AppUtils.getInstance().replaceFragment(context, WalletLinkOptionFragment.newInstance(false, ""), "WALLET_LINK_OPTION_FRAGMENT", R.id.fl_main_activity, false, true);
            } else {
                pinAction = "forgot";
                startPinFlow(OnboardingStep.SET_FORGET_PIN_FULL);
            }
        }
    }

    /**
     * Resets the screen to its starting state and clears the completion flag. The recovery flag
     * then replaces the title, message and button text, and decides whether the forgot link is
     * shown.
     */
    public void showSetPinPrompt() {
        PreferenceHelper.getInstance(context).putBoolean("PF_PIN_SETUP_COMPLETE", false);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(context.getResources().getString(R.string.text_set_pin));
        pinSetupIcon.setVisibility(View.VISIBLE);
        pinSetupSuccessIcon.setVisibility(View.GONE);
        pinSetupFailedIcon.setVisibility(View.GONE);
        recoveryIncompleteIcon.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText("Continue to Set your Wallet PIN");
        nextButton.setVisibility(View.VISIBLE);
        forgotPinView.setVisibility(View.VISIBLE);
        if (isRecoveryRequired) {
            titleView.setText("Recover your Wallet");
            messageView.setText("Use your Wallet PIN to recover your wallet");
            nextButton.setText(context.getResources().getString(R.string.recover_with_pin));
            // The link text matches the branch in onClick: "Complete KYC" for a KYC status of
            // "NO", and "Forgot PIN ?" otherwise.
            if (walletAccount != null && walletAccount.getKycStatus() != null && walletAccount.getKycStatus().equalsIgnoreCase("NO")){
                messageView.setText("Use your Wallet PIN to recover your wallet, In order to use the wallet benefits complete KYC");
                forgotPinView.setText("Complete KYC");

            }else{
                forgotPinView.setText("Forgot PIN ?");
            }
        } else {
            nextButton.setText(R.string.text_continue);
            // In the non-recovery case the link is hidden, so the forget flow can only be reached
            // in recovery mode.
            forgotPinView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the completion flag so that the Retry button routes back through startIdentityCheck.
     * In recovery mode it swaps in the recovery failure wording.
     */
    private void showSetupFailed() {
        PreferenceHelper.getInstance(context).putBoolean("PF_PIN_SETUP_COMPLETE", false);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.text_incomplete_pin_setup);
        pinSetupIcon.setVisibility(View.GONE);
        pinSetupFailedIcon.setVisibility(View.VISIBLE);
        pinSetupSuccessIcon.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(R.string.text_incomplete_setup_pin_message);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.retry);
        if (isRecoveryRequired) {
            titleView.setText("Recovery Failed");
            messageView.setText("Your Recovery is incomplete, Please try again later.");
        }
    }

    /**
     * Sets the completion flag, which makes the next Continue press run RegistrationTask instead
     * of repeating the credential flow.
     */
    private void showSetupSuccess() {
        PreferenceHelper.getInstance(context).putBoolean("PF_PIN_SETUP_COMPLETE", true);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.text_create_your_wallet_pin);
        pinSetupIcon.setVisibility(View.GONE);
        pinSetupFailedIcon.setVisibility(View.GONE);
        pinSetupSuccessIcon.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(R.string.text_wallet_secured);
        nextButton.setVisibility(View.VISIBLE);
        forgotPinView.setVisibility(View.GONE);
        nextButton.setText(R.string.text_continue);
        if (isRecoveryRequired) {
            titleView.setText("Wallet Recovered Successfully");
            messageView.setText("Your Wallet has been recovered successfully!.");
        }
    }

    private void startIdentityCheck() {
        startPinFlow(OnboardingStep.IDENTITY);
    }

    /**
     * Requests credentials for one onboarding step and attaches the callback that submits them.
     * The generated request id is also captured as the token that the later server call sends.
     */
    private void startPinFlow(final OnboardingStep step) {

        final String requestId = AppUtils.getInstance().generateRequestId();
        CLUtilities.ResultCallback resultCallback = null;
        // For a step not matched by any branch, resultCallback stays null and is passed to
        // requestCredential as is.
        if (step == OnboardingStep.IDENTITY) {
            resultCallback = new CLUtilities.ResultCallback() {
                @Override
                public void onResult(List<DataItem> data) {
                    new WalletPinSuccessFragment.WalletKeyTask(data).execute();
                }
            };

        } else if (step == OnboardingStep.SET_PIN) {
            final String token = requestId;
            resultCallback = new CLUtilities.ResultCallback() {
                @Override
                public void onResult(List<DataItem> data) {
                    new WalletPinSuccessFragment.SetPinTask(data, token, "PIN").execute();
                }
            };
        } else if (step == OnboardingStep.CHANGE_PIN) {
            final String token = requestId;
            resultCallback = new CLUtilities.ResultCallback() {
                @Override
                public void onResult(List<DataItem> data) {
                    new WalletPinSuccessFragment.ChangePinTask(data, token).execute();
                }

            };
        } else if (step == OnboardingStep.SET_FORGET_PIN_FULL || step == OnboardingStep.SET_FORGET_PIN_MIN || step == OnboardingStep.AADHAAR) {
            final String token = requestId;
            resultCallback = new CLUtilities.ResultCallback() {
                @Override
                public void onResult(List<DataItem> data) {
                    // An empty credential result shows an error popup and makes no server call.
                    if (data.size() == 0) {
                        new PopupDialogs().showOkPopup(WalletPinSuccessFragment.this.context, WalletPinSuccessFragment.this.context.getResources().getString(R.string.title_internal_server_error), "Something went wrong, please try again later.");
                    } else {
                        ForgetPinTask asyncTask = null;
                        // An AADHAAR result first starts a new SET_FORGET_PIN_MIN credential
                        // request, and this result is still submitted below.
                        if (step == OnboardingStep.AADHAAR) {
                            startPinFlow(OnboardingStep.SET_FORGET_PIN_MIN);
                        }
                        // The stored KYC_COMPLETED value chooses the KYC type sent with the reset.
                        // Any value other than FULL or MIN, including the "NO" that
                        // RegistrationTask writes, leaves asyncTask null, so nothing is submitted.
                        if (PreferenceHelper.getInstance(WalletPinSuccessFragment.this.getContext()).getString("KYC_COMPLETED", "").equalsIgnoreCase("FULL")) {
                            asyncTask = new ForgetPinTask(data, token, "PIN", "FULL");
                        } else if (PreferenceHelper.getInstance(WalletPinSuccessFragment.this.getContext()).getString("KYC_COMPLETED", "").equalsIgnoreCase("MIN")) {
                            asyncTask = new ForgetPinTask(data, token, "PIN", "MIN");
                        }
                        if (asyncTask != null) {
                            asyncTask.execute();
                        }
                    }
                }
            };
        }
        // Only exceptions thrown while starting the request reach this catch. They are logged and
        // the failure screen is shown.
        try {
            final String timeStamp = CLUtilities.getInstance().getCurrentTimestamp();
            CLUtilities.getInstance().requestCredential(context, requestId, PreferenceHelper.getInstance(getContext()).getString("PHONE_NUMBER", ""), "", step,
                    "", "", null, resultCallback, timeStamp);
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            showSetupFailed();
        }
    }

    /**
     * Checks the wallet key with the identity credentials, then registers vault onboarding and
     * moves on to the PIN step. The loader is shown in onPreExecute and dismissed first thing in
     * onPostExecute.
     */
    public final class WalletKeyTask extends AsyncTask<Void, Void, KeyRegistry> {

        public List<DataItem> resultList;

        public WalletKeyTask(List<DataItem> data) {
            this.resultList = data;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
        }

        @Override
        public KeyRegistry doInBackground(Void... voids) {
            TspInteractionManager tspInteractionManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
            // Uses a newly generated request id rather than the credential request id, and sends
            // the stored phone number and wallet address with the captured credentials.
            KeyRegistry result = tspInteractionManager.listKeys(getContext(), AppUtils.getInstance().generateRequestId(), resultList, PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""), "GetWalletKey", PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""));
            return result;
        }

        @Override
        public void onPostExecute(KeyRegistry result) {
            AppUtils.getInstance().dismissLoader(context);
            // A null result and an unsuccessful result are handled the same way: both show the
            // failure screen.
            if (result != null && result.isSuccess()) {
                TransactionDetails transactionDetails = DeviceInfo.getInstance().getDeviceDetails();
                String instanceId = PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", "");
                String useCase = PreferenceHelper.getInstance(context).getString("PF_GET_WALLET_KEY_PAYLOAD", "");
                String saltKey = PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "");
                // The phone number serves as the instance id, the wallet address as the salt, and
                // the saved PF_GET_WALLET_KEY_PAYLOAD string as the use case.
                boolean status = SessionManager.getInstance().getClServices().registerVaultOnboarding(instanceId, transactionDetails.getPayerName(), saltKey, useCase);
                if (status) {

                    // Recovery changes the existing PIN, while a new wallet sets one; both go
                    // through another credential request.
                    if (isRecoveryRequired) {
                        startPinFlow(OnboardingStep.CHANGE_PIN);
                    } else {
                        startPinFlow(OnboardingStep.SET_PIN);
                    }
                } else {
                    showSetupFailed();
                }

            } else {
                showSetupFailed();
            }

        }

    }

    /**
     * Submits newly set PIN credentials with the "set" action and switches the screen to success
     * or failure depending on the reply.
     */
    public final class SetPinTask extends AsyncTask<Void, Void, WalletInfo> {

        public List<DataItem> items;
        public String token, pinType;

        public SetPinTask(List<DataItem> data, String token, String pinType) {
            this.items = data;
            this.token = token;
            this.pinType = pinType;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
        }

        @Override
        public WalletInfo doInBackground(Void... voids) {
            TspInteractionManager tspInteractionManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
            // Envelope fields: device details, the stored VPA and name, fixed code "0000", version
            // "1", type PERSON and KYC status "NO".
            ResponseEnvelope responseEnvelope = new ResponseEnvelope();
            TransactionDetails transactionDetails = DeviceInfo.getInstance().getDeviceDetails();
            String customerRefId = PreferenceHelper.getInstance(context).getString("USER_VPA", "");
            String customerName = PreferenceHelper.getInstance(context).getString("USER_NAME", "");
            responseEnvelope.setTransactionDetails(transactionDetails);
            responseEnvelope.setVpa(customerRefId);
            responseEnvelope.setName(customerName);
            responseEnvelope.setCode("0000");
            responseEnvelope.setVersion("1");
            responseEnvelope.setType("PERSON");
            responseEnvelope.setKycStatus("NO");
            // The WALLET group carries three entries: the wallet address, TSPID taken from the
            // version code, and a fixed TYPE of WALLET.
            BankGroup bankGroup = new BankGroup();
            bankGroup.setGroupId("WALLET");
            bankGroup.addBank(new AccountDetail("WALLETADDRESS", PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "")));
            bankGroup.addBank(new AccountDetail("TSPID", CLUtilities.getInstance().getVersionCode()));
            bankGroup.addBank(new AccountDetail("TYPE", "WALLET"));
            responseEnvelope.addBankGroup(bankGroup);
            // The token is the request id captured when the SET_PIN credential request started, so
            // the server call and the credential request share one id.
            WalletInfo walletInfo = tspInteractionManager.registerMobile(token, PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""), responseEnvelope, items, pinType, "set");
            return walletInfo;
        }

        @Override
        public void onPostExecute(WalletInfo responseEnvelope) {
            AppUtils.getInstance().dismissLoader(context);
            if (responseEnvelope != null && responseEnvelope.isSuccess()) {
                // set pin success
                showSetupSuccess();
            } else {
                    /*Failure*/
                showSetupFailed();
            }
        }

    }

    /**
     * Submits forgot-PIN credentials with the "forget" action. Unlike the other tasks it leaves
     * the screen state alone and reports the outcome with popups.
     */
    public final class ForgetPinTask extends AsyncTask<Void, Void, WalletInfo> {

        public List<DataItem> items;
        public String kycType, token, pinType;

        public ForgetPinTask(List<DataItem> data, String token, String pinType, String kycType) {
            this.items = data;
            this.token = token;
            this.pinType = pinType;
            this.kycType = kycType;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
        }

        @Override
        public WalletInfo doInBackground(Void... voids) {
            TspInteractionManager tspInteractionManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
            ResponseEnvelope responseEnvelope = new ResponseEnvelope();
            TransactionDetails transactionDetails = DeviceInfo.getInstance().getDeviceDetails();
            String customerRefId = PreferenceHelper.getInstance(getContext()).getString("USER_VPA", "");
            String customerName = PreferenceHelper.getInstance(context).getString("USER_NAME", "");
            responseEnvelope.setTransactionDetails(transactionDetails);
            responseEnvelope.setVpa(customerRefId);
            responseEnvelope.setName(customerName);
            responseEnvelope.setCode("0000");
            responseEnvelope.setVersion("1");
            responseEnvelope.setType("PERSON");
            // Unlike SetPinTask, the KYC status here is the FULL or MIN type chosen in the
            // callback, and TYPE comes from the WALLET_TYPE preference.
            responseEnvelope.setKycStatus(kycType);
            BankGroup bankGroup = new BankGroup();
            bankGroup.setGroupId("WALLET");
            bankGroup.addBank(new AccountDetail("WALLETADDRESS", PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "")));
            bankGroup.addBank(new AccountDetail("TSPID", CLUtilities.getInstance().getVersionCode()));
            bankGroup.addBank(new AccountDetail("TYPE", PreferenceHelper.getInstance(WalletPinSuccessFragment.this.context).getString("WALLET_TYPE", "")));
            responseEnvelope.addBankGroup(bankGroup);
            WalletInfo walletInfo = tspInteractionManager.registerMobile(token, PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""), responseEnvelope, items, pinType, "forget");
            return walletInfo;
        }

        @Override
        public void onPostExecute(WalletInfo responseEnvelope) {
            AppUtils.getInstance().dismissLoader(context);
            if (responseEnvelope != null && responseEnvelope.isSuccess()) {

                // set pin success
                if (pinAction.equals("reset")) {
                    // On confirmation the popup passes 2 to popFragmentsAndCommit, which leaves
                    // the reset flow through the back stack.
                    KeyboardHelper.getInstance().showSuccessPopup(context, ContextCompat.getDrawable(context, R.drawable.ic_pin_success), context.getResources().getString(R.string.title_pin_success), AppUtils.getInstance().getCurrentTimeAndDate(), new KeyboardHelper.PopupActionListener() {
                        @Override
                        public void onAction() {
                            AppUtils.getInstance().popFragmentsAndCommit(context, 2);
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                } else if (pinAction.equals("forgot")) {
                    KeyboardHelper.getInstance().showSuccessPopup(context, ContextCompat.getDrawable(context, R.drawable.ic_pin_success), context.getResources().getString(R.string.title_pin_success), AppUtils.getInstance().getCurrentTimeAndDate(), new KeyboardHelper.PopupActionListener() {
                        @Override
                        public void onAction() {
                            AppUtils.getInstance().popFragmentsAndCommit(context, 2);
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            } else {
                // Uses the server's message when a reply exists, and the internal-error text when
                // the result is null.
                new PopupDialogs().showOkPopup(context, getString(R.string.error_failed_to_change_wallet_pin), responseEnvelope != null ? responseEnvelope.getMessage() : getString(R.string.message_internal_server_error));
            }
        }

    }

    /**
     * Submits changed-PIN credentials for recovery. It splits the credential list into PIN/NTPIN
     * items and all other items before calling setCredentials.
     */
    public final class ChangePinTask extends AsyncTask<Void, Void, ResultStatus> {

        public List<DataItem> items;
        public String token;

        public ChangePinTask(List<DataItem> data, String token) {
            this.items = data;
            this.token = token;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
        }

        @Override
        public ResultStatus doInBackground(Void... voids) {
            TspInteractionManager tspInteractionManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
            ResponseEnvelope responseEnvelope = new ResponseEnvelope();
            TransactionDetails transactionDetails = DeviceInfo.getInstance().getDeviceDetails();
            String customerRefId = PreferenceHelper.getInstance(context).getString("USER_VPA", "");
            String customerName = PreferenceHelper.getInstance(context).getString("USER_NAME", "");
            responseEnvelope.setTransactionDetails(transactionDetails);
            responseEnvelope.setVpa(customerRefId);
            responseEnvelope.setName(customerName);
            responseEnvelope.setCode("0000");
            responseEnvelope.setVersion("1");
            responseEnvelope.setType("PERSON");
            // The envelope matches SetPinTask's, including a KYC status of "NO" and a fixed TYPE
            // of WALLET.
            responseEnvelope.setKycStatus("NO");
            BankGroup bankGroup = new BankGroup();
            bankGroup.setGroupId("WALLET");
            bankGroup.addBank(new AccountDetail("WALLETADDRESS", PreferenceHelper.getInstance(WalletPinSuccessFragment.this.context).getString("USER_WALLET_ADDRESS", "")));
            bankGroup.addBank(new AccountDetail("TSPID", CLUtilities.getInstance().getVersionCode()));
            bankGroup.addBank(new AccountDetail("TYPE", "WALLET"));
            responseEnvelope.addBankGroup(bankGroup);
            List<DataItem> items1 = new ArrayList<>();
            // A null or empty credential list returns null without a server call, and
            // onPostExecute then shows the failure screen.
            if (items != null && items.size() > 0) {
                // move the NTPIN credentials into their own list
                for (int i = 0; i < items.size(); i++) {
                    String type = items.get(i).getType();
                    String status = items.get(i).getSubType();
                    // Both checks ignore case, and items whose type or subtype is null stay in the
                    // main list.
                    if (type != null && type.equalsIgnoreCase("PIN") && status != null && status.equalsIgnoreCase("NTPIN")) {
                        items1.add(items.get(i));
                        // The list passed in from the callback is changed in place. Decrementing i
                        // makes the next loop pass look again at the slot the removal just shifted
                        // an item into. Example: for [A, B], both PIN/NTPIN, removing A at i=0
                        // sets i to -1, and the loop increments it back to 0, which is now B.
                        items.remove(i--);
                    }
                }
            } else {
                return null;
            }

            // Items left in the main list and the extracted NTPIN items are sent as two separate
            // lists with the captured token.
            ResultStatus pinResponse = tspInteractionManager.setCredentials(token, PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""), responseEnvelope, items, items1);
            return pinResponse;
        }

        @Override
        public void onPostExecute(ResultStatus responseEnvelope) {
            AppUtils.getInstance().dismissLoader(context);
            if (responseEnvelope != null && responseEnvelope.isSuccess()) {
                // set pin success
                showSetupSuccess();
            } else {
                // A toast appears only when both an error code and a message are present. The
                // failure screen is shown in every unsuccessful case.
                if (responseEnvelope != null) {
                    if (responseEnvelope.getErrCode() != null && responseEnvelope.getMessage() != null) {
                        Toast.makeText(context, responseEnvelope.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                showSetupFailed();
            }
        }

    }

    /**
     * Registers the user once the PIN is set, then opens the next onboarding screen. It maps known
     * error codes to specific popups.
     */
    public final class RegistrationTask extends AsyncTask<Void, Void, PaymentInfo> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
        }

        @Override
        public PaymentInfo doInBackground(Void... voids) {
            TspInteractionManager tspInteractionManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
            MerchantInfo2 merchantInfo2 = new MerchantInfo2();
            merchantInfo2.setTitle(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
            merchantInfo2.setSubtitle(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""));
            merchantInfo2.setCode("");
            // The URL field carries the WALLET_TYPE preference, which bindViews sets to
            // "custodian".
            merchantInfo2.setUrl(PreferenceHelper.getInstance(context).getString("WALLET_TYPE", ""));
            // Registration takes a fresh value from generateRandomString(32), along with the
            // device details and the name and phone payload.
            PaymentInfo paymentInfo = tspInteractionManager.registerUser(AppUtils.getInstance().generateRandomString(32), DeviceInfo.getInstance().getDeviceDetails(), merchantInfo2);
            return paymentInfo;
        }

        @Override
        public void onPostExecute(PaymentInfo pinResponse) {
            AppUtils.getInstance().dismissLoader(context);
            if (pinResponse != null && pinResponse.isSuccess()) {
                // A recovered account whose KYC status is FULL goes to the dashboard. Any other
                // recovered account goes to the link-option screen.
                if (isRecoveryRequired) {
                    if (walletAccount != null && walletAccount.getKycStatus() != null && walletAccount.getKycStatus().equalsIgnoreCase("FULL")) {
                        AppUtils.getInstance().replaceFragment(context, DashboardFragment.newInstance(), "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
                    } else {
                        AppUtils.getInstance().replaceFragment(context, WalletLinkOptionFragment.newInstance(false, ""), "WALLET_LINK_OPTION_FRAGMENT", R.id.fl_main_activity, false, true);
                    }
                } else {
                    // A new wallet is recorded with KYC "NO" before linking. The forget-PIN
                    // callback matches only FULL or MIN, so with this value it submits nothing.
                    PreferenceHelper.getInstance(context).putString("KYC_COMPLETED", "NO");
                    AppUtils.getInstance().replaceFragment(context, WalletLinkOptionFragment.newInstance(false, ""), "WALLET_LINK_OPTION_FRAGMENT", R.id.fl_main_activity, false, true);
                }
            } else {
                // Each comparison calls equalsIgnoreCase on the literal, so a null error code just
                // fails to match and falls through to the next branch.
                if (pinResponse != null && "ERRCRTDVIC".equalsIgnoreCase(pinResponse.getErrCode())) {
                    new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_registration_failed), context.getResources().getString(R.string.message_error_create_device));
                } else if (pinResponse != null && "ERRREGFAILED".equalsIgnoreCase(pinResponse.getErrCode())) {
                    new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_registration_failed), context.getResources().getString(R.string.message_err_registration_failed));
                } else if (pinResponse == null || "ERRINTERSERVER".equalsIgnoreCase(pinResponse.getErrCode()) || "ERRNOARPC".equalsIgnoreCase(pinResponse.getErrCode())) {
                    new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_internal_server_error), context.getResources().getString(R.string.message_internal_server_error));
                } else {
                    // Any other error code shows the server-supplied message under the
                    // internal-error title.
                    new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_internal_server_error), pinResponse.getMessage());
                }
            }
        }

    }

}
