/*
 * Collects a dispute report for one transaction and sends it to the server. newInstance puts the
 * transaction and a type string into the arguments, and onCreate reads them back. onViewCreated
 * binds the views, fills the spinner from the type, shows the transaction id and time, and loads
 * the device details. A submit tap validates the form and then runs SubmitDisputeTask off the main
 * thread. The task reads fields that were set on the UI thread, and its reply either opens
 * ReportStatusFragment or shows a popup.
 */
package org.elnenor.token.report;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.model.DisputeDetails;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.KeyboardHelper;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;

import app.model.transfer.ExtraInfo;
import app.model.transfer.TransactionDetails;
import app.model.transfer.TransactionRecord;

public class ReportTransactionFragment extends Fragment implements View.OnClickListener {
    private TransactionRecord transaction;
    /**
     * Stays "" until onCreate. It serves both to pick the spinner's options and as a field sent in
     * DisputeDetails.
     */
    private String raisedFrom = "";

    private AppCompatTextView titleView, transactionIdView, transactionTimeView;
    private AppCompatEditText emailInput;
    private AppCompatSpinner disputeTitleSpinner;
    private AppCompatEditText noteInput;
    /**
     * Rebuilt by each populateDisputeOptions call; its indexes line up with the spinner positions,
     * which the selection listener relies on.
     */
    private String[] disputeOptions;
    private String placeholder = "";

    private EditText mobileNumberInput;
    private TransactionDetails accountDetails;
    private AppCompatButton submitButton;
    /**
     * Null until the spinner reports a selection, and onClick refuses to submit while it is null
     * or empty. Android's spinner normally reports position 0 once an adapter is set, so the first
     * option usually becomes the default.
     */
    private String selectedOption;
    private Context context;

    public ReportTransactionFragment() {
        // Required empty public constructor
    }

    /**
     * Matches the type case-insensitively to choose a title and the options. For example, "load"
     * gives two options with the debit case listed first, UNLOAD and REDEEM share one pair, and
     * SEND, RECEIVE and TRANSFER each offer only "Other".
     */
    private void populateDisputeOptions(String transactionType) {
        if (transactionType.equalsIgnoreCase("LOAD")) {
            titleView.setText(context.getResources().getString(R.string.title_raise_dispute_load));
            disputeOptions = new String[]{"Amount debit from account, Tokens not credited", "Other"};
        } else if(transactionType.equalsIgnoreCase("UNLOAD") || transactionType.equalsIgnoreCase("REDEEM")) {
            titleView.setText(context.getResources().getString(R.string.title_raise_dispute_unload));
            disputeOptions = new String[]{"Token debit from Wallet, Amount not credited in the account", "Other"};
        } else if(transactionType.equalsIgnoreCase("SEND")) {
            titleView.setText(context.getResources().getString(R.string.title_raise_dispute_send));
            disputeOptions = new String[]{"Other"};
        } else if(transactionType.equalsIgnoreCase("RECEIVE")) {
            titleView.setText(context.getResources().getString(R.string.title_raise_dispute_receive));
            disputeOptions = new String[]{"Other"};
        } else if(transactionType.equalsIgnoreCase("TRANSFER")) {
            titleView.setText(context.getResources().getString(R.string.title_raise_dispute_receive));
            disputeOptions = new String[]{"Other"};
        }

        // The adapter wraps the array itself, so spinner position n is disputeOptions[n].
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, disputeOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        disputeTitleSpinner.setAdapter(adapter);

        disputeTitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View private_local_store_view, int position, long l) {
                // An empty entry keeps the previous selection instead of overwriting it.
                if (disputeOptions[position] != null && !disputeOptions[position].isEmpty()) {
                    selectedOption = disputeOptions[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public static ReportTransactionFragment newInstance(TransactionRecord transaction, String raisedFrom) {
        ReportTransactionFragment fragment = new ReportTransactionFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_FRAGMENT_TOKEN_TRANSACTION_DETAILS", transaction);
        args.putString("KEY_DISPUTE_RAISED_FROM", raisedFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The checks run in a fixed order: option, mobile number present, mobile number accepted by
     * isTenDigits, then email. Each failure shows one popup and returns, so a tap raises at most
     * one alert. An empty email passes, while a non-empty one must satisfy isValidEmail. For
     * example, a mobile of "98765" skips the first two alerts and stops at the valid-number alert.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_submit_report) {
            String mobileNumber = mobileNumberInput.getText().toString();
            String email = emailInput.getText().toString();
            if (selectedOption == null || selectedOption.isEmpty()) {
                new PopupDialogs().showOkPopup(context,
                        context.getResources().getString(R.string.text_alert),
                        context.getResources().getString(R.string.text_select_dispute_title));
                return;
            }
            if (mobileNumber.isEmpty()) {
                new PopupDialogs().showOkPopup(context,
                        context.getResources().getString(R.string.text_alert),
                        context.getResources().getString(R.string.text_enter_mobile_number));
                return;
            }
            if (!mobileNumber.isEmpty() && !AppUtils.getInstance().isTenDigits(mobileNumber)) {
                new PopupDialogs().showOkPopup(context,
                        context.getResources().getString(R.string.text_alert),
                        context.getResources().getString(R.string.alert_enter_valid_mobile_number));
                return;
            }
            if (!email.isEmpty() && !AppUtils.getInstance().isValidEmail(email)) {
                new PopupDialogs().showOkPopup(context,
                        context.getResources().getString(R.string.text_alert),
                        context.getResources().getString(R.string.message_invalid_email));
                return;
            }
            // Runs only after every check has passed.
            new SubmitDisputeTask().execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (getArguments() != null) {
            transaction = (TransactionRecord) getArguments().getSerializable("KEY_FRAGMENT_TOKEN_TRANSACTION_DETAILS");
            raisedFrom = getArguments().getString("KEY_DISPUTE_RAISED_FROM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_report_transaction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status bar and bottom menu belong to the activity, so they are adjusted every time
        // this view is created.
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);
        AppUtils.getInstance().hideBottomMenu(context);
        titleView = view.findViewById(R.id.tv_title_report);
        transactionIdView = view.findViewById(R.id.tv_report_transaction_id);
        transactionTimeView = view.findViewById(R.id.tv_transaction_time);
        mobileNumberInput = view.findViewById(R.id.et_user_mobile_number);
        emailInput = view.findViewById(R.id.et_user_email_id);
        disputeTitleSpinner = view.findViewById(R.id.sp_dispute_title);
        noteInput = view.findViewById(R.id.et_dispute_note);
        submitButton = view.findViewById(R.id.btn_submit_report);
        submitButton.setOnClickListener(this);
        // Must come after titleView and disputeTitleSpinner are bound, because it writes to both.
        populateDisputeOptions(raisedFrom);
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.drawable.background_gradient);
        AppUtils.getInstance().setSystemUiVisibility((AppCompatActivity) context, 0);

        // The id and time are shown only when both are present; otherwise the layout's own texts
        // remain. The time string is parsed with the first pattern and redisplayed with the
        // second.
        if (transaction != null && (transaction.getTxnId() != null && transaction.getTxnTime() != null)) {
            transactionIdView.setText(transaction.getTxnId());
            transactionTimeView.setText(AppUtils.getInstance().reformatDate(transaction.getTxnTime(), "yyyy-dd-MM hh:mm:ss a", "dd MMMM yyyy, h:mm a"));
        }

        // Fetched on the main thread here and read later by SubmitDisputeTask when it builds the
        // request.
        accountDetails = DeviceInfo.getInstance().getDeviceDetails();
    }

    /**
     * A non-static inner class, so it reads the fragment's fields: transaction, raisedFrom,
     * selectedOption, noteInput, accountDetails and context. Its constructor runs on whichever
     * thread calls execute, which here is the main thread.
     */
    public final class SubmitDisputeTask extends AsyncTask<Void, Void, ExtraInfo> {
        private TspInteractionManager interactionManager;

        public SubmitDisputeTask() {
            interactionManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public ExtraInfo doInBackground(Void... voids) {
            // A fresh 32-character request id is made for each submission attempt.
            String requestId = AppUtils.getInstance().generateRandomString(32);
            // A null or empty transaction id is sent as "".
            String transactionId = transaction.getTxnId() != null && !transaction.getTxnId().isEmpty() ?
                    transaction.getTxnId() : "";
            // Uses the stored USER_ID, or "" when none is saved. The note is passed through
            // stripHtmlTags before it is sent.
            DisputeDetails disputeDetails = new DisputeDetails(
                    PreferenceHelper.getInstance(context).getString("USER_ID", ""),
                    transactionId, raisedFrom, selectedOption,
                    AppUtils.getInstance().stripHtmlTags(context, noteInput.getText().toString()));
            // A blocking call on the background thread. Its result, which may be null, is handed
            // to onPostExecute on the main thread.
            ExtraInfo response = interactionManager.raiseDispute(requestId,
                    accountDetails, disputeDetails);
            return response;
        }

        @Override
        public void onPostExecute(ExtraInfo response) {
            // Back was pressed or the activity was recreated while the request was in flight:
            // context is no longer the shown screen, so the reply is not shown on it.
            if (!isAdded()) {
                return;
            }
            // There are three outcomes. An ERRDSPRAISED code, matched case-insensitively, shows
            // the already-raised message. Any other failure shows the server's message, or the
            // internal-error string when there is no response at all. Both popups call
            // popFragmentsAndCommit with 2 when the user taps OK.
            if (response == null || !response.isSuccess()) {
                if (response != null && response.getErrCode() != null && response.getErrCode().equalsIgnoreCase("ERRDSPRAISED")) {
                    new PopupDialogs().showOkPopupWithCallback(context,
                            context.getResources().getString(R.string.text_alert),
                            context.getResources().getString(R.string.message_dispute_raised),
                            new KeyboardHelper.PopupActionListener() {
                                @Override
                                public void onAction() {
                                    AppUtils.getInstance().popFragmentsAndCommit(context, 2);
                                }
                                @Override
                                public void onDismiss() {
                                }
                            });
                } else {
                    new PopupDialogs().showOkPopupWithCallback(context,
                            context.getResources().getString(R.string.text_alert),
                            response != null ? response.getMessage() : context.getResources().getString(R.string.message_internal_server_error),
                            new KeyboardHelper.PopupActionListener() {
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
                // On success the same reply object becomes the status screen's argument, placed in
                // fl_main_activity under the tag "REPORT_DISPUTE_STATUS".
                AppUtils.getInstance().replaceFragment(context,
                        ReportStatusFragment.newInstance(response),
                        "REPORT_DISPUTE_STATUS",
                        R.id.fl_main_activity, true, true);
            }
        }
    }
}
