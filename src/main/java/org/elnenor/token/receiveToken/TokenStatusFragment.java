/*
 * Shows the outcome screen for a received token transfer. onCreate reads the transaction record,
 * token amount, source tag, error code and token breakdown from the arguments. onViewCreated then
 * calls initViews, which binds the views and styles them for one of three statuses: success in
 * green with a coin sound and vibration, pending in orange, or failed in red with an error remark.
 * The share action saves a screenshot of the share layout. The report action either opens a report
 * screen or shows a popup, depending on the transaction's age and status. Two launchers handle
 * storage access: one for the all-files settings screen and one for runtime permissions.
 */
package org.elnenor.token.receiveToken;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.token.adapter.TokenChosenAdapter;
import app.token.adapter.TokenSerialAdapter;
import adapter.TokenListAdapter;
import app.model.transfer.Amount;
import app.model.transfer.TransactionRecord;
import app.model.transfer.ValueCount;
import app.wallet.BooleanCallback;
import app.wallet.StartStopListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.report.ReportTransactionFragment;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.model.Token;

/**
 * Handles its own clicks through onClick; initViews registers it on the share and report views and
 * on the token dropdown.
 */
public class TokenStatusFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {


    /**
     * Set in initViews. permissionLauncher calls it with true only when no requested permission
     * was denied.
     */
    private BooleanCallback permissionCallback;
    /**
     * Comes from the TRANSACTION_ERROR_CODE argument and is read only for failed transactions,
     * where it picks the remark text.
     */
    private String errorCode;
    private Context context;
    /**
     * Launched by requestStoragePermission on Android R and later to open the all-files access
     * settings screen.
     */
    public ActivityResultLauncher<Intent> intentLauncher;
    private CardView statusCard, reportCard, shareCard;
    private TokenChosenAdapter historyAdapter;
    /**
     * Source tag from IS_FROM; the two transaction-history values suppress the success sound and
     * vibration.
     */
    private String from;
    private AppCompatTextView statusText, timeDateText, amountText, userNameText, dropDownLabel, shareText, reportText, remarkText, transactionIdText;
    private AppCompatImageView statusIcon, userImage, selectedTokenIcon;
    /**
     * Shown, formatted to two decimals, for pending and failed transactions; the success branch
     * shows the record's own txn amount instead.
     */
    private double tokenAmount;
    private RecyclerView tokenList;
    /**
     * Optional token breakdown; its values list feeds showTokenList, and when it is null the list
     * section is hidden.
     */
    private Amount tokenDetails;
    private TokenSerialAdapter tokenAdapter;
    private TokenListAdapter transferHelper, transferHelperBackup;
    private TransactionRecord transactionDetails;
    private LinearLayoutCompat selectedTokenLayout, shareLayout;
    /**
     * Parsed from the stored balance in onCreate and stays 0 when that balance is null or empty;
     * Double.parseDouble throws on non-numeric text.
     */
    private double parsedAmount = 0;
    private String label;
    /**
     * Released before each re-creation in initViews, stopped in onStop and released again in
     * onDestroy.
     */
    private MediaPlayer coinSound;
    private Vibrator vibrator;
    private RelativeLayout remarkLayout;
    private View remarkView, lineAboveRemark;
    private boolean paused = false;
    private List<Token> tokens;
    /**
     * Incremented on every onStop and never reset here; the settings-result callback uses a
     * nonzero count to skip the toast on a non-OK result.
     */
    private int stopCount = 0;


    public TokenStatusFragment() {

    }

    /**
     * Runs on every view creation and relies on context from onAttach and transactionDetails from
     * onCreate being set first. Any status other than SUCCESS, PENDING, FAILED or FAILURE leaves
     * the layout's default appearance.
     */
    private void initViews(View view) {
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.color.white);
        statusCard = view.findViewById(R.id.cv_send_token_status);
        statusText = view.findViewById(R.id.tv_send_token_transaction_status);
        timeDateText = view.findViewById(R.id.tv_send_token_time_date);
        statusIcon = view.findViewById(R.id.iv_send_token_status_icon);
        amountText = view.findViewById(R.id.tv_send_token_amount);
        userImage = view.findViewById(R.id.iv_send_token_user_image);
        userNameText = view.findViewById(R.id.tv_send_token_user_name);
        dropDownLabel = view.findViewById(R.id.tv_drop_down_list_label);
        transactionIdText = view.findViewById(R.id.tv_send_token_transaction_id);
        selectedTokenLayout = view.findViewById(R.id.ll_selected_token);
        selectedTokenIcon = view.findViewById(R.id.iv_token_selected_icon);
        tokenList = view.findViewById(R.id.rv_send_token_status_list);
        shareLayout = view.findViewById(R.id.ll_share);
        shareCard = view.findViewById(R.id.cv_share);
        shareCard.setOnClickListener(this);
        reportCard = view.findViewById(R.id.cv_report);
        reportCard.setOnClickListener(this);
        shareText = view.findViewById(R.id.tv_share);
        shareText.setOnClickListener(this);
        reportText = view.findViewById(R.id.tv_report);
        reportText.setOnClickListener(this);
        remarkLayout = view.findViewById(R.id.rv_transaction_remark);
        remarkView = view.findViewById(R.id.view_transaction_remark);
        lineAboveRemark = view.findViewById(R.id.view_line_above_remark);
        remarkText = view.findViewById(R.id.tv_transaction_remark);
        // The stored time has day before month in the pattern "yyyy-dd-MM hh:mm:ss a" and is
        // rewritten as "dd MMMM yyyy, h:mm a"; hoursBetween in onClick parses the same input
        // pattern.
        if (transactionDetails.getTxnTime() != null) {
            timeDateText.setText(AppUtils.getInstance().reformatDate(transactionDetails.getTxnTime(), "yyyy-dd-MM hh:mm:ss a", "dd MMMM yyyy, h:mm a"));
        }

        if (transactionDetails.getFromName() != null && !transactionDetails.getFromName().isEmpty()) {
            userNameText.setText(transactionDetails.getFromName());
        }
        AppUtils.getInstance().showBottomMenu(context);

        // initViews can run again when the view is re-created, so the previous player is released
        // first; otherwise the old native player would be left unreleased.
        if (coinSound != null)
            coinSound.release();
        coinSound = MediaPlayer.create(context, R.raw.coin_sound);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (transactionDetails != null) {
            // SUCCESS and PENDING are matched case-sensitively, while FAILED and FAILURE are
            // matched case-insensitively in the third branch.
            if (transactionDetails.getTxnStatus() != null && transactionDetails.getTxnStatus().equals("SUCCESS")) {
                transactionIdText.setText(transactionDetails.getTxnId());
                statusIcon.setImageResource(R.drawable.ic_status_success_background_white);
                statusCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.green));
                AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.green);
                statusText.setText(String.format(context.getResources().getString(R.string.title_token_received_status), context.getResources().getString(R.string.text_successfully)));
                amountText.setTextColor(ContextCompat.getColor(context, R.color.green));
                // Concatenating with an empty string turns the amount into text, which then fills
                // the format placeholder of the e-rupee amount string.
                String amountString = transactionDetails.getTxnAmount() + "";
                amountText.setText(String.format(context.getResources().getString(R.string.text_status_e_rupee_amount), amountString));
                // Sound and vibration only when the status is shown right after a transfer, not from history
                if (TextUtils.isEmpty(from) || (!from.equalsIgnoreCase("FROM_TRANSACTION_HISTORY") && !from.equalsIgnoreCase("FROM_DASHBOARD_TRANSACTION_HISTORY"))) {
                    coinSound.start();
                    vibrator.vibrate(100L);
                }
                remarkText.setText(context.getResources().getString(R.string.text_remark_success));
                // A null or empty list makes showTokenList hide the list, its dropdown header and
                // the line above the remark.
                showTokenList(tokenDetails != null ? tokenDetails.getValues() : null);
            } else if (transactionDetails.getTxnStatus() != null && transactionDetails.getTxnStatus().equals("PENDING")) {
                statusText.setText(String.format(context.getResources().getString(R.string.title_token_received_status), context.getResources().getString(R.string.text_pending)));
                transactionIdText.setText(transactionDetails.getTxnId());
                // Unlike the success branch, this uses the amount passed to newInstance rather
                // than the record's amount.
                amountText.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), AppUtils.getInstance().formatTwoDecimals(tokenAmount) + ""));
                amountText.setTextColor(ContextCompat.getColor(context, R.color.orange));
                dropDownLabel.setText(context.getResources().getString(R.string.text_token_received));
                statusIcon.setImageResource(R.drawable.ic_clock_white);
                statusCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.orange));
                AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.orange);
                showTokenList(tokenDetails != null ? tokenDetails.getValues() : null);
            } else if (transactionDetails.getTxnStatus() != null && (transactionDetails.getTxnStatus().equalsIgnoreCase("FAILED") || transactionDetails.getTxnStatus().equalsIgnoreCase("FAILURE"))) {
                reportCard.setVisibility(View.VISIBLE);
                statusText.setText(String.format(context.getResources().getString(R.string.title_token_received_status), context.getResources().getString(R.string.text_failed)));
                transactionIdText.setText(transactionDetails.getTxnId());
                amountText.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), AppUtils.getInstance().formatTwoDecimals(tokenAmount) + ""));
                amountText.setTextColor(ContextCompat.getColor(context, R.color.light_grey));
                // Disabling the label and giving it a start arrow drawable marks the token section
                // as inactive for failed transfers.
                dropDownLabel.setEnabled(false);
                dropDownLabel.setText(context.getResources().getString(R.string.text_token_received));
                Drawable drawableStart = ContextCompat.getDrawable(context, R.drawable.ic_down_arrow);
                dropDownLabel.setCompoundDrawablesWithIntrinsicBounds(drawableStart, null, null, null);
                statusIcon.setImageResource(R.drawable.ic_xcircle_white);
                statusCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.status_red));
                AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.status_red);
                // Known codes map to specific remarks. An empty, null or unrecognised code hides
                // the remark text, its layout and its divider view.
                if (errorCode != null && !errorCode.isEmpty()) {
                    if (errorCode.equalsIgnoreCase("ERRINVPIN")) {
                        remarkText.setText(context.getResources().getString(R.string.message_invalid_pin));
                    } else if (errorCode.equalsIgnoreCase("ERRNOCHNG")) {
                        remarkText.setText(context.getResources().getString(R.string.message_transfer_failed));
                    } else if (errorCode.equalsIgnoreCase("ZZ")) {
                        remarkText.setText(context.getResources().getString(R.string.message_internal_server_error));
                    } else {
                        remarkText.setVisibility(View.GONE);
                        remarkLayout.setVisibility(View.GONE);
                        remarkView.setVisibility(View.GONE);
                    }
                } else {
                    remarkText.setVisibility(View.GONE);
                    remarkLayout.setVisibility(View.GONE);
                    remarkView.setVisibility(View.GONE);
                }
                showTokenList(tokenDetails != null ? tokenDetails.getValues() : null);
            }
        }
        selectedTokenLayout.setOnClickListener(this);

        // Handles the return from the all-files settings screen. On RESULT_OK below Android R it
        // returns silently; with access granted it shares and returns; otherwise it falls through
        // to the toast. On a non-OK result the toast is shown only while stopCount is still 0.
        intentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    return;

                if (Environment.isExternalStorageManager()) {
                    shareScreenshot();
                    return;
                }
            } else if (stopCount != 0) {
                // The fragment was stopped while the settings screen was open
                return;
            }

            Toast.makeText(context, context.getResources().getString(R.string.message_permission_gallery_qr_code), Toast.LENGTH_LONG).show();
        });

        // Receives the runtime-permission outcome. A denial shows an OK/Cancel popup whose OK path
        // opens this app's details settings; a grant goes straight to shareScreenshot.
        setPermissionCallback((permission) -> {
            if (!permission) {
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkCancelPopup(context, context.getResources().getString(R.string.button_ok), context.getResources().getString(R.string.button_cancel), context.getResources().getString(R.string.message_permission_gallery_qr_code), true, new StartStopListener() {
                    @Override
                    public void onStart() {
                        AppUtils.getInstance().openAppSettings(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    }

                    @Override
                    public void onStop() {

                    }
                });
            } else {
                shareScreenshot();
            }
        });

    }

    /**
     * Builds a vertical list from the token values. On null or empty input it hides the list views
     * instead of attaching an adapter.
     */
    private void showTokenList(List<ValueCount> tokens) {
        if (tokens != null && tokens.size() > 0) {
            tokenAdapter = new TokenSerialAdapter(context, tokens);
            tokenList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            tokenList.setAdapter(tokenAdapter);
        } else {
            lineAboveRemark.setVisibility(View.GONE);
            tokenList.setVisibility(View.GONE);
            selectedTokenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The argument keys here must match the ones onCreate reads; any key left out comes back as
     * null, or 0.0 for the amount.
     */
    public static TokenStatusFragment newInstance(double tokenAmount, TransactionRecord transactionRecord, String from, Amount amount, String transactionErrorCode) {

        TokenStatusFragment f = new TokenStatusFragment();
        Bundle args = new Bundle();
        args.putString("IS_FROM", from);
        args.putDouble("KEY_FRAGMENT_LOAD_TOKEN_AMOUNT", tokenAmount);
        args.putSerializable("KEY_FRAGMENT_TOKEN_TRANSACTION_DETAILS", transactionRecord);
        args.putSerializable("KEY_FRAGMENT_TOKEN_DETAILS", amount);
        args.putString("TRANSACTION_ERROR_CODE", transactionErrorCode);
        f.setArguments(args);
        return f;
    }

    /**
     * On Android R and later it sends the user to the all-files access settings screen, and the
     * result arrives in intentLauncher's callback. Below R it requests the read and write storage
     * permissions through permissionLauncher.
     */
    private void requestStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                // The "package:<name>" URI scopes the settings screen to this app. If launching
                // with it throws, the catch block retries with the generic all-files access action
                // and no data.
                intent.setData(Uri.parse(String.format("package:%s", context.getPackageName())));
                intentLauncher.launch(intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                intentLauncher.launch(intent);
            }
        } else {
            permissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * Saves a screenshot of shareLayout only. An IOException is logged and nothing is shown to the
     * user.
     */
    private void shareScreenshot() {
        try {
            AppUtils.getInstance().saveViewScreenshot((AppCompatActivity) context, shareLayout);
        } catch (IOException e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the whole fragment lifetime, and cast to AppCompatActivity and MainActivity
        // elsewhere, so the host must be a MainActivity.
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Toggles the token list. The icon shows an up arrow when the list is hidden and a down
        // arrow when it is shown.
        if (view.getId() == R.id.ll_selected_token) {
            if (tokenList.getVisibility() == View.VISIBLE) {
                tokenList.setVisibility(View.GONE);
                selectedTokenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_up_arrow));
            } else {
                tokenList.setVisibility(View.VISIBLE);
                selectedTokenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_down_arrow));
            }
        } else if (view.getId() == R.id.tv_share || view.getId() == R.id.cv_share) {
            shareScreenshot();
        } else if (view.getId() == R.id.tv_report || view.getId() == R.id.cv_report) {
            // Reporting needs both a transaction id and a time; if either is null or empty, a
            // generic error popup is shown.
            if (transactionDetails.getTxnId() != null && !transactionDetails.getTxnId().isEmpty() && transactionDetails.getTxnTime() != null && !transactionDetails.getTxnTime().isEmpty()) {
                // Only transactions more than 24 hours old open the report screen. For example, 30
                // hours opens it, while a pending transaction 10 hours old gets the pending popup
                // and any other status gets the failure popup.
                if (AppUtils.getInstance().hoursBetween(transactionDetails.getTxnTime(), "yyyy-dd-MM hh:mm:ss a") > 24) {
                    AppUtils.getInstance().replaceFragment(context, ReportTransactionFragment.newInstance(transactionDetails, "TRANSFER"), "REPORT_TRANSACTION", R.id.fl_main_activity, true, true);
                } else {
                    if (transactionDetails != null && transactionDetails.getTxnStatus() != null && transactionDetails.getTxnStatus().equalsIgnoreCase("PENDING")) {
                        PopupDialogs popupDialogs = new PopupDialogs();
                        popupDialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert), context.getResources().getString(R.string.dispute_message_error_pending));

                    } else {
                        PopupDialogs popupDialogs = new PopupDialogs();
                        popupDialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert), context.getResources().getString(R.string.dispute_message_error_failure));

                    }

                }
            } else {
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert), context.getResources().getString(R.string.message_generic_error));
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so context is already set here.
        AppUtils.getInstance().hideTitleBar(context);

        if (getArguments() != null) {
            from = getArguments().getString("IS_FROM");
            tokenAmount = getArguments().getDouble("KEY_FRAGMENT_LOAD_TOKEN_AMOUNT");
            transactionDetails = (TransactionRecord) getArguments().getSerializable("KEY_FRAGMENT_TOKEN_TRANSACTION_DETAILS");
            errorCode = getArguments().getString("TRANSACTION_ERROR_CODE");

        }
        if (AmountStore.getInstance().getBalance() != null && !TextUtils.isEmpty(AmountStore.getInstance().getBalance())) {
            parsedAmount = Double.parseDouble(AmountStore.getInstance().getBalance());
        }
        // The token breakdown is optional; tokenDetails stays null when the argument is absent,
        // which hides the token list later.
        if (getArguments().getSerializable("KEY_FRAGMENT_TOKEN_DETAILS") != null) {
            tokenDetails = (Amount) getArguments().getSerializable("KEY_FRAGMENT_TOKEN_DETAILS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates the layout; all binding happens in onViewCreated through initViews.
        return inflater.inflate(R.layout.fragment_request_send_token_status, container, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the coin sound so it cannot outlive the fragment.
        if (coinSound != null)
            coinSound.release();
    }

    @Override
    public void onResume() {
        // Highlights the home item in MainActivity's bottom menu each time this screen resumes.
        super.onResume();
        ((MainActivity) context).checkBottomMenuItem(R.id.bnv_home);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the player cuts the coin sound short if the screen leaves while it is playing;
        // the count feeds the settings-result callback.
        stopCount++;
        if (coinSound != null)
            coinSound.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view-dependent setup waits until now because initViews looks up views in the
        // inflated layout.
        initViews(view);
    }

    /**
     * Registered in a field initializer, which runs when the fragment is constructed, before it is
     * created as activity result registration requires. Any denied permission in the result map
     * reports false; otherwise it reports true.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            if (result.containsValue(false))
                permissionCallback.onResult(false);
            else
                permissionCallback.onResult(true);
        }
    });

    /**
     * Replaces the single receiver of permission results; initViews sets it each time the view is
     * created.
     */
    public void setPermissionCallback(BooleanCallback booleanCallback) {
        permissionCallback = booleanCallback;
    }
}
