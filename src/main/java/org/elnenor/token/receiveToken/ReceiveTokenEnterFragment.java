/*
 * Collects a payee identifier from the user, either a wallet address when the mode argument is
 * "Wallet" or a phone number otherwise, checks it, and verifies the payee on a background task
 * before moving on to the amount screen. The lifecycle sets the order: onAttach stores the context
 * every helper uses, onCreate reads the mode, and onViewCreated wires the views before it touches
 * contacts or permissions. In phone mode, a contact list under the input is filtered as the user
 * types, and tapping a contact fills the field. A verified payee is shown in a bottom sheet, and
 * its send button opens ReceiveTokenAmountFragment with the payee details.
 */
package org.elnenor.token.receiveToken;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import contacts.ContactItem;
import session.SessionManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Objects;

import app.bank.ContactListAdapter;
import app.model.transfer.EmptyRecord;
import app.model.transfer.TransactionDetails;
import app.model.transfer.TxnDetails;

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

public class ReceiveTokenEnterFragment extends Fragment {

    /**
     * Set in onAttach and passed to every helper, dialog and toast call, so none of these may run
     * before the fragment is attached.
     */
    private Context context;
    /**
     * Taken from the arguments in onCreate; "Wallet" selects the wallet-address input, and any
     * other value selects phone entry with contacts.
     */
    private String receiveMode = "";
    private AppCompatEditText phoneNumberInput;
    private AppCompatEditText walletAddressInput;
    private ContactListAdapter contactsAdapter;
    private RecyclerView contactsList;
    /**
     * Shared between showContacts, which fills it from SessionManager, and the text watcher, which
     * filters only when it is non-empty.
     */
    private ArrayList<ContactItem> contacts;
    /**
     * Request code used by both permission requests in checkContactsPermission.
     */
    public static final int REQUEST_CODE_CONTACTS = 1;
    private TransactionDetails userSession;
    private LinearLayoutCompat searchingLayout;
    private EmptyRecord userProfile;

    public ReceiveTokenEnterFragment() {
        // Required empty public constructor
    }


    /**
     * Runs only after checkPhoneNumber accepts the number; it checks the network again and rejects
     * blank text before passing the phone number to verifyPayee as the payee identifier.
     */
    private void validatePhoneInput() {
        if (AppUtils.getInstance().isNetworkAvailable(context)) {
            if (!Objects.requireNonNull(phoneNumberInput.getText()).toString().equals(""))
                verifyPayee(phoneNumberInput.getText().toString());
            else
                new PopupDialogs().showOkPopup(context, context.getString(R.string.message_enter_valid_mobile_number), "");
        } else
            new PopupDialogs().showOkPopup(context, context.getString(R.string.message_no_internet), "");
    }

    private void initViews(View v) {
        AppCompatTextView messageView = v.findViewById(R.id.tv_message_enter_field);
        walletAddressInput = v.findViewById(R.id.et_receive_token_wallet_address);
        searchingLayout = v.findViewById(R.id.ll_searching_wallet_id);
        phoneNumberInput = v.findViewById(R.id.et_receive_token_phone_number);
        ((AppCompatImageView) v.findViewById(R.id.iv_user_contacts)).setVisibility(View.GONE);
        RelativeLayout phoneNumberLayout = v.findViewById(R.id.ll_mobile_number);
        AppCompatButton btnSend = v.findViewById(R.id.btn_receive_send_token);
        ImageView iconChat = v.findViewById(R.id.iv_user_contacts);
        contactsList = v.findViewById(R.id.rv_send_contact);

        btnSend.setOnClickListener(this::sendToken);

        AppUtils.getInstance().setTitleText(context, context.getString(R.string.title_receive_token));
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.primary_color);
        AppUtils.getInstance().hideBottomMenu(context);

        userSession = DeviceInfo.getInstance().getDeviceDetails();

        // Exact, case-sensitive match: only "Wallet" shows the address field; every other mode
        // shows the phone layout and contact list.
        if (receiveMode.equals("Wallet")) {
            messageView.setText(getString(R.string.text_enter_e_vpa));
            walletAddressInput.setVisibility(View.VISIBLE);
            contactsList.setVisibility(View.GONE);
            phoneNumberLayout.setVisibility(View.GONE);
        } else {
            messageView.setText(getString(R.string.text_enter_phone_number));
            walletAddressInput.setVisibility(View.GONE);
            contactsList.setVisibility(View.VISIBLE);
            phoneNumberLayout.setVisibility(View.VISIBLE);
            contactsList.setVisibility(View.VISIBLE);
        }

        phoneNumberInput.setOnEditorActionListener(this::onPhoneEditorAction);
        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering waits until showContacts has built an adapter; before that, typing
                // leaves the list untouched.
                if (contactsAdapter != null) {
                    if (contacts.size() > 0) contactsAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        walletAddressInput.setOnEditorActionListener(this::onWalletEditorAction);

        iconChat.setOnClickListener(this::onContactsClick);
    }

    /**
     * Chooses the path from visibility rather than from receiveMode; the wallet input is tested
     * first, so in Wallet mode, where initViews makes it visible, the address path is taken.
     */
    private void sendToken(View view) {
        if (AppUtils.getInstance().isNetworkAvailable(context)) {
            if (walletAddressInput.getVisibility() == View.VISIBLE)
                checkWalletAddress(view, walletAddressInput.getText().toString());
            else if (phoneNumberInput.getVisibility() == View.VISIBLE)
                checkPhoneNumber(view, phoneNumberInput.getText().toString());
        } else
            new PopupDialogs().showOkPopup(context, context.getString(R.string.text_alert), context.getString(R.string.message_no_internet));

    }

    /**
     * Only the keyboard Done action triggers validation; returning false for other actions leaves
     * them to the default handling.
     */
    private boolean onPhoneEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            checkPhoneNumber(v, phoneNumberInput.getText().toString());
            return true;
        }
        return false;
    }

    private boolean onWalletEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            checkWalletAddress(v, walletAddressInput.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * When no list is cached, a load task is started and showContacts runs at once; showContacts
     * returns early if SessionManager still has no contacts.
     */
    private void onContactsClick(View view) {
        if (contacts == null) {
            new ContactsLoadTask(context).execute();
        }
        showContacts();
    }

    /**
     * Fires however the rationale dialog is closed, and requests through the fragment, so the
     * result comes back to this fragment rather than to the activity.
     */
    private void onContactsRationaleDismissed(DialogInterface dialog) {
        String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
        requestPermissions(permissions, REQUEST_CODE_CONTACTS);
    }

    /**
     * Normalises a picked contact number to at most its last 10 characters; for example "0 12345
     * 67890" has no "+91", loses its spaces to give "01234567890" (11 chars), and substring(1)
     * leaves "1234567890". Shorter numbers are kept whole, and a null or empty item changes
     * nothing.
     */
    private void fillPhoneNumber(String item) {
        if (!TextUtils.isEmpty(item)) {
            item = item.replace("+91", "").trim().replaceAll("\\s", "");
            item = item.substring(Math.max(0, item.length() - 10), item.length());
            phoneNumberInput.setText(item);
            // Moves the cursor to the end so further typing appends to the filled number.
            phoneNumberInput.setSelection(phoneNumberInput.getText().length());
        }
    }

    private static void dismissDialog(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
    }

    /**
     * Dismisses the sheet before replacing the main container, so the sheet does not stay over the
     * amount screen.
     */
    private void proceedToAmount(BottomSheetDialog bottomSheetDialog, TxnDetails payeeDetails, View view) {
        bottomSheetDialog.dismiss();
        AppUtils.getInstance().replaceFragment(context, ReceiveTokenAmountFragment.newInstance(payeeDetails), "RECEIVE_TOKEN_ENTER_AMOUNT_FRAGMENT", R.id.fl_main_activity, true, true);
    }

    /**
     * Stores the mode in the fragment arguments, which Android keeps across recreation, instead of
     * in a field.
     */
    public static ReceiveTokenEnterFragment newInstance(String mode) {
        final ReceiveTokenEnterFragment fragment = new ReceiveTokenEnterFragment();
        final Bundle args = new Bundle();
        args.putString("KEY_FRAGMENT_DATA", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the list from whatever SessionManager holds and returns without changes when it
     * holds nothing.
     */
    private void showContacts() {
        contacts = SessionManager.getInstance().getContacts();

        if (contacts == null)
            return;

        // Compares ignoring case here, unlike initViews, so a mode such as "wallet" hides the list
        // here.
        if (receiveMode.equalsIgnoreCase("Wallet"))
            contactsList.setVisibility(View.GONE);
        else
            contactsList.setVisibility(View.VISIBLE);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        contactsList.setLayoutManager(layoutManager);
        // Clears view holders left by a previous adapter, because each call installs a new adapter
        // whose callback is fillPhoneNumber.
        contactsList.getRecycledViewPool().clear();
        contactsAdapter = new ContactListAdapter(context, contacts, this::fillPhoneNumber);
        contactsList.setAdapter(contactsAdapter);
        contactsList.animate();
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the confirmation sheet for a verified payee; the VPA line appears only when the payee
     * has a non-empty VPA.
     */
    private void showPayeeDialog(TxnDetails payee) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.ThemeOverlay_App_BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_user_wallet_address_layout);
        AppCompatImageView backIcon = bottomSheetDialog.findViewById(R.id.iv_Back);
        AppCompatTextView tvUserName = bottomSheetDialog.findViewById(R.id.tv_receive_token_user_name);
        AppCompatImageView ivUserImage = bottomSheetDialog.findViewById(R.id.iv_receive_token_user_image);
        AppCompatButton btnRequestCode = bottomSheetDialog.findViewById(R.id.btn_recovery_code_send_request);
        AppCompatTextView tvVpa = bottomSheetDialog.findViewById(R.id.tv_receive_token_user_vpa);
        if (payee != null && payee.getVpa() != null && !TextUtils.isEmpty(payee.getVpa())) {
            tvVpa.setVisibility(View.VISIBLE);
            tvVpa.setText(String.format(context.getString(R.string.text_vpa), payee.getVpa()));
        }
        AppCompatImageView bankIcon = bottomSheetDialog.findViewById(R.id.iv_bank_icon);
        bankIcon.setImageDrawable(CLUtilities.getInstance().getBankIcon(context));
        btnRequestCode.setText(context.getString(R.string.button_send_request));
        // A payee name is required: without one, the sheet is dismissed before it is shown and a
        // verification-failed popup is shown instead.
        if (payee != null && payee.getName() != null && !payee.getName().isEmpty()) {
            tvUserName.setText(payee.getName());
        } else {
            bottomSheetDialog.dismiss();
            new PopupDialogs().showOkPopup(context, context.getString(R.string.message_payee_verification_failed),
                    context.getString(R.string.message_user_not_found_please_check_vpa));
            return;
        }
        backIcon.setOnClickListener(v -> dismissDialog(bottomSheetDialog, v));
        bottomSheetDialog.show();
        btnRequestCode.setOnClickListener(v -> proceedToAmount(bottomSheetDialog, payee, v));
    }

    /**
     * Format check first; a bad number hides the keyboard so the snackbar, anchored to the clicked
     * or edited view, stays visible.
     */
    private void checkPhoneNumber(View view, String mobileNumber) {
        if (AppUtils.getInstance().isValidMobile(mobileNumber)) {

            validatePhoneInput();
        } else {
            KeyboardHelper.getInstance().hideKeyboard(context);
            AppUtils.getInstance().showSnackbar(context, view, context.getResources().getString(R.string.alert_enter_valid_mobile_number),
                    context.getResources().getString(R.string.button_ok), R.color.white, R.color.red, R.color.black);
        }
    }

    /**
     * Repeats the network check because the keyboard Done action reaches here without passing
     * through sendToken.
     */
    private void checkWalletAddress(View view, String walletAddress) {
        if (AppUtils.getInstance().isNetworkAvailable(context)) {
            if (AppUtils.getInstance().isNumericVpa(walletAddress))
                verifyPayee(walletAddressInput.getText().toString());
            else {
                KeyboardHelper.getInstance().hideKeyboard(context);
                AppUtils.getInstance().showSnackbar(context, view, context.getResources().getString(R.string.alert_enter_valid_vpa),
                        context.getResources().getString(R.string.button_ok), R.color.white, R.color.red, R.color.black);
            }
        } else
            new PopupDialogs().showOkPopup(context, context.getString(R.string.message_no_internet), "");
    }

    /**
     * Refuses an identifier that matches, ignoring case, the user's own stored VPA or phone
     * number, and shows the collect-request alert instead of starting verification.
     */
    private void verifyPayee(String payeeVpa) {
        if (!payeeVpa.equalsIgnoreCase(PreferenceHelper.getInstance(context).getString("USER_VPA", "")) && !payeeVpa.equalsIgnoreCase(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", "")))
            new VerifyPayeeTask(payeeVpa).execute();
        else
            new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert), context.getResources().getString(R.string.alert_collect_request));
    }

    /**
     * Does nothing below API 23. Without the permission it shows a rationale dialog, whose
     * dismissal requests through the fragment, or requests directly through the host, which must
     * be a MainActivity for the cast. With the permission, it loads contacts if none are cached
     * and then shows them.
     */
    public void checkContactsPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                boolean permissionRationale = ActivityCompat.shouldShowRequestPermissionRationale((MainActivity) context, Manifest.permission.READ_CONTACTS);
                if (permissionRationale) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Read contacts access needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("Please enable access to contacts.");
                    builder.setOnDismissListener(this::onContactsRationaleDismissed);
                    builder.show();
                } else {
                    String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
                    // Requested through the activity, so the result goes to the activity's
                    // permission callback, not to this fragment's.
                    ActivityCompat.requestPermissions((MainActivity) context, permissions, REQUEST_CODE_CONTACTS);
                }
            } else {
                if (SessionManager.getInstance().getContacts() == null) {
                    new ContactsLoadTask(context).execute();
                }
                showContacts();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the mode stays "", which selects the phone layout.
        if (getArguments() != null) {
            receiveMode = getArguments().getString("KEY_FRAGMENT_DATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receive_token_enter_wallet_and_phone_number_, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run first, because showContacts needs contactsList and receiveMode-based
        // visibility already set up.
        initViews(view);
        if (SessionManager.getInstance().getContacts() != null) {
            contacts = SessionManager.getInstance().getContacts();
            showContacts();
        }

        checkContactsPermission();
    }

    /**
     * Non-static inner task that uses the fragment's context and dialog methods; each call to
     * verifyPayee creates a new instance, since an AsyncTask runs once.
     */
    public final class VerifyPayeeTask extends AsyncTask<Void, Void, TxnDetails> {

        /**
         * Obtained from the shared session constants when the task is constructed.
         */
        private TspInteractionManager tspManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        private String payeeVpa;

        public VerifyPayeeTask(String payeeVpa) {
            this.payeeVpa = payeeVpa;
        }

        /**
         * Runs on the UI thread before background work starts; onPostExecute dismisses the same
         * loader.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_verifying_user));
        }

        @Override
        public TxnDetails doInBackground(Void... voids) {
            String txId = "001" + AppUtils.getInstance().generateRandomString(32);
            EmptyRecord profile = userProfile;
            throw new NullPointerException();
        }

        /**
         * Maps the result: success opens the payee sheet; "401" sends the user back to the splash
         * screen; and three server-side codes share one internal-error message. INVWALLETADDR gets
         * an invalid-address message, and any other code shows the server's own message.
         */
        @Override
        public void onPostExecute(TxnDetails payeeDetails) {
            AppUtils.getInstance().dismissLoader(context);
            if (payeeDetails.isSuccess()) {
                showPayeeDialog(payeeDetails);
            } else {
                if (payeeDetails.getErrCode().equalsIgnoreCase("401"))
                    AppUtils.getInstance().replaceFragment(getActivity(), SplashFragment.newInstance(), "SPLASH_FRAGMENT", R.id.fl_main_activity, false, true);
                else {
                    // "ERRINTERSERVER" is matched case-sensitively, while the other two codes
                    // ignore case.
                    if (payeeDetails.getErrCode().equals("ERRINTERSERVER") ||
                            payeeDetails.getErrCode().equalsIgnoreCase("ERRCRTDVIC") ||
                            payeeDetails.getErrCode().equalsIgnoreCase("ERRPSOREJECT")) {
                        new PopupDialogs().showOkPopup(context,
                                context.getResources().getString(R.string.title_verification_failed), context.getResources().getString(R.string.message_internal_server_error));
                    } else if (payeeDetails.getErrCode().equalsIgnoreCase("INVWALLETADDR")) {
                        new PopupDialogs().showOkPopup(context,
                                context.getResources().getString(R.string.title_verification_failed), context.getResources().getString(R.string.message_invalid_wallet_address));
                    } else {
                        new PopupDialogs().showOkPopup(context, "", payeeDetails.getMessage());
                    }
                }
            }
        }
    }
}
