/*
 * Shows one incoming payment request, passed in as a TxnDetail, and lets the user approve or
 * decline it. onCreate reads the request and the mode from the arguments, and initViews fills the
 * screen and stores the amount. A tap on the send button either opens a note sheet (approval) or
 * starts a DECLINE AnswerRequestTask straight away. For an approval, submitTransaction hands the
 * amount to sendTokens, which picks wallet tokens, asks for the PIN credentials and then runs an
 * APPROVE AnswerRequestTask. The task reads the fragment's context and transactionDetails, so both
 * must be set before any click.
 */
package app.ui.token;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elnenor.token.R;
import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.sendtoken.SendTokenStatusFragment;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.PreferenceHelper;
import org.elnenor.token.utils.TokenCalculator;
import org.elnenor.token.utils.model.Token;

import app.model.transfer.Amount;
import app.model.transfer.CustomerInfo;
import app.model.transfer.DataItem;
import app.model.transfer.PayResponse;
import app.model.transfer.TransactionRecord;
import app.model.transfer.TxnDetail;
import app.wallet.OnboardingStep;
import session.SessionManager;
import token.TokenAmount;
import token.TokenDetails;

/**
 * ConfirmRequestSendTokenFragment handles the UI of the screen that approves or declines
 * a token request.
 */
public class ConfirmRequestSendTokenFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used for every resource, dialog, preference and navigation call, so it
     * is null before the fragment is attached.
     */
    private Context context;

    /**
     * Looked up once in initViews; only the payee and amount views get filled from the request.
     */
    private AppCompatTextView amountView, userNameView, walletAddressView, contactNumberView, totalAmountView, labelView;
    private AppCompatButton sendButton;
    private AppCompatImageView userImageView;
    /**
     * Assigned from the request's tokens both in the decline branch of onClick and in sendTokens.
     */
    private String selectedToken;
    /**
     * Copied from the request's amount in initViews and handed to the note sheet; it stays null
     * when no request was passed in.
     */
    private String amountText;
    private RecyclerView tokenListView;
    private TxnDetail transactionDetails;
    /**
     * Read from the arguments in onCreate; false, also the default when there are no arguments,
     * puts the screen in decline mode in both initViews and onClick.
     */
    private boolean isApproval;
    private int counter = 0;

    /**
     * The framework recreates fragments through this constructor, so all input arrives through the
     * arguments that newInstance sets.
     */
    public ConfirmRequestSendTokenFragment() {
        // Required empty public constructor
    }

    /**
     * Turns a denomination-to-count map into comma-separated JSON objects with no enclosing
     * brackets, e.g. one entry 10.0 with count 2 gives {"den":"<10.0 formatted>","qty":"2"}.
     * Entries follow HashMap iteration order, entries with a zero count are kept, and an empty map
     * gives "".
     */
    private String buildTokenJson(HashMap<Double, Integer> tokenMap) {
        StringBuilder result = new StringBuilder();
        List<Token> tokenList = new ArrayList<>();

        for (Map.Entry<Double, Integer> entry : tokenMap.entrySet()) {
            Token token = new Token(entry.getKey(), entry.getValue());
            tokenList.add(token);
        }

        for (int i = 0; i < tokenList.size(); i++) {

            Token token = tokenList.get(i);

            // Only the first object gets no leading comma, so the pieces join into a valid
            // comma-separated sequence.
            result.append(i == 0 ? "{\"den\":\"" : ",{\"den\":\"")
                    .append(AppUtils.getInstance().formatTwoDecimals(token.getDenomination()))
                    .append("\",\"qty\":\"")
                    .append(token.getCount())
                    .append("\"}");
        }
        return result.toString();
    }

    /**
     * Builds the bottom sheet that asks for an optional note before an approval. Each payee field
     * is filled, and the VPA and wallet rows made visible, only when the request carries a
     * non-empty value. The sheet's send button passes the same amount string on to
     * submitTransaction.
     */
    private void showNoteDialog(final TxnDetail transactionDetails, final String amount) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                context, R.style.ThemeOverlay_App_BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_transaction_note);
        AppCompatImageView backButton = bottomSheetDialog.findViewById(R.id.iv_Back);
        AppCompatTextView userName = bottomSheetDialog.findViewById(R.id.tv_to_user_name);
        AppCompatTextView vpaAddress = bottomSheetDialog.findViewById(R.id.tv_to_vpa);
        AppCompatTextView walletAddress = bottomSheetDialog.findViewById(R.id.tv_to_wallet_address);
        AppCompatTextView transactionAmount = bottomSheetDialog.findViewById(R.id.tv_transaction_amount);
        AppCompatButton sendToken = bottomSheetDialog.findViewById(R.id.btn_transaction_details_send_token);
        TextInputEditText note = bottomSheetDialog.findViewById(R.id.et_transaction_note);
        AppCompatImageView bankIcon = bottomSheetDialog.findViewById(R.id.iv_bank_icon);
        bankIcon.setImageDrawable(CLUtilities.getInstance().getBankIcon(context));

        if (transactionDetails != null && transactionDetails.getPayeeName() != null
                && !TextUtils.isEmpty(transactionDetails.getPayeeName())) {
            userName.setText(transactionDetails.getPayeeName());
        }
        if (transactionDetails != null && transactionDetails.getPayeeVpa() != null
                && !transactionDetails.getPayeeVpa().isEmpty()) {
            vpaAddress.setVisibility(View.VISIBLE);
            vpaAddress.setText(String.format(context.getResources().getString(R.string.text_vpa), transactionDetails.getPayeeVpa()));
        }
        if (transactionDetails != null && transactionDetails.getToWalletAddress() != null
                && !transactionDetails.getToWalletAddress().isEmpty()) {
            walletAddress.setVisibility(View.VISIBLE);
            walletAddress.setText(transactionDetails.getToWalletAddress());
        }
        // The amount string must parse as a double; otherwise Double.parseDouble throws
        // NumberFormatException.
        if (amount!= null && !amount.isEmpty()) {
            transactionAmount.setText(String.format(context.getResources().getString(R.string.text_transaction_amount),
                    AppUtils.getInstance().formatTwoDecimals(Double.parseDouble(amount))));
        }

        backButton.setOnClickListener(view -> bottomSheetDialog.dismiss());

        bottomSheetDialog.show();

        // Enter in the note field hides the keyboard instead of adding a line.
        note.setOnKeyListener((view, i, keyEvent) -> onNoteKeyEnter(view, i, keyEvent));
        sendToken.setOnClickListener(view -> submitTransaction(bottomSheetDialog, note, amount, view));
    }

    /**
     * Sets the title bar and status bar, hides the bottom menu and fills the screen from the
     * request. The cast requires the host to be an AppCompatActivity. In decline mode the amount
     * label and the button text change to their decline texts. When no request was passed in, the
     * views keep their layout defaults and amountText stays null.
     */
    private void initViews(View view) {
        AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.title_send_e_tokens));
        AppUtils.getInstance().hideBottomMenu(context);
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);
        amountView = view.findViewById(R.id.tv_send_token);
        userNameView = view.findViewById(R.id.tv_send_token_user_name);
        walletAddressView = view.findViewById(R.id.tv_send_token_user_wallet_address);
        contactNumberView = view.findViewById(R.id.tv_send_token_user_contact_number);
        totalAmountView = view.findViewById(R.id.tv_send_token_total_amount);
        sendButton = view.findViewById(R.id.btn_send_token);
        sendButton.setOnClickListener(this);
        labelView = view.findViewById(R.id.tv_label_token_selected);
        userImageView = view.findViewById(R.id.iv_send_token_user_image);
        tokenListView = view.findViewById(R.id.rv_send_token_list);

        if (transactionDetails != null) {
            if (!isApproval) {
                amountView.setText(context.getResources().getString(R.string.text_decline_amount));
                sendButton.setText(context.getResources().getString(R.string.button_decline));
            }
            userNameView.setText(transactionDetails.getPayeeName());
            contactNumberView.setText(String.format(context.getResources().getString(R.string.text_vpa), transactionDetails.getPayeeVpa()));
            totalAmountView.setText(String.format(context.getResources().getString(R.string.text_transaction_amount),
                    transactionDetails.getAmount()));
            // The wallet row is shown only for a non-empty address and is set GONE otherwise, so
            // it takes no space.
            if (transactionDetails.getToWalletAddress() != null && !TextUtils.isEmpty(transactionDetails.getToWalletAddress())) {
                walletAddressView.setVisibility(View.VISIBLE);
                walletAddressView.setText(String.format(context.getResources().getString(R.string.text_wallet_id),
                        transactionDetails.getToWalletAddress()));
            } else {
                walletAddressView.setVisibility(View.GONE);
            }
            // Stored here because onClick reads it later for the note sheet.
            amountText = transactionDetails.getAmount();
        }
    }

    /**
     * Consumes only the key-down of Enter, hiding the keyboard and returning true so the field
     * does not get the key. Every other key, and the key-up of Enter, returns false and is handled
     * as usual.
     */
    private boolean onNoteKeyEnter(View view, int i, KeyEvent keyEvent) {
        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER)) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            return true;
        }

        return false;
    }

    /**
     * Dismisses the sheet first, then sends the parsed amount with the typed note, or with "" when
     * the note is empty.
     */
    private void submitTransaction(BottomSheetDialog dialog, TextInputEditText note, String amount, View view) {
        dialog.dismiss();

        if (!note.getText().toString().isEmpty()) {
            sendTokens(Double.parseDouble(amount), note.getText().toString());
        } else {
            sendTokens(Double.parseDouble(amount), "");
        }
    }

    /**
     * Packs the mode and the request into the arguments; the keys must match the ones onCreate
     * reads.
     */
    public static ConfirmRequestSendTokenFragment newInstance(boolean isApproval, TxnDetail transactionDetails) {
        ConfirmRequestSendTokenFragment fragment = new ConfirmRequestSendTokenFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_FRAGMENT_WALLET_TRANSACTION_DETAILS", transactionDetails);
        args.putBoolean("KEY_FRAGMENT_APPROVE", isApproval);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Maps a failed pay status to a dialog, and any code not listed gets the internal server error
     * text, as does a missing code. ERRINTERSERVER is matched case-sensitively, while
     * every other code ignores case.
     */
    private void handleTransactionResponse(PayResponse response) {
        // ERRINTERSERVER and ERRNOARPC get the same internal server error dialog as the fallback
        // branch.
        if ("ERRINTERSERVER".equals(response.getErrCode())
                || "ERRNOARPC".equalsIgnoreCase(response.getErrCode())) {
            new PopupDialogs().showOkPopup(context,
                    context.getResources().getString(R.string.title_internal_server_error),
                    context.getResources().getString(R.string.message_internal_server_error));
        } else if ("ERRINVPIN".equalsIgnoreCase(response.getErrCode())) {
            new PopupDialogs().showOkPopup(context,
                    context.getResources().getString(R.string.title_transfer_failed),
                    context.getResources().getString(R.string.message_invalid_pin));
        } else if ("ERRNOCHNG".equalsIgnoreCase(response.getErrCode())) {
            new PopupDialogs().showOkPopup(context,
                    context.getResources().getString(R.string.title_transfer_failed),
                    context.getResources().getString(R.string.message_err_no_change));
        } else if ("ERRCREDBL".equalsIgnoreCase(response.getErrCode())
                || "ERRCRTDVIC".equalsIgnoreCase(response.getErrCode())
                || "ERRPSOREJECT".equalsIgnoreCase(response.getErrCode())) {
            // Three credential and device codes share the create-device error text.
            new PopupDialogs().showOkPopup(context,
                    context.getResources().getString(R.string.title_internal_server_error),
                    context.getResources().getString(R.string.message_error_create_device));
        } else if ("ERRINVLTKN".equalsIgnoreCase(response.getErrCode())) {
            new PopupDialogs().showOkPopup(context,
                    context.getResources().getString(R.string.title_transfer_failed),
                    context.getResources().getString(R.string.message_err_invalid_token));
        } else {
            new PopupDialogs().showOkPopup(context,
                    context.getResources().getString(R.string.title_internal_server_error),
                    context.getResources().getString(R.string.message_internal_server_error));
        }
    }


    /**
     * Returns a new copy of the wallet's tokens on every call, so nothing is shared between calls.
     */
    public HashMap<Double, Integer> getTokenMap() {
        // The HashMap copy constructor throws NullPointerException if the session returns no token
        // map; sendTokens catches that and keeps an empty map.
        return new HashMap<>(SessionManager.getInstance().getWalletTokens());
    }


    /**
     * Stores the host as context for the later resource, dialog and navigation calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Only the send button registers this listener. With no network it shows the no-internet popup
     * and sends nothing. Otherwise approval mode opens the note sheet with the stored amount, and
     * decline mode answers at once.
     */
    @Override
    public void onClick(View v) {
        if (AppUtils.getInstance().isNetworkAvailable(context)) {
            if (isApproval) {
                showNoteDialog(transactionDetails, amountText);
            } else {
                // Decline mode records the selected token and sends the declining request;
                // transactionDetails must be non-null here.
                selectedToken = transactionDetails.getTokens();
                Amount requested = new Amount();
                requested.setAmount(transactionDetails.getAmount());
                requested.setCurrency("INR");
                // A decline sends an empty credential list and an empty note, so no PIN is asked
                // for.
                new AnswerRequestTask("DECLINE", requested, new ArrayList<>(), "").execute();
            }
        } else {
            new PopupDialogs().showOkPopup(context,
                    context.getResources().getString(R.string.title_no_internet),
                    context.getResources().getString(R.string.message_no_internet));
        }
    }

    /**
     * Without arguments transactionDetails stays null and isApproval stays false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transactionDetails = (TxnDetail) getArguments().getSerializable("KEY_FRAGMENT_WALLET_TRANSACTION_DETAILS");
            isApproval = getArguments().getBoolean("KEY_FRAGMENT_APPROVE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_confirm_request_send_token, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * initViews runs here because findViewById needs the inflated view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Selects tokens from the wallet for the amount, builds the payment and token details and asks
     * for PIN credentials. Only after credentials arrive does it send the approval.
     * transactionDetails must be non-null here.
     */
    public void sendTokens(double amount, String note) {
        HashMap<Double, Integer> tokenSelected = new HashMap<>();
        try {
            // If copying the wallet map fails, the exception is logged and the empty map above is
            // used.
            tokenSelected = getTokenMap();
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
        // The wallet's denomination counts plus the amount give the denomination counts used to
        // pay.
        HashMap<Double, Integer> tokenMap = TokenCalculator.computeTokenMap(tokenSelected, amount);
        buildTokenJson(tokenMap);
        selectedToken = transactionDetails.getTokens();
        // The tokens paid go to the credential request and the approval alike, as the send
        // screens list them.
        TokenDetails tokenDetails = new TokenDetails();
        tokenDetails.tokenAmounts = new ArrayList<>();
        // The payment amount is the formatted amount in INR, and each token used is added to it as
        // a value and quantity pair.
        Amount payment = new Amount();
        payment.setAmount(AppUtils.getInstance().formatTwoDecimals(amount));
        payment.setCurrency("INR");
        // Sum of denomination times count over the tokens used; e.g. one 50 and one 20 for an
        // amount of 60 gives paid 70.0, so 10 is asked back as change.
        double paid = 0;
        for (Token token : AppUtils.getInstance().mapToTokens(tokenMap)) {
            // Denominations with a zero count are left out of both the token details and the
            // payment.
            if (token.getCount() != 0) {
                TokenAmount tokenAmount = new TokenAmount();
                tokenAmount.quantity = token.getCount() + "";
                tokenAmount.value = AppUtils.getInstance().formatTwoDecimals(token.getDenomination());
                tokenDetails.tokenAmounts.add(tokenAmount);
                payment.addValue(tokenAmount.value, tokenAmount.quantity);
                paid += token.getDenomination() * token.getCount();
            }
        }
        // Tokens worth more than the amount ask for the difference as change, as the send screen does.
        tokenDetails.changeItems = AppUtils.getInstance().changeItems(paid, amount);
        // The PIN is asked for as on the send screens; the approval is sent with its credentials.
        CLUtilities.getInstance().requestCredential(context, AppUtils.getInstance().generateRequestId(), PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""),
                payment.getAmount(), OnboardingStep.PAY, PreferenceHelper.getInstance(context).getString("USER_VPA", ""), transactionDetails.getPayeeVpa(), tokenDetails,
                new CLUtilities.ResultCallback() {
                    @Override
                    public void onResult(List<DataItem> credentialList) {
                        // A null or empty credential list ends in the generic error popup and no
                        // approval is sent.
                        if (credentialList == null || credentialList.isEmpty()) {
                            new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_internal_server_error),
                                    context.getResources().getString(R.string.message_generic_error));
                        } else {
                            // The approval carries the payment, the credentials returned and the
                            // note from the sheet.
                            new AnswerRequestTask("APPROVE", payment, credentialList, note).execute();
                        }
                    }
                }, CLUtilities.getInstance().getCurrentTimestamp());
    }

    /**
     * Sends this wallet's answer to the request (APPROVE with the credentials, or DECLINE). An
     * approval's success registers the wallet's new state and opens the status screen, a decline's
     * returns to the dashboard; a failure goes to handleTransactionResponse.
     */
    public final class AnswerRequestTask extends AsyncTask<Void, Void, PayResponse> {
        /**
         * onPostExecute compares this exactly with "DECLINE"; any other value is handled as an
         * approval.
         */
        private final String type;
        private final Amount amount;
        private final List<DataItem> credentials;
        private final String note;

        public AnswerRequestTask(String type, Amount amount, List<DataItem> credentials, String note) {
            this.type = type;
            this.amount = amount;
            this.credentials = credentials;
            this.note = note;
        }

        /**
         * Shows the loader on the main thread before the request; onPostExecute dismisses it
         * whatever the outcome.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(context, context.getString(R.string.text_please_wait));
        }

        /**
         * Runs off the main thread. It builds the payer from stored preferences, with "" for any
         * missing value, and the payee from the request. The payer's note goes into setAmountText
         * while the payee gets the request's remarks there. Both sides carry the same amount, and
         * only the payer carries the answer type.
         */
        @Override
        public PayResponse doInBackground(Void... params) {
            PreferenceHelper prefs = PreferenceHelper.getInstance(context);
            CustomerInfo payer = new CustomerInfo();
            payer.setUserId(prefs.getString("PHONE_NUMBER", ""));
            payer.setName(prefs.getString("USER_NAME", ""));
            payer.setAmountText(note);
            payer.setWalletAddress(prefs.getString("USER_WALLET_ADDRESS", ""));
            payer.setAmount(amount.getAmount());
            payer.setVpa(prefs.getString("USER_VPA", ""));
            payer.type = type;
            CustomerInfo payee = new CustomerInfo();
            payee.setUserId("");
            payee.setName(transactionDetails.getPayeeName());
            payee.setAmountText(transactionDetails.getRemarks());
            payee.setWalletAddress(transactionDetails.getToWalletAddress());
            payee.setAmount(amount.getAmount());
            payee.setVpa(transactionDetails.getPayeeVpa());
            // Answers the collect request identified by the request's transaction id, with device
            // details, both parties, the amount and the credentials.
            return TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue).answerCollect(transactionDetails.getTxnId(),
                    DeviceInfo.getInstance().getDeviceDetails(), payer, amount, credentials, payee);
        }

        /**
         * Runs on the main thread and needs a non-null response. A failure starts an account sync
         * and shows the error dialog. A decline's success returns to the dashboard. An approval
         * counts as done only when the response has an ARPC signature and registerState returns
         * true; otherwise the generic error popup is shown.
         */
        @Override
        public void onPostExecute(PayResponse response) {
            AppUtils.getInstance().dismissLoader(context);
            if (!response.isSuccess()) {
                // Every failure triggers an account sync, as on the send screen.
                AppUtils.getInstance().syncAccount(context, isSync -> {
                    if (!isSync) {
                        // A failed sync marks the session inactive.
                        SessionManager.getInstance().setSessionActive(false);
                    }
                });
                handleTransactionResponse(response);
            } else if (type.equals("DECLINE")) {
                AppUtils.getInstance().replaceFragment(context, DashboardFragment.newInstance(), "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
            } else if (response.findArpcSignature() != null && SessionManager.getInstance().getClServices().registerState(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""),
                    DeviceInfo.getInstance().getDeviceDetails().getPayerName(), PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""), response.findArpcSignature().getData().getName())) {
                // The record for the status screen uses the current time, SUCCESS, the response's
                // message id and the payee from the request.
                TransactionRecord record = new TransactionRecord();
                record.setTxnTime(CLUtilities.getInstance().getCurrentTimestamp());
                record.setTxnStatus("SUCCESS");
                record.setTxnId(response.getMsgId());
                record.setToName(transactionDetails.getPayeeName());
                record.setPayeeVpa(transactionDetails.getPayeeVpa());
                AppUtils.getInstance().refreshBalance(context);
                // The amount is parsed back from the payment's formatted amount string; the token
                // list passed is empty.
                AppUtils.getInstance().replaceFragment(context, SendTokenStatusFragment.newInstance(new ArrayList<>(), Double.parseDouble(amount.getAmount()), record, response.getErrCode(), "", false, amount, response),
                        "SEND_TOKEN_STATUS_FRAGMENT", R.id.fl_main_activity, false, true);
            } else {
                new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_internal_server_error), context.getResources().getString(R.string.message_generic_error));
            }
        }
    }
}
