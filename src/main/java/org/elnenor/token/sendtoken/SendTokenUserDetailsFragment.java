/*
 * Confirmation screen for sending wallet tokens to a payee: it shows the payee's name, masked VPA
 * and total amount, lists the chosen tokens when they were picked by hand, then drives the
 * payment. A tap on send checks connectivity, opens a bottom sheet for a note and checks location
 * permission. It then sets the payee VPA and a timestamp reference, which later steps read back
 * through the static accessors. initiatePayment turns the tokens into denomination and quantity
 * pairs and asks CLUtilities for credentials, and its callback starts SendTokenTask, which builds
 * the pay request off the main thread. On success submitTransaction registers state and opens
 * SendTokenStatusFragment; on failure the account is synced and a popup chosen by error code is
 * shown.
 */
package org.elnenor.token.sendtoken;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.transfer.Amount;
import app.model.transfer.BankAccountDetails;
import app.model.transfer.BankGroup;
import app.model.transfer.CustomerDetails;
import app.model.transfer.DataItem;
import app.model.transfer.LabeledValue;
import app.model.transfer.PayResponse;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.TransactionDetails;
import app.model.transfer.TransactionRecord;
import app.model.transfer.TxnDetails;
import app.model.transfer.VerifiedIdentity;
import app.wallet.OnboardingStep;
import app.wallet.StartStopListener;
import session.SessionManager;
import token.TokenAmount;
import token.TokenDetails;
import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PermissionChecker;
import org.elnenor.token.utils.PreferenceHelper;
import org.elnenor.token.utils.TokenCalculator;
import org.elnenor.token.utils.model.Token;
import adapter.TokenListAdapter;
import androidx.core.content.ContextCompat;
import viewmodel.BalanceViewModel;
import account.AccountDetail;

/**
 * Must be hosted by MainActivity: several methods cast the attached context to MainActivity to
 * read its shared tokens list, and to AppCompatActivity for the ViewModel and window styling.
 */
public class SendTokenUserDetailsFragment extends Fragment implements View.OnClickListener {

    private TokenListAdapter tokenAdapter;
    /**
     * Scoped to the host activity in onViewCreated, so the balance and event bus it holds are
     * shared with other fragments of the same activity.
     */
    private BalanceViewModel viewModel;
    private AppCompatTextView userNameView, vpaView, totalAmountView, statusTextView, placeholderTextView, selectedTokensLabel;
    private AppCompatImageView bankIconView;
    private AppCompatButton sendButton;
    private RecyclerView tokenListView;
    /**
     * A separate list filled from MainActivity.tokens in bindViews, so it keeps its token
     * references after onDestroyView clears the activity's list.
     */
    private List<Token> selectedTokens = new ArrayList<>();
    private Amount transactionDetails;
    /**
     * Payee details passed in through newInstance; startPayment only goes on to pay when this and
     * its VPA are non-null, which the background task relies on when it reads the payee fields.
     */
    private TxnDetails validateResponse;
    private double amount;
    private String unusedNote;
    private Context context;
    /**
     * transactionId is set in startPayment and then replaced in initiatePayment before any request
     * is sent; the task reads it back through getTxnId.
     */
    private String transactionId, payeeVpa;
    /**
     * Holds a timestamp from startPayment, not a user note; it is sent as the credential
     * reference, as the holder name in the request, and becomes the transaction time of the
     * success record.
     */
    private String referenceNote;
    /**
     * When false, the tokens come from MainActivity.tokens chosen by the user; when true, a token
     * breakdown is computed from the wallet for the amount, and the selected list is not shown.
     */
    private boolean userAction;

    /**
     * The payee details go into the Bundle as a Serializable so that onCreate can restore them,
     * together with the amount and the userAction flag, under the same three keys.
     */
    public static SendTokenUserDetailsFragment newInstance(double txnamount, TxnDetails validateResponse, boolean userAction) {
        SendTokenUserDetailsFragment fragment = new SendTokenUserDetailsFragment();
        Bundle args = new Bundle();
        args.putDouble("KEY_FRAGMENT_DATA", txnamount);
        args.putSerializable("KEY_FRAGMENT_VALIDATE_RESPONSE", validateResponse);
        args.putBoolean("KEY_FRAGMENT_USER_ACTION", userAction);
        fragment.setArguments(args);
        return fragment;
    }

    // Accessors used by the payment task and callbacks
    public static Context getHostContext(SendTokenUserDetailsFragment fragment) {
        // Returns the context captured in onAttach; the anonymous callbacks and SendTokenTask use
        // this instead of the fragment's own getContext.
        return fragment.context;
    }

    /**
     * The value read here is the one set last in initiatePayment, so the request id the task sends
     * matches the id given to the credential callback.
     */
    public static String getTxnId(SendTokenUserDetailsFragment fragment) {
        return fragment.transactionId;
    }

    public static String getRefId(SendTokenUserDetailsFragment fragment) {
        return fragment.referenceNote;
    }

    public static TxnDetails getValidateResponse(SendTokenUserDetailsFragment fragment) {
        return fragment.validateResponse;
    }

    public static boolean isUserAction(SendTokenUserDetailsFragment fragment) {
        return fragment.userAction;
    }

    /**
     * Lets the task run the private submitTransaction once a successful PayResponse is back; it
     * returns the result of the state registration.
     */
    public static boolean runSubmitTransaction(SendTokenUserDetailsFragment fragment, PayResponse res, Amount transactionDetails, List<Token> failedTokens) {
        return fragment.submitTransaction(res, transactionDetails, failedTokens);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that callbacks running after the async steps can still reach the host activity
        // and its resources.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the amount stays 0, validateResponse stays null and userAction stays
        // false, so any later payment attempt ends in the generic error popup.
        if (getArguments() != null) {
            amount = getArguments().getDouble("KEY_FRAGMENT_DATA");
            validateResponse = (TxnDetails) getArguments().getSerializable("KEY_FRAGMENT_VALIDATE_RESPONSE");
            userAction = getArguments().getBoolean("KEY_FRAGMENT_USER_ACTION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_token_user_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Obtained before bindViews, because the lifecycle callbacks below call into the ViewModel
        // and would fail if it were null.
        viewModel = new ViewModelProvider((AppCompatActivity) context).get(BalanceViewModel.class);
        // The balance reset and the removal of observers run only if the view lifecycle already
        // reports RESUMED at this point.
        if (getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            viewModel.setBalance(Double.parseDouble("0.00"));
            viewModel.getEventBus().removeObservers(this);
        }
        bindViews(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Observers are dropped on pause, on stop and on view destruction, so events posted on the
        // shared bus are not delivered to this fragment while it is off screen.
        viewModel.getEventBus().removeObservers(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.getEventBus().removeObservers(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the shared balance and empties the activity's token list, so a later send screen
        // does not start with this selection; the adapter here was built on that same list.
        viewModel.setBalance(Double.parseDouble("0.00"));
        ((MainActivity) context).tokens.clear();
        viewModel.getEventBus().removeObservers(this);
    }

    private void showSelectedTokens() {
        // The list is shown only for tokens picked by hand; with userAction true, or with no
        // tokens, the label is hidden and the RecyclerView gets no adapter.
        if (((MainActivity) context).tokens != null && ((MainActivity) context).tokens.size() != 0 && !userAction) {
            selectedTokensLabel.setVisibility(View.VISIBLE);
            selectedTokensLabel.setText(context.getString(R.string.text_tokens_selected));
            tokenListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            tokenAdapter = new TokenListAdapter(context, ((MainActivity) context).tokens);
            tokenListView.setAdapter(tokenAdapter);
        } else {
            selectedTokensLabel.setVisibility(View.GONE);
        }
    }

    private void bindViews(View view) {
        userNameView = view.findViewById(R.id.tv_send_token_user_name);
        selectedTokensLabel = view.findViewById(R.id.tv_label_token_selected);
        vpaView = view.findViewById(R.id.tv_send_token_vpa);
        totalAmountView = view.findViewById(R.id.tv_send_token_total_amount);
        tokenListView = view.findViewById(R.id.rv_send_token_list);
        sendButton = view.findViewById(R.id.btn_send_token);
        // The send button is the only view this fragment registers for clicks, so onClick does not
        // check which view was tapped.
        sendButton.setOnClickListener(this);

        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.color.primary_color);
        AppUtils.getInstance().setTitleText(context, context.getString(R.string.confirm_send_rupee_tokens));
        AppUtils.getInstance().setTitleBarStyle(context, ContextCompat.getColor(context, R.color.primary_color), ContextCompat.getColor(context, R.color.white));
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);
        // Copies the current selection before showSelectedTokens, which binds the adapter straight
        // to MainActivity.tokens rather than to this copy.
        selectedTokens.addAll(((MainActivity) context).tokens);
        transactionDetails = new Amount();
        showSelectedTokens();
        // The total shown is the amount passed to newInstance, not a sum of the selected tokens.
        totalAmountView.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), "" + AppUtils.getInstance().formatTwoDecimals(amount)));
        if (this.validateResponse != null) {
            // A missing or empty name or VPA hides its view instead of showing blank text; the VPA
            // is shown masked.
            if (this.validateResponse.getName() != null && !this.validateResponse.getName().isEmpty()) {
                userNameView.setText(this.validateResponse.getName());
            } else {
                userNameView.setVisibility(View.GONE);
            }
            if (this.validateResponse.getVpa() != null && !this.validateResponse.getVpa().isEmpty()) {
                vpaView.setText(AppUtils.getInstance().maskVpa(this.validateResponse.getVpa()));
            } else {
                vpaView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // With no network, a popup is shown and the note sheet is not opened, so no payment steps
        // start.
        if (AppUtils.getInstance().isNetworkAvailable(context)) {
            showTransactionNoteSheet(validateResponse, amount);
        } else {
            PopupDialogs dialogs = new PopupDialogs();
            dialogs.showOkPopup(context, context.getResources().getString(R.string.title_no_internet), context.getResources().getString(R.string.message_no_internet));
        }
    }

    private void onSendConfirmed(BottomSheetDialog sheet, TextInputEditText noteInput, Double amount, View v) {
        // The sheet is dismissed and the pending action cleared before payment starts, so that a
        // second tap on the dismissed sheet cannot start another payment.
        sheet.dismiss();
        SessionManager.getInstance().setPendingAction(null);
        // The note is optional; an empty field passes an empty string, which the credential
        // callback later hands to SendTokenTask.
        if (!noteInput.getText().toString().isEmpty()) {
            startPayment(amount, noteInput.getText().toString());
        } else {
            startPayment(amount, "");
        }
    }

    public void startPayment(double amount, String note) {
        // Payment needs fine location permission; without it the user is offered the app settings
        // page, and cancelling does nothing.
        if (PermissionChecker.getInstance().hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (this.validateResponse != null && this.validateResponse.getVpa() != null) {
                transactionId = AppUtils.getInstance().generateRandomString(32);
                payeeVpa = this.validateResponse.getVpa();
                // The timestamp is taken once here and reused as the reference for the credential
                // request, the pay call and the success record.
                referenceNote = CLUtilities.getInstance().getCurrentTimestamp();
                // Only the PAY step is used from this screen, which is the case in which
                // initiatePayment builds a callback that can start the transfer.
                initiatePayment(OnboardingStep.PAY, amount, note);
            } else {
                PopupDialogs dialogs = new PopupDialogs();
                dialogs.showOkPopup(context, context.getResources().getString(R.string._alert), context.getResources().getString(R.string.message_generic_error));
            }
        } else {
            PopupDialogs dialogs = new PopupDialogs();
            dialogs.showOkCancelPopup(context, context.getResources().getString(R.string.button_ok), context.getResources().getString(R.string.button_cancel), context.getResources().getString(R.string.text_location_permission), false, new StartStopListener() {
                @Override
                public void onStart() {
                    // Open the app's settings page so the user can grant the permission
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // Targets this app's own settings page by putting its package name into a
                    // package: URI for the settings intent.
                    intent.setData(Uri.fromParts("package", getHostContext(SendTokenUserDetailsFragment.this).getPackageName(), null));
                    getHostContext(SendTokenUserDetailsFragment.this).startActivity(intent);
                }

                @Override
                public void onStop() {
                }
            });
        }
    }

    /**
     * Runs on the main thread from onPostExecute after the pay call succeeds. It returns true only
     * when the response carries the signature item and registerState accepts the phone number,
     * payer name, wallet address and that item's name. In every other case an error popup is shown
     * and false is returned.
     */
    private boolean submitTransaction(PayResponse res, Amount transactionDetails, List<Token> failedTokens) {
        boolean nodeStatus = false;
        DataItem dataItem = res.findArpcSignature();
        if (dataItem != null) {
            nodeStatus = SessionManager.getInstance().getClServices().registerState(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""), DeviceInfo.getInstance().getDeviceDetails().getPayerName(), PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""), dataItem.getData().getName());
            if (nodeStatus) {
                LabeledValue labeledValue = new LabeledValue();
                List<AccountDetails> accounts = SessionManager.getInstance().getAccounts();
                // Copies values from the first account, if there is one, into a label object; with
                // no accounts the label stays empty.
                if (accounts != null && accounts.size() > 0) {
                    labeledValue.setKey(accounts.get(0).getStatus());
                    labeledValue.setValue(accounts.get(0).getAccountHolderName());
                    labeledValue.setLabel(accounts.get(0).getWalletAddress());
                }
                TransactionRecord txRecord = new TransactionRecord();
                // The record uses the timestamp reference as its time, the response message id as
                // its id, and payee name and VPA from the validate response.
                txRecord.setTxnTime(referenceNote);
                String txnStatus = "SUCCESS";
                txRecord.setTxnStatus(txnStatus);
                txRecord.setTxnId(res.getMsgId());
                txRecord.setToName(validateResponse.getName());
                txRecord.setPayeeVpa(validateResponse.getVpa());
                AppUtils.getInstance().refreshBalance(context);
                // Replaces the screen with the status fragment, parsing the amount back from the
                // two-decimal string the task stored; failedTokens is the empty list made in the
                // task constructor.
                AppUtils.getInstance().replaceFragment(context, SendTokenStatusFragment.newInstance(failedTokens, Double.parseDouble(transactionDetails.getAmount()), txRecord, res.getErrCode(), "", false, transactionDetails, res), "SEND_TOKEN_STATUS_FRAGMENT", R.id.fl_main_activity, false, true);
            } else {
                PopupDialogs dialogs = new PopupDialogs();
                dialogs.showOkPopup(context, context.getResources().getString(R.string.title_internal_server_error), "Something went wrong, please try again later.");
            }

        } else {
            PopupDialogs dialogs = new PopupDialogs();
            dialogs.showOkPopup(context, context.getResources().getString(R.string.title_internal_server_error), "Something went wrong, please try again later.");
        }
        return nodeStatus;
    }

    /**
     * Builds comma-separated JSON objects with den and qty as strings, with no enclosing brackets.
     * For a map of 10.0 to 2 it gives one object whose den is formatTwoDecimals(10.0) and whose
     * qty is "2". HashMap iteration order decides the order of objects, and an empty map gives an
     * empty string.
     */
    private String buildTokenJson(HashMap<Double, Integer> tokenMap) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        List<Token> tokenList = new ArrayList<>();
        for (Map.Entry<Double, Integer> token : tokenMap.entrySet()) {
            tokenList.add(new Token(token.getKey(), token.getValue()));
        }
        for (Token token : tokenList) {
            // The first object gets no leading comma and every later one gets one, so the objects
            // come out joined by commas.
            if (i == 0) {
                builder.append("{\"den\":\"").append(AppUtils.getInstance().formatTwoDecimals(token.getDenomination())).append("\",\"qty\":\"").append(token.getCount()).append("\"").append("}");
            } else {
                builder.append(",{\"den\":\"").append(AppUtils.getInstance().formatTwoDecimals(token.getDenomination())).append("\",\"qty\":\"").append(token.getCount()).append("\"").append("}");
            }
            i++;
        }
        return builder.toString();
    }

    private void showTransactionNoteSheet(TxnDetails txnDetails, Double amount) {
        BottomSheetDialog transactionNotesheetDialog;
        AppCompatImageView backButton, bankIconView;
        TextView userNameView, transactionAmountView, vpaView, walletAddressView;
        Button transactionDetailsSend;
        TextInputEditText transactionNoteView;
        transactionNotesheetDialog = new BottomSheetDialog(context, R.style.ThemeOverlay_App_BottomSheetDialog);
        transactionNotesheetDialog.setContentView(R.layout.bottom_sheet_transaction_note);
        backButton = transactionNotesheetDialog.findViewById(R.id.iv_Back);
        bankIconView = transactionNotesheetDialog.findViewById(R.id.iv_bank_icon);
        userNameView = transactionNotesheetDialog.findViewById(R.id.tv_to_user_name);
        vpaView = transactionNotesheetDialog.findViewById(R.id.tv_to_vpa);
        walletAddressView = transactionNotesheetDialog.findViewById(R.id.tv_to_wallet_address);
        transactionAmountView = transactionNotesheetDialog.findViewById(R.id.tv_transaction_amount);
        transactionDetailsSend = transactionNotesheetDialog.findViewById(R.id.btn_transaction_details_send_token);
        transactionNoteView = transactionNotesheetDialog.findViewById(R.id.et_transaction_note);
        // These views come from the sheet's layout, so each id must exist in
        // bottom_sheet_transaction_note or findViewById returns null and the calls below throw.
        bankIconView.setImageDrawable(CLUtilities.getInstance().getBankIcon(context));
        if (txnDetails != null) {
            if (txnDetails.getName() != null && !TextUtils.isEmpty(txnDetails.getName())) {
                userNameView.setText(txnDetails.getName());
            }
        }

        transactionDetailsSend.setText(context.getString(R.string.title_send_e_tokens));
        if (txnDetails != null) {
            if (txnDetails.getName() != null && !TextUtils.isEmpty(txnDetails.getName())) {
                userNameView.setText(txnDetails.getName());
            }
        }
        // The VPA line is made visible only when a VPA exists, and it is formatted through the
        // text_vpa string with the masked value.
        if (txnDetails != null && txnDetails.getVpa() != null && !txnDetails.getVpa().isEmpty()) {
            vpaView.setVisibility(View.VISIBLE);
            vpaView.setText(String.format(context.getResources().getString(R.string.text_vpa), AppUtils.getInstance().maskVpa(txnDetails.getVpa())));
        }
        if (txnDetails != null && txnDetails.getWalletAddress() != null && !txnDetails.getWalletAddress().isEmpty()) {
            walletAddressView.setText(txnDetails.getWalletAddress());
        }
        if (amount != null && !String.valueOf(amount).isEmpty()) {
            transactionAmountView.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), AppUtils.getInstance().formatTwoDecimals(amount)));
        }
        // Back only dismisses the sheet, leaving all payment state as it was.
        backButton.setOnClickListener(v -> dismissSheet(transactionNotesheetDialog, v));
        transactionNotesheetDialog.show();
        transactionNoteView.setOnKeyListener((v, keyCode, event) -> hideKeyboardOnEnter(v, keyCode, event));
        // Passes this sheet and its note field to onSendConfirmed, which dismisses the sheet
        // before it starts the payment.
        transactionDetailsSend.setOnClickListener(v -> onSendConfirmed(transactionNotesheetDialog, transactionNoteView, amount, v));
    }

    private static void dismissSheet(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    private boolean hideKeyboardOnEnter(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter is consumed, so the key-up and all other keys reach the field
        // as usual.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true; // Consumed the event
        }
        return false; // Event not handled
    }

    private void initiatePayment(final OnboardingStep step, final Double amount, final String note) {
        // Replaces the random id set in startPayment; the credential callback is created with this
        // new id, and the task later reads the same field.
        transactionId = AppUtils.getInstance().generateRequestId();
        final CLUtilities.ResultCallback transactionCallback;
        TokenDetails additionalDetails = new TokenDetails();
        try {
            if (step == OnboardingStep.PAY) {
                // The callback gets the token data items picked during credential entry; an empty
                // or null list shows an error, otherwise the transfer task starts with the note
                // and amount captured here.
                transactionCallback = new CLUtilities.ResultCallback(transactionId) {
                    @Override
                    public void onResult(List<DataItem> selectedTokenList) {
                        if (selectedTokenList == null || selectedTokenList.size() == 0) {
                            PopupDialogs dialogs = new PopupDialogs();
                            dialogs.showOkPopup(getHostContext(SendTokenUserDetailsFragment.this), getHostContext(SendTokenUserDetailsFragment.this).getResources().getString(R.string.title_internal_server_error), getHostContext(SendTokenUserDetailsFragment.this).getResources().getString(R.string.message_generic_error));
                        } else {
                            new SendTokenTask(DeviceInfo.getInstance().getDeviceDetails(), note, selectedTokenList, amount).execute();
                        }
                    }
                };
            } else {
                transactionCallback = null;
            }
            final ArrayList<TokenAmount> tokenList = new ArrayList<>();
            List<Token> tokens = new ArrayList<>();

            // Uses the same token source rule as SendTokenTask.doInBackground, so the credential
            // request and the pay request list the same denominations whenever the wallet tokens
            // are the same at both times.
            if (!userAction) {
                tokens = ((MainActivity) context).tokens;
            } else {
                HashMap<Double, Integer> tokenMapping = TokenCalculator.computeTokenMap(SessionManager.getInstance().getWalletTokens(), amount);
                tokens = AppUtils.getInstance().mapToTokens(tokenMapping);
            }

            Double totalAmount = 0.0;
            // With an empty token list no credential request is made and no message is shown, so
            // the screen stays as it is.
            if (tokens.size() != 0) {
                for (Token entry : tokens) {
                    // Entries with a zero count are left out of both the list and the total. For
                    // example, 2 tokens of 10.0 and 1 of 5.0 give two pairs and a total of 25.0,
                    // which is then compared with the amount.
                    if (entry.getCount() != 0) {
                        TokenAmount tokenAmount = new TokenAmount();
                        tokenAmount.quantity = entry.getCount() + "";
                        tokenAmount.value = AppUtils.getInstance().formatTwoDecimals(entry.getDenomination()) + "";
                        tokenList.add(tokenAmount);
                        totalAmount = totalAmount + entry.getDenomination() * entry.getCount();
                    }
                }

                // Change is asked for only when the tokens exceed the amount.
                additionalDetails.changeItems = AppUtils.getInstance().changeItems(totalAmount, amount);
                additionalDetails.tokenAmounts = tokenList;
                // The callback, the request id and the timestamp reference passed here link the
                // credential result back to this payment when onResult runs.
                CLUtilities.getInstance().requestCredential(context, transactionId, PreferenceHelper.getInstance(getContext()).getString("PHONE_NUMBER", ""), AppUtils.getInstance().formatTwoDecimals(amount), step, PreferenceHelper.getInstance(getContext()).getString("USER_VPA", ""), payeeVpa, additionalDetails, transactionCallback, referenceNote);
            }
        } catch (Exception e) {
            PopupDialogs dialogs = new PopupDialogs();
            dialogs.showOkPopup(context, context.getResources().getString(R.string.title_internal_server_error), "Something went wrong, please try again later.");
        }
    }

    /**
     * An inner class, so it reads the fragment's id, reference, payee and token state through the
     * static accessors while the payment runs. It shows a loader before the background work starts
     * and dismisses it when the PayResponse arrives.
     */
    public final class SendTokenTask extends AsyncTask<Void, Void, PayResponse> {

        public Amount transactionDetails;
        private TspInteractionManager manager;
        private TransactionDetails txnDetails;
        /**
         * Receives the note passed by the credential callback, and doInBackground places it in the
         * IFSC field of the account details.
         */
        private String payeeId;
        private List<DataItem> selectedTokenList;
        private Double amount;
        /**
         * Created empty and never filled in this class; it is passed to the status screen as it
         * is.
         */
        private List<Token> failedTokens;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the loader is visible for the
            // whole network call.
            AppUtils.getInstance().showLoader(getHostContext(SendTokenUserDetailsFragment.this), getHostContext(SendTokenUserDetailsFragment.this).getString(R.string.text_please_wait));
        }

        public SendTokenTask(TransactionDetails txnDetails, String payeeId, List<DataItem> selectedTokenList, Double amount) {
            // The manager is built from the shared session key and default value in
            // NetworkConstants.
            this.manager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
            this.txnDetails = txnDetails;
            this.payeeId = payeeId;
            this.selectedTokenList = selectedTokenList;
            this.amount = amount;
            this.transactionDetails = new Amount();
            this.failedTokens = new ArrayList<>();
        }

        @Override
        public PayResponse doInBackground(Void... params) {
            BankAccountDetails bankAccountDetails = new BankAccountDetails();
            // The stored phone number goes into the email field, and the transaction id into the
            // account number field.
            bankAccountDetails.setEmail(PreferenceHelper.getInstance(getHostContext(SendTokenUserDetailsFragment.this)).getString("PHONE_NUMBER", ""));
            bankAccountDetails.setAccountNumber(getTxnId(SendTokenUserDetailsFragment.this));
            bankAccountDetails.setIfsc(payeeId);
            bankAccountDetails.setCity(("PAY"));
            bankAccountDetails.setRef("PAY");
            AppUtils.getInstance();
            bankAccountDetails.setPincode("" + AppUtils.generateRandomNumber(12));
            bankAccountDetails.setBankName("1");
            bankAccountDetails.setBranch("http://upi");
            bankAccountDetails.setState("");
            bankAccountDetails.setRemarks("00");
            bankAccountDetails.setExtra(CLUtilities.getInstance().getAppCode());
            bankAccountDetails.setHolderName(getRefId(SendTokenUserDetailsFragment.this));
            bankAccountDetails.setPostal("54");
            BankGroup bankGroup = new BankGroup();
            bankGroup.setGroupId("WALLET");
            // The wallet group holds three key-value entries: account type, the user's wallet
            // address from preferences, and the TSPID taken from the CLUtilities version code.
            bankGroup.addBank(new AccountDetail("ACTYPE", "WALLET"));
            bankGroup.addBank(new AccountDetail("WALLETADDRESS", PreferenceHelper.getInstance(getHostContext(SendTokenUserDetailsFragment.this)).getString("USER_WALLET_ADDRESS", "")));
            bankGroup.addBank(new AccountDetail("TSPID", CLUtilities.getInstance().getVersionCode()));
            VerifiedIdentity verifiedIdentity = new VerifiedIdentity();
            verifiedIdentity.setType("ACCOUNT");
            verifiedIdentity.setId(PreferenceHelper.getInstance(getHostContext(SendTokenUserDetailsFragment.this)).getString("USER_WALLET_ADDRESS", ""));
            verifiedIdentity.setVerifiedAddress("TRUE");
            verifiedIdentity.setVerifiedName(PreferenceHelper.getInstance(getHostContext(SendTokenUserDetailsFragment.this)).getString("USER_NAME", ""));
            ResponseEnvelope responseEnvelope = new ResponseEnvelope();
            responseEnvelope.setTransactionDetails(DeviceInfo.getInstance().getDeviceDetails());
            responseEnvelope.setVpa(PreferenceHelper.getInstance(getContext()).getString("USER_VPA", ""));
            responseEnvelope.setName(PreferenceHelper.getInstance(getHostContext(SendTokenUserDetailsFragment.this)).getString("USER_NAME", ""));
            responseEnvelope.setCode("0000");
            responseEnvelope.setVersion("1");
            responseEnvelope.setType("PERSON");
            responseEnvelope.setKycStatus(PreferenceHelper.getInstance(getHostContext(SendTokenUserDetailsFragment.this)).getString("KYC_COMPLETED", ""));
            CustomerDetails merchant = new CustomerDetails();
            merchant.setSeqNum("1");
            merchant.setAddress(getValidateResponse(SendTokenUserDetailsFragment.this).getVpa());
            merchant.setName(getValidateResponse(SendTokenUserDetailsFragment.this).getName());
            merchant.setMobileNumber(getValidateResponse(SendTokenUserDetailsFragment.this).getMobileNumber());
            merchant.setCode(getValidateResponse(SendTokenUserDetailsFragment.this).getCode());
            // The amount is stored as a two-decimal string with currency INR; submitTransaction
            // later parses this string back into a double.
            transactionDetails.setAmount(AppUtils.getInstance().formatTwoDecimals(amount));
            transactionDetails.setCurrency("INR");
            List<Token> tokens = new ArrayList<>();
            if (!isUserAction(SendTokenUserDetailsFragment.this)) {
                tokens = ((MainActivity) getHostContext(SendTokenUserDetailsFragment.this)).tokens;
            } else {
                // Recomputes the token breakdown from the wallet for the same amount, in the same
                // way as initiatePayment.
                HashMap<Double, Integer> tokenMapping = TokenCalculator.computeTokenMap(SessionManager.getInstance().getWalletTokens(), amount.doubleValue());
                tokens = AppUtils.getInstance().mapToTokens(tokenMapping);
            }
            for (Token entry : tokens) {
                // Zero-count tokens are skipped, so only denominations actually sent are added as
                // value and count pairs.
                if (entry.getCount() != 0)
                    transactionDetails.addValue("" + AppUtils.getInstance().formatTwoDecimals(entry.getDenomination()), "" + entry.getCount());
            }
            return manager.payWithCredentials(getTxnId(SendTokenUserDetailsFragment.this), txnDetails, transactionDetails, selectedTokenList, bankAccountDetails, bankGroup, verifiedIdentity, responseEnvelope, merchant, getRefId(SendTokenUserDetailsFragment.this));
        }

        /**
         * Marks the session inactive only when the account sync reports false; a successful sync
         * leaves the flag unchanged.
         */
        private void resetSessionFlag(Boolean isSync) {
            if (!isSync) {
                SessionManager.getInstance().setSessionActive(false);
            }
        }

        @Override
        public void onPostExecute(PayResponse res) {
            AppUtils.getInstance().dismissLoader(getHostContext(SendTokenUserDetailsFragment.this));
            // The response must be non-null here, since isSuccess is called on it before anything
            // else.
            if (res.isSuccess()) {
                runSubmitTransaction(SendTokenUserDetailsFragment.this, res, transactionDetails, failedTokens);
            } else {
                // On any failure the account is synced first, and the popup is then picked by
                // error code: internal server errors, credential or rejection codes, or an invalid
                // token. Any other code shows the response's own message.
                AppUtils.getInstance().syncAccount(getHostContext(SendTokenUserDetailsFragment.this), isSync -> resetSessionFlag(isSync));
                PopupDialogs dialog;
                // The first code is compared with exact case and the rest without regard to case;
                // a null error code falls through to the last branch.
                if (res.getErrCode() != null && (res.getErrCode().equals("ERRINTERSERVER") || res.getErrCode().equalsIgnoreCase("ERRNOARPC"))) {
                    dialog = new PopupDialogs();
                    dialog.showOkPopup(getHostContext(SendTokenUserDetailsFragment.this), getHostContext(SendTokenUserDetailsFragment.this).getResources().getString(R.string.title_internal_server_error), getHostContext(SendTokenUserDetailsFragment.this).getResources().getString(R.string.message_internal_server_error));
                } else if (res.getErrCode() != null && (res.getErrCode().equalsIgnoreCase("ERRCREDBL") || res.getErrCode().equalsIgnoreCase("ERRCRTDVIC") || res.getErrCode().equalsIgnoreCase("ERRPSOREJECT"))) {
                    dialog = new PopupDialogs();
                    dialog.showOkPopup(getHostContext(SendTokenUserDetailsFragment.this), getHostContext(SendTokenUserDetailsFragment.this).getResources().getString(R.string.title_internal_server_error), getHostContext(SendTokenUserDetailsFragment.this).getResources().getString(R.string.message_generic_error));
                } else if (res.getErrCode() != null && res.getErrCode().equalsIgnoreCase("ERRINVLTKN")) {
                    dialog = new PopupDialogs();
                    dialog.showOkPopup(getHostContext(SendTokenUserDetailsFragment.this), getHostContext(SendTokenUserDetailsFragment.this).getResources().getString(R.string.title_transfer_failed), getHostContext(SendTokenUserDetailsFragment.this).getResources().getString(R.string.message_err_invalid_token));
                } else {
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(getHostContext(SendTokenUserDetailsFragment.this), getHostContext(SendTokenUserDetailsFragment.this).getResources().getString(R.string.title_internal_server_error), res.getMessage());
                }
            }
        }
    }

}
