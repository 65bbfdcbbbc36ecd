/*
 * Takes a recipient as either a phone number or an address, verifies it over the network, and on
 * success shows a bottom sheet that leads to SendTokenFragment. The string given to newInstance
 * sets the mode: "Wallet" in any letter case shows the address field, and any other value shows
 * the phone field plus a contact list taken from SessionManager. The send button and the keyboard
 * Done action both go through validateVpa or validatePhoneNumber to requestTokensFrom, which
 * starts a fresh UserVerificationTask. The task's result either opens showUserBottomSheet or picks
 * an error popup, and the contacts permission is checked after the view is built.
 */
package org.elnenor.token.sendtoken;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bank.ContactListAdapter;

import contacts.ContactItem;
import session.SessionManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Objects;

import app.model.transfer.BankAccountDetails;
import app.model.transfer.CustomerDetails;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.TransactionDetails;
import app.model.transfer.TxnDetails;
import app.model.transfer.VerifiedIdentity;

import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.login.SplashFragment;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.ContactsLoadTask;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.KeyboardHelper;
import org.elnenor.token.utils.PreferenceHelper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * ReceiveTokenEnterFragment is an android Fragment which takes input as either phone number or vpa of the user
 * to whom tokens are to be sent, verifies it
 * and passes it to the {@link SendTokenFragment}
 */
@SuppressWarnings({"deprecation"})
public class ReceiveTokenEnterFragment extends Fragment implements View.OnClickListener {
    
    // Request code used by both READ_CONTACTS requests in this class, the fragment one and the
    // activity one.
    public static final int CONTACTS_PERMISSION_REQUEST_CODE = 1;
    // Bundle key under which newInstance stores the mode string that onCreate copies into
    // recipientType.
    private static final String KEY_FRAGMENT_DATA = "KEY_FRAGMENT_DATA";
    private AppCompatEditText walletAddressInput;
    private AppCompatEditText phoneNumberInput;
    private LinearLayoutCompat searchingLayout;
    private AppCompatButton sendButton;
    private ContentLoadingProgressBar progressBar;
    // Host context saved in onAttach and shared with the inner task. It is cast to
    // AppCompatActivity in initViews and to MainActivity in checkContactsPermission, so the host
    // has to be of those types.
    private Context context;
    private RelativeLayout mobileNumberLayout;
    private AppCompatTextView messageText;
    // Starts as an empty string so the mode checks have a value before onCreate replaces it with
    // the fragment argument.
    private String recipientType = "";
    private RecyclerView contactsRecyclerView;
    private AppCompatImageView contactsButton;
    // Device details read once in onCreate and later passed as the session argument of
    // validateAddressWithDevice.
    private TransactionDetails sessionInfo;
    // Rewritten with the current timestamp on every verification run and sent with the request as
    // its client transaction id.
    private String clientTxnId;
    // Reference to SessionManager's contact list, null until contacts have been loaded there.
    private ArrayList<ContactItem> contactList;
    // Created anew by each populateContactsList call; the phone field's TextWatcher filters
    // through it, and picking a row calls fillPhoneNumber.
    private ContactListAdapter contactsAdapter;
    // Holds the latest non-null verification result, whether it succeeded or failed.
    private TxnDetails userResponse;

    // Fragments need a public no-argument constructor so the framework can recreate them; data
    // travels through the arguments bundle instead.
    public ReceiveTokenEnterFragment() {
    }

    /**
     * newInstance() returns an instance of the ReceiveTokenEnterFragment Fragment
     *
     * @return, instance of the current Fragment
     */
    public static ReceiveTokenEnterFragment newInstance(String data) {
        ReceiveTokenEnterFragment fragment = new ReceiveTokenEnterFragment();
        Bundle args = new Bundle();
        // Storing the mode in the arguments rather than a field lets it survive the fragment being
        // recreated.
        args.putString(KEY_FRAGMENT_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * showUserBottomSheet() method displays the bottom sheet with user details
     *
     * @param data user details
     */
    private void showUserBottomSheet(TxnDetails data) {
        // The sheet is inflated from its own layout, so every view lookup below goes through the
        // dialog and not the fragment's view.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.ThemeOverlay_App_BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_user_wallet_address_layout);
        AppCompatImageView userBackImage = bottomSheetDialog.findViewById(R.id.iv_Back);
        AppCompatTextView userNameText = bottomSheetDialog.findViewById(R.id.tv_receive_token_user_name);
        AppCompatImageView userImage = bottomSheetDialog.findViewById(R.id.iv_receive_token_user_image);
        AppCompatButton sendTokenButton = bottomSheetDialog.findViewById(R.id.btn_recovery_code_send_request);
        AppCompatImageView bankIcon = bottomSheetDialog.findViewById(R.id.iv_bank_icon);
        bankIcon.setImageDrawable(CLUtilities.getInstance().getBankIcon(context));
        sendTokenButton.setText(context.getString(R.string.title_send_e_tokens));
        // The name is set only when present and non-empty, so a missing name leaves the layout's
        // own text in place.
        if (data != null && data.getName() != null && !TextUtils.isEmpty(data.getName())) {
            userNameText.setText(data.getName());
        }
        AppCompatTextView userVpaText = bottomSheetDialog.findViewById(R.id.tv_receive_token_user_vpa);
        sendTokenButton.setText(context.getString(R.string.title_send_e_tokens));
        if (data != null && data.getName() != null && !TextUtils.isEmpty(data.getName())) {
            userNameText.setText(data.getName());
        }
        // The address row is made visible only here, and the text shown is the masked form from
        // AppUtils.maskVpa, not the raw address.
        if (data != null && data.getVpa() != null && !data.getVpa().isEmpty()) {
            userVpaText.setVisibility(View.VISIBLE);
            userVpaText.setText(AppUtils.getInstance().maskVpa(data.getVpa()));
        }
        // The back icon just closes the sheet, leaving the user on this screen with the entered
        // value intact.
        userBackImage.setOnClickListener(view -> dismissDialog(bottomSheetDialog, view));
        bottomSheetDialog.show();
        // The same details object shown in the sheet is handed on to proceedToSend, so the next
        // screen gets exactly what was verified.
        sendTokenButton.setOnClickListener(view -> proceedToSend(bottomSheetDialog, data, view));
    }

    /**
     * initViews() initializes all the UI Views
     */
    private void initViews(View view) {
        // Called from onViewCreated, and it must run before populateContactsList, which uses
        // contactsRecyclerView found here.
        messageText = view.findViewById(R.id.tv_message_enter_field);
        walletAddressInput = view.findViewById(R.id.et_receive_token_wallet_address);
        phoneNumberInput = view.findViewById(R.id.et_receive_token_phone_number);
        sendButton = view.findViewById(R.id.btn_receive_send_token);
        searchingLayout = view.findViewById(R.id.ll_searching_wallet_id);
        progressBar = view.findViewById(R.id.pb_check_user);
        mobileNumberLayout = view.findViewById(R.id.ll_mobile_number);
        contactsRecyclerView = view.findViewById(R.id.rv_send_contact);
        contactsButton = view.findViewById(R.id.iv_user_contacts);
        /*set title in the view*/
        AppUtils.getInstance().setTitleText(context, context.getString(R.string.title_send_e_tokens));
        AppUtils.getInstance().setTitleBarStyle(context,
                ContextCompat.getColor(context, R.color.primary_color),
                ContextCompat.getColor(
                        context,
                        R.color.white));
        AppUtils.getInstance().setWindowBackground((androidx.appcompat.app.AppCompatActivity) context, R.color.primary_color);
        /*Set the UI as per selected recipient type*/
        if (recipientType.equalsIgnoreCase("Wallet")) {
            messageText.setText(getString(R.string.text_enter_e_vpa));
            walletAddressInput.setVisibility(View.VISIBLE);
            contactsRecyclerView.setVisibility(View.GONE);
            mobileNumberLayout.setVisibility(View.GONE);
        } else {
            messageText.setText(getString(R.string.text_enter_phone_number));
            walletAddressInput.setVisibility(View.GONE);
            contactsRecyclerView.setVisibility(View.VISIBLE);
            mobileNumberLayout.setVisibility(View.VISIBLE);
        }
        // On the Done key the phone field is validated, and returning true consumes the action;
        // other actions return false so the keyboard keeps its default behaviour.
        phoneNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validatePhoneNumber(v, phoneNumberInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // Each edit filters the contact list by the typed text through the adapter's Filter.
        // Nothing is filtered until populateContactsList has made the adapter, or while the list
        // is empty.
        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (contactsAdapter != null && contactList.size() > 0) {
                    contactsAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (contactsAdapter != null && contactList.size() > 0) {
                    contactsAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The address field's Done key runs the same validation as the send button does in Wallet
        // mode.
        walletAddressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateVpa(v, walletAddressInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // Both buttons share onClick, which tells them apart by view id.
        sendButton.setOnClickListener(this);
        contactsButton.setOnClickListener(this);
    }

    /**
     * dismissDialog() method dismisses the bottom sheet dialog
     */
    private static void dismissDialog(BottomSheetDialog bottomSheetDialog, View view) {
        // Takes the clicked view only to fit the click-listener lambda; it just closes the sheet.
        bottomSheetDialog.dismiss();
    }

    /**
     * proceedToSend() method replaces the current fragment in the activity with send token fragment
     */
    private void proceedToSend(BottomSheetDialog bottomSheetDialog, TxnDetails data, View view) {
        // The sheet is dismissed before the swap so it does not stay over the new fragment; the
        // verified details become SendTokenFragment's input.
        bottomSheetDialog.dismiss();
        AppUtils.getInstance().replaceFragment(context, SendTokenFragment.newInstance(data), "SEND_TOKEN_VIEW_PAGER_PARENT_FRAGMENT", R.id.fl_main_activity, true, true);
    }


    // Runs as the rationale dialog's dismiss listener, so the request follows however that dialog
    // closes. Because it uses the fragment's requestPermissions, the result is delivered to the
    // fragment rather than the activity.
    private void requestContactsPermission(DialogInterface dialog) {
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSION_REQUEST_CODE);

    }

    /**
     * onAttach() Interface called when the fragment is attached to the activity
     * @param context, the context of the activity in which the fragment is running
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the whole lifetime of the fragment; every resource, dialog and preference
        // lookup in this class goes through it.
        this.context = context;
    }

    /**
     * onCreate() Interface called when the fragment is created in the activity
     *
     * @param savedInstanceState, containing the data from where the fragment was killed
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Overwrites the empty default with the mode passed to newInstance.
            recipientType = getArguments().getString(KEY_FRAGMENT_DATA);
        }
        // Read once here, so later verifications in this fragment reuse the same details for the
        // session argument.
        sessionInfo = DeviceInfo.getInstance().getDeviceDetails();
    }

    /**
     * onCreateView() Interface called to instantiate the layout of the fragment
     *
     * @param layoutInflater, the object which is instantiating the layout inside the activity
     * @param viewGroup,      contains the layout parameters
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_receive_token_enter_wallet_and_phone_number_, viewGroup, false);
    }

    /**
     * onViewCreated() Interface called after the layout is instantiated/inflated inside the Activity
     *
     * @param view,               view of the inflated layout
     * @param savedInstanceState, containing the data from where the fragment was killed
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found first because the contact code below writes to the RecyclerView.
        initViews(view);
        if (SessionManager.getInstance().getContacts() != null) {
            contactList = SessionManager.getInstance().getContacts();
        } else {
            // execute() returns before the background load ends, so the populateContactsList call
            // just after sees whatever SessionManager holds at that moment.
            new ContactsLoadTask(context).execute();
        }
        populateContactsList();
        // Running after the list setup lets a granted permission reload and rebuild the list
        // through the same populateContactsList.
        checkContactsPermission();
    }

    private void fillPhoneNumber(String phoneNumber) {
        if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)) {
            // Strips every occurrence of the prefix resource, then all whitespace, before filling
            // the field. For example, "<prefix> 12345 67890" becomes "1234567890".
            String number = phoneNumber.replace(context.getResources().getString(R.string.ind_prefix_mobile_number), "").trim().replaceAll("\\s", "");
            phoneNumberInput.setText(number);
            // Moves the cursor to the end so further typing appends to the filled number.
            this.phoneNumberInput.setSelection(phoneNumberInput.getText().length());
        }
    }

    private void populateContactsList() {
        // Re-reads from SessionManager on each call; if it is still null, nothing below runs and
        // any existing adapter stays as it was.
        contactList = SessionManager.getInstance().getContacts();
        if (contactList != null) {
            if (recipientType.equalsIgnoreCase("Wallet")) {
                contactsRecyclerView.setVisibility(View.GONE);
            } else {
                contactsRecyclerView.setVisibility(View.VISIBLE);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            contactsRecyclerView.setLayoutManager(layoutManager);
            // Clearing the recycled view pool stops rows built for an earlier adapter from being
            // reused by the new one.
            contactsRecyclerView.getRecycledViewPool().clear();
            // Selecting a contact in the adapter calls fillPhoneNumber with that contact's number.
            contactsAdapter = new ContactListAdapter(context, contactList, this::fillPhoneNumber);
            contactsRecyclerView.setAdapter(contactsAdapter);
            contactsRecyclerView.animate();
            contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_receive_send_token) {
            // The mode chooses which field is validated, even though both fields exist in the
            // layout.
            if (recipientType.equalsIgnoreCase("Wallet")) {
                validateVpa(v, walletAddressInput.getText().toString());
            } else {
                validatePhoneNumber(v, phoneNumberInput.getText().toString());
            }
        } else if (v.getId() == R.id.iv_user_contacts) {
            // The contacts icon starts a load only when nothing has been loaded yet, then rebuilds
            // the list from what SessionManager has.
            if (contactList == null) {
                new ContactsLoadTask(context).execute();
            }
            populateContactsList();
        }
    }

    /**
     * checkContactsPermission() checks whether the application has the required permission to read the contacts list
     */
    public void checkContactsPermission() {
        // Runtime permissions exist from API 23 (M) on; below it this method does nothing, and
        // onViewCreated has already dealt with contacts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // When Android asks for a rationale, a dialog is shown first, and its dismissal
                // triggers the actual request.
                if (ActivityCompat.shouldShowRequestPermissionRationale((MainActivity) context, Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Read contacts access needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("Please enable access to contacts.");
                    builder.setOnDismissListener(this::requestContactsPermission);
                    builder.show();
                } else {
                    // Requested through the activity, so the result goes to MainActivity's
                    // permission callback rather than this fragment's.
                    ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSION_REQUEST_CODE);
                }
            } else {
                // With permission granted, contacts are loaded only if SessionManager has none,
                // then the list is rebuilt.
                if (SessionManager.getInstance().getContacts() == null) {
                    new ContactsLoadTask(context).execute();
                }
                populateContactsList();
            }
        }
    }

    private void validatePhoneAndRequest() {
        // Network availability is checked before the input, so going offline shows the no-internet
        // popup even for a bad number.
        if (AppUtils.getInstance().isNetworkAvailable(context)) {
            // requireNonNull throws if the field has no Editable. Otherwise the text must be
            // non-empty and at least ten characters long.
            if (!Objects.requireNonNull(phoneNumberInput.getText()).toString().equals("") && phoneNumberInput.length() >= 10) {
                // Keeps the last ten characters. For example, "001234567890" has length 12, so
                // substring(2, 12) gives "1234567890".
                String phoneNumber = phoneNumberInput.getText().toString().substring(phoneNumberInput.length() - 10, phoneNumberInput.length());
                requestTokensFrom(phoneNumber);
            } else {
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkPopup(context, context.getString(R.string.message_enter_valid_mobile_number), "");
            }
        } else {
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkPopup(context, context.getString(R.string.message_no_internet), "");
        }
    }

    /**
     * Verifies the entered address, unless it is the user's own VPA or phone number
     */
    private void requestTokensFrom(String vpa) {
        // Compares the target, ignoring case, with the user's own stored address and phone number.
        // A match shows an alert and starts no verification.
        if (!vpa.equalsIgnoreCase(PreferenceHelper.getInstance(context).getString("USER_VPA", "")) && !vpa.equalsIgnoreCase(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""))) {
            // A new task is built on each call because an AsyncTask instance can run execute only
            // once.
            UserVerificationTask verificationTask = new UserVerificationTask(vpa);
            verificationTask.execute();
        } else {
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert), context.getResources().getString(R.string.alert_collect_request));
        }
    }

    private void validatePhoneNumber(View view, String phoneNumber) {
        // The passed-in text is replaced by the last ten characters of the field before
        // isValidMobile checks it.
        if (phoneNumberInput.length() >= 10) {
            phoneNumber = phoneNumberInput.getText().toString().substring(phoneNumberInput.length() - 10, phoneNumberInput.length());
            if (AppUtils.getInstance().isValidMobile(phoneNumber)) {
                // validatePhoneAndRequest reads the field again and checks the network before
                // requesting.
                validatePhoneAndRequest();
            } else {
                // The keyboard is hidden so the snackbar is not covered by it.
                KeyboardHelper.getInstance().hideKeyboard(context);
                AppUtils.getInstance().showSnackbar(context, view, context.getResources().getString(R.string.alert_enter_valid_mobile_number), context.getResources().getString(R.string.button_ok), R.color.white, R.color.red, R.color.black);
            }
        } else {
            // Fewer than ten characters shows a popup, not the snackbar used for a bad number of
            // the right length.
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert), context.getResources().getString(R.string.error_valid_mobile_number));

        }
    }

    private void validateVpa(View v, String vpa) {
        // An address accepted by AppUtils.isNumericVpa goes straight to requestTokensFrom as the
        // verification target.
        if (AppUtils.getInstance().isNumericVpa(vpa)) {
            requestTokensFrom(vpa);
        } else {
            KeyboardHelper.getInstance().hideKeyboard(context);
            AppUtils.getInstance().showSnackbar(context, v, context.getResources().getString(R.string.alert_enter_valid_vpa), context.getResources().getString(R.string.button_ok), R.color.white, R.color.red, R.color.black);
        }
    }

    // Runs the address check off the main thread: onPreExecute shows a loader, doInBackground
    // builds and sends the request, and onPostExecute reacts on the main thread. As an inner class
    // it reads context and sessionInfo and writes clientTxnId and userResponse of the enclosing
    // fragment.
    public final class UserVerificationTask extends AsyncTask<Void, Void, TxnDetails> {
        private TspInteractionManager tspManager;
        private String vpa;

        public UserVerificationTask(String vpa) {
            // The manager comes from a getInstance call with values from NetworkConstants, made
            // when the task is built.
            tspManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
            this.vpa = vpa;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_verifying_user));
        }

        @Override
        public TxnDetails doInBackground(Void... voids) {
            // A three-character literal plus 32 random characters, 35 in all; the same value is
            // the account number below and the first argument of the call.
            String token = "001" + AppUtils.getInstance().generateRandomString(32);
            // A second getCurrentTimestamp call below fills holderName, so the two values can
            // differ if the clock moves between the calls.
            clientTxnId = CLUtilities.getInstance().getCurrentTimestamp();
            // Apart from the token, the stored phone number, the app code and a timestamp, every
            // field here is a fixed literal.
            BankAccountDetails bankAccountDetails = new BankAccountDetails();
            bankAccountDetails.setEmail(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""));
            bankAccountDetails.setAccountNumber(token);
            bankAccountDetails.setIfsc("ValAdd");
            bankAccountDetails.setCity("ValAdd");
            bankAccountDetails.setPincode("");
            bankAccountDetails.setBankName("0");
            bankAccountDetails.setBranch("http://upi");
            bankAccountDetails.setState("");
            bankAccountDetails.setRemarks("00");
            bankAccountDetails.setExtra(CLUtilities.getInstance().getAppCode());
            bankAccountDetails.setHolderName(CLUtilities.getInstance().getCurrentTimestamp());
            bankAccountDetails.setPostal("56");
            // Describes the sending user from the stored wallet address and user name.
            VerifiedIdentity verifiedIdentity = new VerifiedIdentity();
            verifiedIdentity.setType("ACCOUNT");
            verifiedIdentity.setId(PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""));
            verifiedIdentity.setVerifiedAddress("TRUE");
            verifiedIdentity.setVerifiedName(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
            // Gets a fresh DeviceInfo read rather than sessionInfo, and reads USER_VPA through
            // getContext() while the other lookups use the saved context.
            ResponseEnvelope responseEnvelope = new ResponseEnvelope();
            responseEnvelope.setTransactionDetails(DeviceInfo.getInstance().getDeviceDetails());
            responseEnvelope.setVpa(PreferenceHelper.getInstance(getContext()).getString("USER_VPA", ""));
            responseEnvelope.setName(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
            responseEnvelope.setCode("0000");
            responseEnvelope.setVersion("1");
            responseEnvelope.setType("PERSON");
            // The address being verified, the one the user entered, is carried here.
            CustomerDetails customerDetails = new CustomerDetails();
            customerDetails.setSeqNum("1");
            customerDetails.setAddress(vpa);

            // Blocking network call on the background thread; its result goes to onPostExecute,
            // which treats null as a generic failure.
            return tspManager.validateAddressWithDevice(
                    token,
                    sessionInfo,
                    bankAccountDetails,
                    verifiedIdentity,
                    responseEnvelope,
                    customerDetails,
                    clientTxnId);
        }

        @Override
        public void onPostExecute(TxnDetails data) {
            // The loader is closed before any branch, so it closes on every outcome.
            AppUtils.getInstance().dismissLoader(context);
            if (data != null) {
                ReceiveTokenEnterFragment.this.userResponse = data;
                // Only a successful result opens the bottom sheet; every other case ends in a
                // popup or, for 401, the splash screen.
                if (data.isSuccess()) {
                    ReceiveTokenEnterFragment.this.showUserBottomSheet(data);
                } else {
                    // A failed response must carry a code, because getErrCode() is used directly.
                    // Code 401 leaves this screen for the splash fragment instead of showing a
                    // popup.
                    if (data.getErrCode().equalsIgnoreCase("401")) {
                        AppUtils.getInstance().replaceFragment(getActivity(), SplashFragment.newInstance(), "SPLASH_FRAGMENT", R.id.fl_main_activity, false, true);
                    } else if (data.getErrCode().equals("ERRINTERSERVER") || data.getErrCode().equalsIgnoreCase("ERRCRTDVIC") || data.getErrCode().equalsIgnoreCase("ERRPSOREJECT")) {
                        // ERRINTERSERVER is matched case-sensitively, while ERRCRTDVIC and
                        // ERRPSOREJECT ignore case; all three show the internal-server-error
                        // message.
                        PopupDialogs popupDialogs = new PopupDialogs();
                        popupDialogs.showOkPopup(context, context.getResources().getString(R.string.title_verification_failed), context.getResources().getString(R.string.message_internal_server_error));
                    } else if (data.getErrCode().equalsIgnoreCase("INVWALLETADDR")) {
                        // INVWALLETADDR shows the generic error text under the verification-failed
                        // title.
                        PopupDialogs popupDialogs = new PopupDialogs();
                        popupDialogs.showOkPopup(context, context.getResources().getString(R.string.title_verification_failed), context.getResources().getString(R.string.message_generic_error));
                    } else {
                        // Any other code shows the server's own message with an empty title.
                        PopupDialogs popupDialogs = new PopupDialogs();
                        popupDialogs.showOkPopup(context, "", data.getMessage());
                    }
                }
            } else {
                // A null result, with no response object, falls back to the generic error message.
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkPopup(context, "", context.getResources().getString(R.string.message_generic_error));
            }
        }
    }
}
