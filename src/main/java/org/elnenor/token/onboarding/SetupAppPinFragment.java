/*
 * Runs the app PIN setup step. After the Next button passes a biometric prompt, it registers a
 * passcode with the TSP, logs in with it, looks up account providers and fetches the wallet
 * accounts to choose the next screen. Each step is an AsyncTask whose onPostExecute starts the
 * next only on success, so the order is RegistrationTask, LoginTask, AccountLookupTask, then
 * AccountRegistrationTask in FETCH mode. State passes between steps through PreferenceHelper:
 * registration saves the passcode as APP_PWD and login reads it back, and several steps read the
 * phone number and device binding token. Each task shows a loader before its work and dismisses it
 * afterwards, and a failure ends the chain with a popup.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.model.transfer.BankGroup;
import app.model.transfer.OptionGroup;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.TransactionDetails;
import app.model.transfer.WalletInfo;

import landenex.cbdc.web.vo.LoginApp;
import landenex.cbdc.web.vo.OliveUtils;
import landenex.cbdc.web.vo.RegCustomer;

import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.MobileResp;
import org.elnenor.token.network.model.WalletAccount;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.BiometricCallback;
import org.elnenor.token.utils.BiometricHelper;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;

import account.AccountDetail;

/**
 Fragment that sets up the app PIN and then fetches the wallet accounts
 */
public class SetupAppPinFragment extends Fragment
        implements View.OnClickListener {
    
    /**
     * Set in onAttach and read by every task through getActivityContext, because the tasks need
     * the host context for loaders, popups and resources.
     */
    private Context context;
    
    private AppCompatTextView   titleText;
    private AppCompatButton     nextButton;
    
    
    /* Use to bind all the views using their Id's @param view : Inflated view of current fragment* @see View*/
    private void bindViews(final View view) {
        
        // Only the Next button is bound, and this fragment handles its clicks.
        nextButton = view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }
    /**
     @return a new instance of the fragment
         @see SetupAppPinFragment
     */
    public static SetupAppPinFragment newInstance() {
        return new SetupAppPinFragment();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btn_next) {
            // The chain starts only from the biometric success callback; an error leaves the user
            // on this screen.
            BiometricHelper.getInstance().showBiometricPrompt(context, new BiometricCallback() {
                @Override
                public void onError(final int errorCode, final CharSequence errString) {
                    // Error code 101 is passed over without a popup; any other error shows its
                    // message.
                    if (errorCode != 101) {
                        new PopupDialogs().showOkPopup(getActivityContext(SetupAppPinFragment.this), "", errString.toString());
                    }
                }
                @Override
                public void onSuccess() {
                    // The network is checked here before registration starts; login and the
                    // provider lookup are then started without a further check.
                    if (AppUtils.getInstance().isNetworkAvailable(getActivityContext(SetupAppPinFragment.this))) {
                        new RegistrationTask().execute();
                    } else {
                        new PopupDialogs().showOkPopup(getActivityContext(SetupAppPinFragment.this),
                                getActivityContext(SetupAppPinFragment.this).getResources().getString(R.string.title_no_internet),
                                getActivityContext(SetupAppPinFragment.this).getResources().getString(R.string.message_no_internet));
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses context in onCreate, which relies on onAttach having already run.
        AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.title_authentication_process));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setup_app_pin, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    /**
     * Use to register the customer on the TSP
     */
    public final class RegistrationTask extends AsyncTask<Void, Void, MobileResp> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loader appears on the main thread before doInBackground runs, and onPostExecute
            // dismisses it whatever the result.
            AppUtils.getInstance().showLoader(getActivityContext(SetupAppPinFragment.this),
                    getActivityContext(SetupAppPinFragment.this).getResources().getString(R.string.text_please_wait));
        }

        @Override
        public MobileResp doInBackground(final Void... voids) {

            // The message id is the literal prefix 001 followed by generateRandomString(32);
            // LoginTask builds its id the same way, while the later tasks use generateRequestId.
            final String RequestID = "001" + AppUtils.getInstance().generateRandomString(32);
            final RegCustomer regrequest = new RegCustomer();
            regrequest.setMsgid(RequestID);
            regrequest.setDeviceId(DeviceInfo.getInstance().getDeviceDetails().getPayerName());
            regrequest.setPhone(PreferenceHelper.getInstance(getActivity()).getString("PHONE_NUMBER", ""));
            // The passcode is derived from the stored phone number by OliveUtils.createPasscode
            // rather than entered by the user; if no phone number is stored, it is derived from an
            // empty string.
            regrequest.setAppPin(OliveUtils.createPasscode(PreferenceHelper.getInstance(getActivity()).getString("PHONE_NUMBER", "")));
            // Saved before the server call, so APP_PWD is written even when registration fails;
            // LoginTask reads it back as the app PIN.
            PreferenceHelper.getInstance(getActivity()).putString("APP_PWD", regrequest.getAppPin()); //Save app password
            regrequest.setToken(PreferenceHelper.getInstance(getActivity()).getString("DEVICE_BINDING_TOKEN", ""));
            // The manager is obtained with both the session key and the default value, while
            // AccountLookupTask uses the one-argument form.
            return TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue).setPasscode(regrequest);
        }

        @Override
        public void onPostExecute(final MobileResp response) {
            AppUtils.getInstance().dismissLoader(getActivityContext(SetupAppPinFragment.this));
            // Only code 00 continues to login; any other code shows the server's result text under
            // an alert title.
            if (response.getCode().equalsIgnoreCase("00")) {
                new LoginTask().execute();
            } else {
                new PopupDialogs().showOkPopup(getActivityContext(SetupAppPinFragment.this), getActivityContext(SetupAppPinFragment.this).getResources().getString(R.string.text_alert), response.getResult());
            }
        }
    }

    /**
     * do login after registering the wallet user
     */
    public final class LoginTask extends AsyncTask<Void, Void, MobileResp> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(getActivityContext(SetupAppPinFragment.this),
                    getActivityContext(SetupAppPinFragment.this).getResources().getString(R.string.text_please_wait));
        }

        @Override
        public MobileResp doInBackground(final Void... voids) {

            // Same id scheme as registration: the prefix 001 plus 32 generated characters.
            final String RequestID = "001" + AppUtils.getInstance().generateRandomString(32);
            LoginApp loginApp = new LoginApp();
            loginApp.setMsgid(RequestID);
            loginApp.setDeviceId(DeviceInfo.getInstance().getDeviceDetails().getPayerName());
            loginApp.setToken(PreferenceHelper.getInstance(getActivity()).getString("DEVICE_BINDING_TOKEN", ""));
            loginApp.setPhone(PreferenceHelper.getInstance(getActivity()).getString("PHONE_NUMBER", ""));
            // Reads back the passcode that RegistrationTask saved, so login depends on that write
            // having happened first.
            loginApp.setAppPin(PreferenceHelper.getInstance(getActivity()).getString("APP_PWD", ""));
            return TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue).login(loginApp);
        }

        @Override
        public void onPostExecute(final MobileResp response) {
            AppUtils.getInstance().dismissLoader(getActivityContext(SetupAppPinFragment.this));
            // A 00 code moves on to the account lookup; any other code ends the chain with the
            // result text.
            if (response.getCode().equalsIgnoreCase("00")) {
                fetchWalletAccounts();
            } else {
                new PopupDialogs().showOkPopup(getActivityContext(SetupAppPinFragment.this), getActivityContext(SetupAppPinFragment.this).getResources().getString(R.string.text_alert), response.getResult());
            }
        }
    }

    /**
     * Starts the provider lookup, which in turn can start the account fetch.
     */
    public void fetchWalletAccounts() {
        new AccountLookupTask().execute();
    }

    /**
     * Returns the context the given fragment is attached to
     */
    public static Context getActivityContext(SetupAppPinFragment context) {
        // Returns the context field set in onAttach, which is null before attachment.
        return context.context;
    }

    /**
     * Fetches the account providers and starts the account fetch for this app's TSP
     */
    public final class AccountLookupTask extends AsyncTask<Void, Void, OptionGroup> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(getActivityContext(SetupAppPinFragment.this),
                    getActivityContext(SetupAppPinFragment.this).getResources().getString(R.string.text_please_wait));
        }

        @Override
        public OptionGroup doInBackground(Void... voids) {

            // Unlike the first two tasks, this one takes its id from generateRequestId.
            final String RequestID = AppUtils.getInstance().generateRequestId();
            return TspInteractionManager.getInstance(NetworkConstants.sessionKey).listAccountProviders(RequestID);
        }

        @Override
        public void onPostExecute(final OptionGroup response) {
            AppUtils.getInstance().dismissLoader(getActivityContext(SetupAppPinFragment.this));
            // A null response, or one not marked as a success, ends in the server-error popup,
            // with an empty message when the response is null.
            if (response != null && response.isSuccess()) {
                if (response.getItems() != null && response.getItems().size() > 0) {
                    // Searches for the provider whose TSP id equals the version code from
                    // CLUtilities. The first match with a network starts the FETCH account task
                    // and returns. Without a network it shows the popup and keeps looping over
                    // later items. If nothing matches, neither a screen change nor a popup
                    // follows.
                    for (int i = 0; i < response.getItems().size(); i++) {
                        if (response.getItems().get(i).getTspId() != null && response.getItems().get(i).getTspId()
                                .equals(CLUtilities.getInstance().getVersionCode())) {
                            // Clears the selected flag on the matching provider item before the
                            // fetch starts.
                            response.getItems().get(i).setSelected(false);
                            if (AppUtils.getInstance().isNetworkAvailable(getActivityContext(SetupAppPinFragment.this))) {
                                // Passes the device details as the transaction details and FETCH
                                // as the mode, which that task's onPostExecute checks before it
                                // changes screens.
                                new AccountRegistrationTask(DeviceInfo.getInstance().getDeviceDetails(), "FETCH").execute();
                                return;
                            } else {
                                new PopupDialogs().showOkPopup(getActivityContext(SetupAppPinFragment.this),
                                        getActivityContext(SetupAppPinFragment.this).getResources().getString(R.string.title_no_internet),
                                        getActivityContext(SetupAppPinFragment.this).getResources().getString(R.string.message_no_internet));
                            }
                        }
                    }
                }
            } else {
                new PopupDialogs().showOkPopup(getActivityContext(SetupAppPinFragment.this), getActivityContext(SetupAppPinFragment.this).getResources().getString(R.string.title_internal_server_error), response != null ? response.getMessage() : "");
            }
        }
    }
    //Fetches the wallet accounts and opens the matching screen
    public final class AccountRegistrationTask extends AsyncTask<Void, Void, WalletInfo> {

        /**
         * Both are fixed at construction; request goes into the envelope and the call, and mode
         * decides the outcome in onPostExecute.
         */
        private TransactionDetails request;
        private String mode;

        public AccountRegistrationTask(final TransactionDetails req, String mode) {
            request = req;
            this.mode = mode;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(getActivityContext(SetupAppPinFragment.this),
                    getActivityContext(SetupAppPinFragment.this).getResources().getString(R.string.text_please_wait));
        }

        @Override
        public WalletInfo doInBackground(final Void... voids) {
            final String RequestID = AppUtils.getInstance().generateRequestId();
            // The stored phone number is sent as the vpa argument of listAccounts, separately from
            // the USER_VPA preference placed on the envelope.
            final String vpa = PreferenceHelper.getInstance(getContext()).getString("PHONE_NUMBER", "");
            final ResponseEnvelope envelope = new ResponseEnvelope();
            envelope.setTransactionDetails(request);
            // USER_VPA and USER_NAME default to empty strings, and the KYC status defaults to NO
            // when nothing is stored; in the shown code, AccountSelectFragment writes USER_NAME
            // and KYC_COMPLETED.
            envelope.setVpa(PreferenceHelper.getInstance(getActivityContext(SetupAppPinFragment.this)).getString("USER_VPA", ""));
            envelope.setName(PreferenceHelper.getInstance(getActivityContext(SetupAppPinFragment.this)).getString("USER_NAME", ""));
            // Code, version and type are set as fixed literals on every request.
            envelope.setCode("0000");
            envelope.setVersion("1");
            envelope.setType("PERSON");
            envelope.setKycStatus(PreferenceHelper.getInstance(getContext()).getString("KYC_COMPLETED", "NO"));
            // A single WALLET group holds one entry whose TSPID is the version code, the same
            // value AccountLookupTask matched against.
            final BankGroup group = new BankGroup();
            group.setGroupId("WALLET");
            group.addBank(new AccountDetail("TSPID", CLUtilities.getInstance().getVersionCode()));
            envelope.addBankGroup(group);
            return TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue).listAccounts(RequestID, request, vpa, envelope, mode);
        }

        @Override
        public void onPostExecute(final WalletInfo response) {
            AppUtils.getInstance().dismissLoader(getActivityContext(SetupAppPinFragment.this));
            // Collects only the accounts that can be offered for selection.
            final ArrayList<WalletAccount> list = new ArrayList<>();
            if (response != null && response.isSuccess()) {
                // Only FETCH mode leads to a screen change; any other mode shows the server-error
                // popup with the response message.
                if ("FETCH".equals(mode)) {
                    if (response.getAccounts() != null && response.getAccounts().size() > 0) {
                        for (int i = 0; i < response.getAccounts().size(); i++) {
                            // Accounts with a null or empty wallet address are left out. Kept
                            // accounts are unmarked, and a null KYC status becomes NO, so
                            // AccountSelectFragment's status check passes for them. Example: three
                            // accounts with addresses a, empty and b produce a list of two.
                            if (response.getAccounts().get(i)
                                    .getWalletAddress() != null && !response.getAccounts().get(i)
                                    .getWalletAddress().isEmpty()) {
                                response.getAccounts().get(i).setSelected(false);
                                list.add(response.getAccounts().get(i));
                                if (response.getAccounts().get(i).getKycStatus() == null) {
                                    response.getAccounts().get(i).setKycStatus("NO");
                                }
                            }
                        }
                    }
                    // At least one usable account opens the selection list with those accounts;
                    // none opens the profile name screen.
                    if (list.size() > 0) {
                        AppUtils.getInstance().replaceFragment(getActivityContext(SetupAppPinFragment.this), AccountSelectFragment.newInstanceWithAccounts(list), "LIST_ACCOUNT_FRAGMENT", R.id.fl_main_activity, false, true);
                    } else {
                        AppUtils.getInstance().replaceFragment(getActivityContext(SetupAppPinFragment.this), WalletProfileNameFragment.newInstance(), "WALLET_PROFILE_NAME_FRAGMENT", R.id.fl_main_activity, false, true);
                    }
                } else {
                    new PopupDialogs().showOkPopup(getActivityContext(SetupAppPinFragment.this), getActivityContext(SetupAppPinFragment.this).getResources().getString(R.string.title_internal_server_error), response.getMessage());
                }
            } else {
                // A null or failed response ends here with the server-error popup, and the message
                // is empty when the response is null.
                new PopupDialogs().showOkPopup(getActivityContext(SetupAppPinFragment.this), getActivityContext(SetupAppPinFragment.this).getResources().getString(R.string.title_internal_server_error), response != null ? response.getMessage() : "");
            }
        }
    }
}
