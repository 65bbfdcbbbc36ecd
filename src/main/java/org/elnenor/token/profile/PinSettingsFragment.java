/*
 * Runs the wallet PIN screen. Two buttons set the shared mode field to "reset" or "forgot" and
 * call linkAccount. linkAccount asks CLUtilities for credentials under a new request id and passes
 * the result to a callback. The callback either chains a second credential request or builds a
 * ChangePinTask. In the background, that task makes a set-credentials call or a forget-PIN
 * registration through TspInteractionManager, depending on mode. The task reads mode and the host
 * context through static accessors when it runs, so mode has to be set before linkAccount is
 * called.
 */
package org.elnenor.token.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.wallet.OnboardingStep;

import token.TokenDetails;

import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.KeyboardHelper;
import org.elnenor.token.utils.PreferenceHelper;

import androidx.core.content.ContextCompat;

import app.model.transfer.BankGroup;
import app.model.transfer.DataItem;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.ResultStatus;

import account.AccountDetail;

/**
 * Profile screen for wallet PIN settings. The forgot-PIN flow picks its credential step from the
 * stored KYC level and then runs ChangePinTask; the change of PIN asks for CHANGE_PIN and runs it
 * too.
 */
public class PinSettingsFragment extends Fragment {

    /**
     * Set in onAttach and never cleared in this class. The nested task and the static
     * getHostContext read it, so it is null only before the first attach.
     */
    private Context context;
    /**
     * Starts empty. Only "reset" and "forgot" are ever written here. ChangePinTask uses this value
     * to choose both its server call and its success popup.
     */
    private String mode = "";


    public PinSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument Bundle; no keys are read back from it.
     */
    public static PinSettingsFragment newInstance() {
        PinSettingsFragment fragment = new PinSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Bundle this returns is discarded.
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates the layout. The buttons are wired in onViewCreated, once the view
        // hierarchy exists.
        return inflater.inflate(R.layout.fragment_wallet_pin, container, false);
    }

    private void onChangePinClicked(View view) {
        // Set before linkAccount so that a task started later from the credential callback sees
        // "reset".
        mode = "reset";
        linkAccount(OnboardingStep.CHANGE_PIN);
    }

    private void onForgotPinClicked(View view) {
        // Set even when the KYC level matches neither branch below; in that case no credential
        // request is made at all.
        mode = "forgot";
        // The comparison ignores case, so "full" and "FULL" both match. A missing key yields "",
        // which fails both tests.
        if(PreferenceHelper.getInstance(getContext()).getString("KYC_COMPLETED", "").equalsIgnoreCase("FULL")){
            linkAccount(OnboardingStep.SET_FORGET_PIN_FULL);
        }else if(PreferenceHelper.getInstance(getContext()).getString("KYC_COMPLETED", "").equalsIgnoreCase("MIN")){
            // Minimum-KYC users give AADHAAR credentials first; the callback then chains to
            // SET_FORGET_PIN_MIN.
            linkAccount(OnboardingStep.AADHAAR);
        }
    }

    /**
     * Requests credentials for the given step under a fresh request id. For steps other than the
     * three forgot-PIN steps and CHANGE_PIN, the callback passed on is null.
     */
    private void linkAccount(OnboardingStep onboardingStep) {
        // A new id is made on every call, so the chained SET_FORGET_PIN_MIN request gets a
        // different id from the AADHAAR one. The same id is passed to both the callback and
        // requestCredential.
        final String transactionId = AppUtils.getInstance().generateRequestId();

        CLUtilities.ResultCallback credCallback = null;
        if (onboardingStep == OnboardingStep.SET_FORGET_PIN_FULL ||
                onboardingStep == OnboardingStep.SET_FORGET_PIN_MIN || onboardingStep == OnboardingStep.AADHAAR || onboardingStep == OnboardingStep.CHANGE_PIN) {
            credCallback = new CLUtilities.ResultCallback(transactionId) {
                @Override
                public void onResult(List<DataItem> result) {
                    // An empty result counts as failure and leads to the error popup in the else
                    // branch.
                    if (result.size() != 0) {
                        ChangePinTask changePinTask = null;
                        // An AADHAAR result is never submitted; it only starts the second request.
                        // For a MIN user the path is AADHAAR, then a non-empty result, then
                        // linkAccount(SET_FORGET_PIN_MIN), then a non-empty result, then
                        // ChangePinTask with kycType "MIN".
                        if(onboardingStep == OnboardingStep.AADHAAR) {
                            linkAccount(OnboardingStep.SET_FORGET_PIN_MIN);
                            return;
                        }

                        // The KYC level is read again when the result arrives, not when the button
                        // was clicked. If it matches neither branch, changePinTask stays null and
                        // nothing runs or shows.
                        if(PreferenceHelper.getInstance(getContext()).getString("KYC_COMPLETED", "").equalsIgnoreCase("FULL")){
                            changePinTask = new ChangePinTask(result, value, "PIN", "FULL");
                        }else if(PreferenceHelper.getInstance(getContext()).getString("KYC_COMPLETED", "").equalsIgnoreCase("MIN")){
                            changePinTask = new ChangePinTask(result, value, "PIN", "MIN");
                        }

                        if (changePinTask != null) {
                            changePinTask.execute();
                        }

                    } else {
                        PopupDialogs alertDialog = new PopupDialogs();
                        alertDialog.showOkPopup(getHostContext(PinSettingsFragment.this),
                                getHostContext(PinSettingsFragment.this).getResources().getString(R.string.title_internal_server_error),
                                "Something went wrong, please try again later.");
                    }
                }
            };
        }
        // Only exceptions thrown while this request is being set up or sent land here. Outcomes
        // delivered later through the callback are handled inside onResult instead.
        try {
            TokenDetails tokenDetail = new TokenDetails();

            String currentTimestamp = CLUtilities.getInstance().getCurrentTimestamp();
            // Passes the stored phone number ("" if absent), empty strings for the other text
            // fields, a new TokenDetails, and the callback, which can be null.
            CLUtilities.getInstance().requestCredential(context,
                    transactionId, PreferenceHelper.getInstance(getContext())
                            .getString("PHONE_NUMBER", ""),
                    "", onboardingStep,
                    "", "", tokenDetail, credCallback, currentTimestamp);
        } catch (Exception e) {
            PopupDialogs alertDialog = new PopupDialogs();
            alertDialog.showOkPopup(context, "Failed to link account",
                    "Something went wrong, please try again later.");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The AppCompatActivity casts below require the host to be an AppCompatActivity; any other
        // host throws ClassCastException.
        AppUtils.getInstance().setTitleText(context,
                context.getResources().getString(R.string.pin_settings_profile));
        AppUtils.getInstance().setTitleBarStyle(context, 0, ContextCompat.getColor(context, R.color.black));
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context,
                android.R.color.transparent);
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.drawable.background_gradient);
        AppUtils.getInstance().hideBottomMenu(context);

        AppCompatButton changePinButton = view.findViewById(R.id.btn_change_wallet_pin);
        changePinButton.setOnClickListener(this::onChangePinClicked);
        AppCompatButton forgetPinButton = view.findViewById(R.id.btn_forget_pin);
        forgetPinButton.setOnClickListener(this::onForgotPinClicked);
    }



    /**
     * Submits the forgot-PIN registration, or in mode "reset" the change of PIN, off the main
     * thread. The loader is shown in onPreExecute and dismissed first in onPostExecute.
     */
    public final class ChangePinTask extends AsyncTask<Void, Void, ResultStatus> {
        /**
         * This is the list handed to the callback. The "reset" branch removes NTPIN entries from
         * it in place, so the caller's list changes too.
         */
        public List<DataItem> accounts;
        public String sessionToken;
        public String credentialType;
        public String kycType;

        public ChangePinTask(List<DataItem> accounts, String sessionToken,
                             String credentialType, String kycType) {
            super();
            this.accounts = accounts;
            // Passed as the first argument to both setCredentials and registerMobile.
            this.sessionToken = sessionToken;
            this.credentialType = credentialType;
            this.kycType = kycType;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Pairs with the dismissLoader call at the start of onPostExecute.
            AppUtils.getInstance().showLoader(context,
                    context.getResources().getString(R.string.text_please_wait));
        }

        @Override
        public ResultStatus doInBackground(Void... voids) {

            TspInteractionManager profileInteractionManager = TspInteractionManager.getInstance(
                    NetworkConstants.sessionKey,
                    NetworkConstants.defaultValue);
            // The envelope carries device details, the VPA and name from preferences (each "" if
            // absent), fixed version and type values, the KYC level, and one WALLET bank group.
            ResponseEnvelope info = new ResponseEnvelope();
            info.setTransactionDetails(DeviceInfo.getInstance().getDeviceDetails());

            PreferenceHelper.getInstance(getContext())
                    .getString("PHONE_NUMBER", "");

            info.setVpa(PreferenceHelper.getInstance(getContext())
                    .getString("USER_VPA", ""));
            info.setName(PreferenceHelper.getInstance(getHostContext(PinSettingsFragment.this))
                    .getString("USER_NAME", ""));

            info.setCode("0000"); // Set Default temp pin
            info.setVersion("1");
            info.setType("PERSON");
            // Holds "FULL" or "MIN", whichever the callback chose from KYC_COMPLETED.
            info.setKycStatus(kycType);
            // The group gets three entries in this order: the wallet address, the version code
            // under TSPID, and the wallet type.
            BankGroup bankGroup = new BankGroup();
            bankGroup.setGroupId("WALLET");
            bankGroup.addBank(new AccountDetail("WALLETADDRESS",
                    PreferenceHelper.getInstance(getHostContext(PinSettingsFragment.this))
                            .getString("USER_WALLET_ADDRESS", "")));
            bankGroup.addBank(new AccountDetail("TSPID",
                    CLUtilities.getInstance().getVersionCode()));
            bankGroup.addBank(new AccountDetail("TYPE",
                    PreferenceHelper.getInstance(getHostContext(PinSettingsFragment.this))
                            .getString("WALLET_TYPE", "")));
            info.addBankGroup(bankGroup);
            // A change sends the NTPIN items as the new PIN and the rest as the current
            // credentials, as the recovery's change of PIN does.
            if (getMode(PinSettingsFragment.this).equals("reset")) {
                List<DataItem> newPin = new ArrayList<>();
                // The i-- undoes the index shift after a removal. For subtypes [CPIN, NTPIN,
                // NTPIN]: at i=1 the NTPIN is removed and i falls to 0, then rises to 1, where the
                // second NTPIN now sits and is also removed. accounts ends as [CPIN] and newPin as
                // [NTPIN, NTPIN].
                for (int i = 0; i < accounts.size(); i++) {
                    if ("NTPIN".equalsIgnoreCase(accounts.get(i).getSubType())) {
                        newPin.add(accounts.remove(i--));
                    }
                }
                return profileInteractionManager.setCredentials(sessionToken,
                        PreferenceHelper.getInstance(getHostContext(PinSettingsFragment.this)).getString("PHONE_NUMBER", ""),
                        info, accounts, newPin);
            }
            // Used for every mode other than "reset", including "forgot", and sends credentialType
            // "PIN" with the fixed flag "forget".
            return profileInteractionManager.registerMobile(sessionToken,
                    PreferenceHelper.getInstance(getHostContext(PinSettingsFragment.this)).
                            getString("PHONE_NUMBER", ""),
                    info, accounts,
                    credentialType, "forget");
        }

        @Override
        public void onPostExecute(ResultStatus info) {
            // The loader is dismissed before branching, so it closes on both success and failure.
            AppUtils.getInstance().dismissLoader(getHostContext(PinSettingsFragment.this));
            if (info.isSuccess()) {
                // The "reset" and "forgot" branches show the same popup and pop two fragments. If
                // mode is any other value, a success shows nothing.
                if (getMode(PinSettingsFragment.this).equals("reset")) {
                    KeyboardHelper.getInstance().showSuccessPopup(getHostContext(PinSettingsFragment.this),
                            ContextCompat.getDrawable(getHostContext(PinSettingsFragment.this), R.drawable.ic_pin_success),
                            getHostContext(PinSettingsFragment.this).getResources().getString(R.string.title_pin_success),
                            AppUtils.getInstance().getCurrentTimeAndDate(), new KeyboardHelper.PopupActionListener() {
                                @Override
                                public void onAction() {
                                    // Hands the host context and a count of 2 to
                                    // popFragmentsAndCommit when the popup's action is taken.
                                    AppUtils.getInstance().popFragmentsAndCommit(getHostContext(PinSettingsFragment.this),2);
                                }

                                @Override
                                public void onDismiss() {

                                }
                            });
                } else if (getMode(PinSettingsFragment.this).equals("forgot")) {
                    KeyboardHelper.getInstance().showSuccessPopup(getHostContext(PinSettingsFragment.this),
                            ContextCompat.getDrawable(getHostContext(PinSettingsFragment.this), R.drawable.ic_pin_success),
                            getHostContext(PinSettingsFragment.this).getResources().getString(R.string.title_pin_success),
                            AppUtils.getInstance().getCurrentTimeAndDate(), new KeyboardHelper.PopupActionListener() {
                                @Override
                                public void onAction() {
                                    AppUtils.getInstance().popFragmentsAndCommit(getHostContext(PinSettingsFragment.this),2);
                                }

                                @Override
                                public void onDismiss() {

                                }
                            });
                }
            } else {
                // On failure the title comes from resources and the message text comes from the
                // server's ResultStatus.
                PopupDialogs alertDialog = new PopupDialogs();
                alertDialog.showOkPopup(getHostContext(PinSettingsFragment.this),
                        getString(R.string.error_failed_to_change_wallet_pin), info.getMessage());
            }
        }
    }

    /**
     * Lets the nested task and other code read the private context saved in onAttach; returns null
     * before the first attach.
     */
    public static Context getHostContext(PinSettingsFragment pinSettingsFragment) {
        return pinSettingsFragment.context;
    }

    /**
     * Exposes the private mode so ChangePinTask can branch on it at run time.
     */
    public static String getMode(PinSettingsFragment pinSettingsFragment) {
        return pinSettingsFragment.mode;
    }

    /**
     * Lets code holding a fragment start a credential request for any step. Steps outside the
     * three forgot-PIN steps and CHANGE_PIN get a null callback.
     */
    public static void startLinkAccount(PinSettingsFragment pinSettingsFragment, OnboardingStep onboardingStep) {
        pinSettingsFragment.linkAccount(onboardingStep);
    }
}
