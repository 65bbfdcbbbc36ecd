/*
 * Starts the app's two background network flows and reports their outcome on the UI thread.
 * listKeys checks connectivity and the stored phone number, then runs KeyRegistrationTask twice in
 * a chain: first with action ListKeys, whose reply key is saved, then with GetToken, whose reply
 * token is saved and used for device binding before the PIN setup screen opens. fetchWalletAccount
 * runs AccountFetchTask, which builds contact details from stored preferences and hands the reply
 * to the caller's callback. Both tasks show a loader before the request and dismiss it when the
 * result arrives, and both reach the server through TspInteractionManager with
 * NetworkConstants.sessionKey.
 */
package org.elnenor.token.network;

import android.content.Context;
import android.os.AsyncTask;

import org.elnenor.token.R;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.onboarding.SetupAppPinFragment;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;

import app.model.transfer.ContactDetails;
import app.model.transfer.CustomerProfile;
import app.model.transfer.KeyRegistry;
import app.model.transfer.TransactionDetails;

public class NetworkManager {

	/**
	 * Created on the first getInstance call and reused after that; the manager keeps no other
	 * state.
	 */
	private static NetworkManager instance;

	private NetworkManager() { }

	/**
	 *
	 * @return already created instance or creates new.
	 */
	public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

	/**
	 * Checks connectivity and the stored phone number, then starts the key registration.
	 */
	public void listKeys(Context context, boolean navigate) {

        String title, message;

        // The checks run in order: with no network the no-internet popup shows, with no
        // PHONE_NUMBER preference a generic error shows, and only when both pass is a request
        // sent.
        if (!AppUtils.getInstance().isNetworkAvailable(context)) {
            title   = context.getResources().getString(R.string.title_no_internet);
            message = context.getResources().getString(R.string.message_no_internet);
            new PopupDialogs().showOkPopup(context, title, message);
        } else if (!PreferenceHelper.getInstance(context).contains("PHONE_NUMBER")) {
            title   = context.getResources().getString(R.string._alert);
            message = context.getResources().getString(R.string.message_generic_error);
            new PopupDialogs().showOkPopup(context, title, message);
        } else {
            // The chain always begins with ListKeys. The navigate argument becomes the task's
            // skipNavigation flag, so true keeps the user on the current screen after binding.
            new KeyRegistrationTask(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""), "ListKeys", context, navigate).execute();
        }
    }

	/**
	 * Runs ListKeys, then GetToken, and binds the device with the received token.
	 */
	public final class KeyRegistrationTask extends AsyncTask<Void, Void, KeyRegistry> {

        private final String phoneNumber;
        /**
         * Selects the branch taken in onPostExecute and is compared case-insensitively, so any
         * value other than ListKeys or GetToken leads to the failure popup.
         */
        private final String action;
        private Context context;
        /**
         * Carried unchanged into the GetToken task that the ListKeys step starts.
         */
        private boolean skipNavigation;

        public KeyRegistrationTask(String phoneNumber, String action, Context context, boolean skipNavigation) {
            this.phoneNumber = phoneNumber;
            this.action = action;
            this.context = context;
            this.skipNavigation = skipNavigation;
        }

        @Override
        public KeyRegistry doInBackground(Void... arguments) {
            // Both steps use this same listKeys call and differ only in the action string; each
            // run gets a fresh request id and fresh challenge blocks built from the context.
            return TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue).listKeys(context, AppUtils.getInstance().generateRequestId(), CLUtilities.getInstance().buildChallengeBlocks(context), phoneNumber, action, "");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Each task in the chain shows its own loader and dismisses it in onPostExecute, so
            // the loader closes briefly between ListKeys and GetToken.
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
        }

        @Override
        public void onPostExecute(KeyRegistry response) {

            AppUtils.getInstance().dismissLoader(context);

            // A null reply, or one whose isSuccess is false, ends the chain with the generic error
            // popup whatever the action.
            if (response == null || !response.isSuccess()) {
                new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string._alert), context.getResources().getString(R.string.message_generic_error));
            } else if (action.equalsIgnoreCase("GetToken")) {
                // The list, its first entry and that entry's value are checked. If any is missing
                // or the value is empty, nothing is stored, bound or shown, and the loader is
                // already gone.
                if (response.getKeys() != null && !response.getKeys().isEmpty() && response.getKeys().get(0) != null && response.getKeys().get(0).getKeyValue().getValue() != null && !response.getKeys().get(0).getKeyValue().getValue().isEmpty()) {

                    // Stored before binding is tried, so the token stays saved even when binding
                    // fails.
                    PreferenceHelper.getInstance(context).putString("PF_CL_TOKEN", response.getKeys().get(0).getKeyValue().getValue());

                    // Binds with the phone number, a fixed package name, the token and the payer
                    // name from DeviceInfo. A true result opens PIN setup unless skipNavigation is
                    // set.
                    if (CLUtilities.getInstance().registerDeviceBinding2(phoneNumber, "org.elnenor.erupeeUBI", response.getKeys().get(0).getKeyValue().getValue(), DeviceInfo.getInstance().getDeviceDetails().getPayerName())) {
                        if(!skipNavigation)
                            AppUtils.getInstance().replaceFragment(context, SetupAppPinFragment.newInstance(), "SET_APP_PIN_FRAGMENT", R.id.fl_main_activity, false, true);
                    } else {
                        new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_alert_registration_failed), context.getResources().getString(R.string.message_generic_error));
                    }
                }
            } else if (action.equalsIgnoreCase("ListKeys")) {
                // The key ListKeys returns is the key payload every credential request sends.
                if (response.getKeys() != null && !response.getKeys().isEmpty()) {
                    // Saved only when the list has entries; an empty list leaves any value saved
                    // earlier in place.
                    PreferenceHelper.getInstance(context).putString("PF_LIST_KEY_KEY", response.getKeys().get(0).getKeyValue().getValue());
                }
                // GetToken starts whether or not a key was saved, with the same phone number and
                // navigation flag.
                new KeyRegistrationTask(phoneNumber, "GetToken", context, skipNavigation).execute();
            } else {
                // Any other action string ends here and is treated as a failed registration.
                new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_alert_registration_failed), context.getResources().getString(R.string.message_generic_error));
            }
        }
    }

	/**
	 * Returns at once; the result reaches callback.onResponse on the UI thread after the request
	 * finishes.
	 */
	public void fetchWalletAccount(Context context, final TransactionDetails request, final String payeeAddress, final String authMode, final ResponseCallback<CustomerProfile> callback) {
        new AccountFetchTask(context, request, payeeAddress, authMode, callback).execute();
    }

	/**
	 * Sends the stored user details with the request and hands the result to the callback.
	 */
	public class AccountFetchTask extends AsyncTask<Void, Void, CustomerProfile> {

        private Context context;
        private final TransactionDetails request;
        private final String payeeAddress;
        private final String authMode;
        private final ResponseCallback<CustomerProfile> callback;

        public AccountFetchTask(Context context, final TransactionDetails request, final String payeeAddress, final String authMode, final ResponseCallback<CustomerProfile> callback) {
            this.context = context;
            this.request = request;
            this.payeeAddress = payeeAddress;
            this.authMode = authMode;
            this.callback = callback;
        }

        @Override
        public CustomerProfile doInBackground(Void... arguments) {

            // The prefix 001 is followed by generateRandomString(32). The id is built here, not
            // through generateRequestId as in key registration.
            String requestId = "001" + AppUtils.getInstance().generateRandomString(32);

            // Each stored preference goes to a fixed setter: the phone number to setEmail, USER_ID
            // to setIssuer, USER_VPA to setBankCode and USER_WALLET_ADDRESS to setAadhaar, and the
            // payee address goes to setMobile. A missing preference is sent as an empty string.
            ContactDetails contactDetails = new ContactDetails();
            contactDetails.setEmail(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""));
            contactDetails.setIssuer(PreferenceHelper.getInstance(context).getString("USER_ID", ""));
            contactDetails.setBankCode(PreferenceHelper.getInstance(context).getString("USER_VPA", ""));
            contactDetails.setAadhaar(PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""));
            contactDetails.setMobile(payeeAddress);

            // Unlike key registration, this getInstance call passes only the session key.
            return TspInteractionManager.getInstance(NetworkConstants.sessionKey).linkAccount(requestId, request, contactDetails, authMode);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
        }

        @Override
        public void onPostExecute(final CustomerProfile response) {

            AppUtils.getInstance().dismissLoader(context);

            // The reply is passed on unchanged, with no success or null check here, so the
            // callback sees whatever linkAccount returned.
            callback.onResponse(response);
        }
    }
}
