/*
 * Shows the result screen for a token unload transaction. onCreate reads the transaction record,
 * token amounts, bank details, error code and navigation source from the arguments that
 * newInstance packs. onViewCreated then passes the inflated layout to initViews, which binds every
 * view and styles the screen by transaction status. Success, pending and failed statuses each set
 * their own text, icon and colours, and decide whether the remark, report and unload-again
 * sections stay visible. One onClick handles every tap: starting a new unload or load flow,
 * toggling the token list, saving a receipt screenshot, or opening the dispute report. A
 * coin-sound player is created with each view, stopped in onStop, and released in onDestroy.
 */
package org.elnenor.token.unloadtoken;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.transfer.Amount;
import app.model.transfer.LabeledValue;
import app.model.transfer.TransactionDetails;
import app.model.transfer.TransactionRecord;
import app.model.transfer.ValueCount;
import app.wallet.BooleanCallback;
import app.wallet.StartStopListener;

import androidx.activity.result.contract.ActivityResultContracts;

import app.token.adapter.TokenSerialAdapter;

import session.SessionManager;

import adapter.TokenListAdapter;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.loadtoken.LoadTokenFragment2;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.report.ReportTransactionFragment;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.PreferenceHelper;

/**
 * This fragment is used for displaying status of the unloaded token
 */

public class UnloadTokenStatusFragment extends Fragment implements View.OnClickListener {

    /**
     * Launcher for the system all-files access screen. It is assigned in initViews, so it only
     * exists once a view has been bound. On an OK result from Android 11 or later it saves the
     * receipt, but only when external storage manager access is actually held.
     */
    public ActivityResultLauncher<Intent> unloadingLauncher;
    private RecyclerView tokenListView;
    private LinearLayoutCompat tokenListTitleLayout, unloadAgainLayout, remarkLayout, currentBalanceLayout;
    private CardView statusCard, reportCard, shareCard;
    private View remarkDivider, aboveBankDetailsView, aboveBalanceView;
    private RelativeLayout bankDetailsLayout, tokenDetailsLayout, shareLayout;
    private AppCompatButton unloadAgainButton;
    private AppCompatImageView statusIcon, bankLogoImage, dropdownIcon;
    private AppCompatTextView walletIdText, timeDateText, userNameText, amountText, statusText, bankAccountTitleText,
            bankUserNameText, bankNameAccountIdText, unloadAgainText, remarkText, transactionIdText, transactionIdLabelText, shareText,
            bankNameText, currentBalanceText, reportText;
    /**
     * Plays the coin sound for a fresh successful unload. initViews releases any earlier instance
     * before creating a new one. onStop stops it, and onDestroy releases it and sets it back to
     * null.
     */
    private MediaPlayer coinPlayer;
    private Vibrator vibrator;
    /**
     * Token amount and per-denomination counts taken from the arguments. When its amount is
     * non-empty it is shown in preference to the transaction record's amount. Its values list
     * feeds the token list.
     */
    private Amount tokenDetails;
    /**
     * Receives the result of permissionLauncher, which is true only when every requested
     * permission was granted. initViews sets it either to share the receipt or to offer the app
     * settings.
     */
    private BooleanCallback listener;
    // Working Variables
    private int stopCount;
    private Context context;
    /**
     * Parsed from the AmountStore balance string in onCreate. It stays 0.0 when the stored balance
     * is null or empty.
     */
    private double balance;
    /**
     * fromSource holds the IS_FROM argument and decides whether the success sound plays and which
     * navigation source is recorded. errorCode picks the remark message for a failed transaction.
     */
    private String fromSource, errorCode;
    private TokenListAdapter tokenStatusModel;
    private TransactionRecord transactionDetails;
    /**
     * Toggle state for the token list header. It starts false from the constructor and flips on
     * every click of the list title or the dropdown icon.
     */
    private boolean tokenListExpanded;
    /**
     * Bank name in key, account number in value and account holder name in label, as read by
     * bindBankDetails.
     */
    private LabeledValue bankDetails;
    private TransactionDetails appConfig;
    private AppCompatTextView tokenListButton, bankBalanceText, bankBalanceLabelText;

    private String placeholderText;
    private TokenSerialAdapter tokenListAdapter;
    /**
     * Registered as a field initializer, so it exists as soon as the fragment object is
     * constructed. The callback reports false if any entry in the result map is false. For
     * example, READ granted but WRITE denied contains false, so listener.onResult(false) runs.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> isGranted) {
                    if (isGranted.containsValue(false)) {
                        listener.onResult(false);
                    } else {
                        listener.onResult(true);
                    }
                }
            });

    /**
     * Only sets the working state. All inputs arrive through newInstance and setArguments, because
     * a fragment needs a public no-argument constructor so the framework can recreate it.
     */
    public UnloadTokenStatusFragment() {
        balance = 0.0;
        tokenListExpanded = false;
        stopCount = 0;
    }

    /**
     * Looks up every view, wires clicks to this fragment, then fills the screen from the fields
     * onCreate set. It depends on onAttach having stored context and on onCreate having read the
     * arguments.
     */
    private void initViews(View view) {
        AppUtils.getInstance().showBottomMenu(context);
        // Token Unloaded Status Screen
        statusText = view.findViewById(R.id.tv_unload_token_transaction_status);
        timeDateText = view.findViewById(R.id.tv_unload_token_time_date);
        userNameText = view.findViewById(R.id.tv_unload_token_user_name);
        unloadAgainText = view.findViewById(R.id.tv_unload_again);
        // The unload-again text and its enclosing layout, the share text and card, and the report
        // text and card all route to onClick, which treats each pair's ids the same.
        unloadAgainText.setOnClickListener(this);
        amountText = view.findViewById(R.id.tv_unload_token_amount);
        walletIdText = view.findViewById(R.id.tv_unload_token_wallet_id);
        // Bank Details Views
        bankNameAccountIdText = view.findViewById(R.id.tv_unload_token_bank_name_account_id);
        bankLogoImage = view.findViewById(R.id.iv_user_bank_logo);
        bankUserNameText = view.findViewById(R.id.tv_unload_token_bank_user_name);
        bankNameText = view.findViewById(R.id.tv_unload_token_bank_name);
        bankAccountTitleText = view.findViewById(R.id.tv_unload_title_bank_account);
        aboveBankDetailsView = view.findViewById(R.id.view_unload_above_bank_details);
        bankDetailsLayout = view.findViewById(R.id.rv_bank_details);
        aboveBalanceView = view.findViewById(R.id.view_unload_above_balance);
        tokenDetailsLayout = view.findViewById(R.id.rv_token_details);
        remarkLayout = view.findViewById(R.id.ll_transaction_remark);
        remarkDivider = view.findViewById(R.id.view_transaction_remark);
        remarkText = view.findViewById(R.id.tv_unload_token_transaction_remark);
        tokenListTitleLayout = view.findViewById(R.id.ll_token_list_title);
        shareLayout = view.findViewById(R.id.rl_share_layout);
        // Transaction Details
        transactionIdText = view.findViewById(R.id.tv_unload_token_transaction_id);
        currentBalanceText = view.findViewById(R.id.tv_unload_token_current_balance);
        currentBalanceLayout = view.findViewById(R.id.ll_current_balance);
        tokenListButton = view.findViewById(R.id.tv_unload_status_token_list);
        tokenListButton.setOnClickListener(this);
        dropdownIcon = view.findViewById(R.id.iv_token_unloaded_dropdown);
        dropdownIcon.setOnClickListener(this);
        statusIcon = view.findViewById(R.id.iv_unload_token_status_icon);
        statusCard = view.findViewById(R.id.cv_unload_token_status);
        tokenListView = view.findViewById(R.id.rv_unload_token_status_list);
        unloadAgainLayout = view.findViewById(R.id.ll_unload_again);
        unloadAgainLayout.setOnClickListener(this);
        shareCard = view.findViewById(R.id.cv_share);
        shareCard.setOnClickListener(this);
        reportCard = view.findViewById(R.id.cv_report);
        reportCard.setOnClickListener(this);
        shareText = view.findViewById(R.id.tv_share);
        shareText.setOnClickListener(this);
        reportText = view.findViewById(R.id.tv_report);
        reportText.setOnClickListener(this);
        // Binds the bank section, or hides it when any of the three bank fields is null or empty.
        bindBankDetails(bankDetails);
        if (transactionDetails != null && transactionDetails.getTxnTime() != null) {
            // The stored time is parsed with the day before the month and shown as day, full month
            // name, year and 12-hour time. Nothing is set when the record or its time is null, so
            // the layout's default text remains.
            timeDateText.setText(AppUtils.getInstance()
                    .reformatDate(transactionDetails.getTxnTime(), "yyyy-dd-MM hh:mm:ss a", "dd MMMM yyyy, h:mm a"));
        }
        // User name and wallet address come from stored preferences and default to empty strings
        // when absent. The address is inserted into a format string that places it on the next
        // line.
        userNameText.setText(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
        walletIdText.setText(String.format(context.getResources().getString(
                R.string.text_wallet_address_next_line),
                PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "")));
        // Releases any player left from an earlier view before creating another, so recreating the
        // view does not hold two MediaPlayer instances.
        if (coinPlayer != null) {
            coinPlayer.release();
        }
        coinPlayer = MediaPlayer.create(context, R.raw.coin_sound);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Shows the remark row whenever an error code arrived. The status branches below may hide
        // it again, for example a failed transaction with an unrecognised code.
        if (errorCode != null && !errorCode.isEmpty()) {
            remarkLayout.setVisibility(View.VISIBLE);
        }
        // Null stands for no tokens, so setupTokenList hides the token section both when the
        // values list is missing and when it is empty.
        List<ValueCount> tokenValueCount = null;
        if (tokenDetails != null && tokenDetails.getValues() != null && tokenDetails.getValues().size() > 0) {
            tokenValueCount = tokenDetails.getValues();
        }
        setupTokenList(tokenValueCount);
        if (transactionDetails != null) {
            // Status matching ignores case. A null or unrecognised status falls through all three
            // branches, leaving the layout's default header, icon and colours, although the
            // transaction id is then not set either.
            if (transactionDetails.getTxnStatus() != null &&
                    transactionDetails.getTxnStatus().equalsIgnoreCase("SUCCESS")) {
                // Transaction Status
                statusText.setText(String.format(context
                        .getResources()
                        .getString(R.string.title_token_unloaded_status), "Successfully"));
                // Transaction Id
                transactionIdText.setText(transactionDetails.getTxnId());
                // Status Icon
                statusIcon.setImageResource(R.drawable.ic_status_success_background_white);
                // The token amount wins when non-empty. Otherwise the transaction amount is used,
                // and if both are missing the amount text keeps its layout default. The pending
                // and failed branches repeat the same fallback with the same minus format.
                if (tokenDetails != null && tokenDetails.getAmount() != null
                        && !tokenDetails.getAmount().isEmpty()) {
                    // Amount
                    amountText.setText(String.format(context
                            .getResources()
                            .getString(R.string.text_status_e_rupee_amount_minus), ("" + tokenDetails.getAmount())));
                }
                else if (transactionDetails != null && transactionDetails.getTxnAmount() != null
                        && !transactionDetails.getTxnAmount().isEmpty()) {
                    // Amount
                    amountText.setText(String.format(context
                            .getResources()
                            .getString(R.string.text_status_e_rupee_amount_minus), ("" + transactionDetails.getTxnAmount())));
                }
                // Success shows the amount in red, with a green header card and a green status
                // bar. The remark states that the e-rupee was redeemed.
                amountText.setTextColor(ContextCompat.getColor(context, R.color.red));
                // Remark Status Message
                remarkText.setText(context.getResources().getString(R.string.text_erupee_redeemed_successfully));
                // Header Background Color
                statusCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.green));
                // Status Bar Color
                AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.green);
                // Sound and a 100 ms vibration play only when the source is non-empty and is
                // neither transaction-history value. Opening from history, or with no source,
                // stays silent.
                if (!TextUtils.isEmpty(fromSource)
                        && !fromSource.equalsIgnoreCase("FROM_TRANSACTION_HISTORY")
                        && !fromSource.equalsIgnoreCase("FROM_DASHBOARD_TRANSACTION_HISTORY")) {
                    coinPlayer.start();
                    vibrator.vibrate(100);
                }
            } else if (transactionDetails.getTxnStatus() != null &&
                    transactionDetails.getTxnStatus().equalsIgnoreCase("PENDING")) {
                // Transaction Status
                statusText.setText(String.format(context
                        .getResources()
                        .getString(R.string.title_token_unloading_status), "In Progress"));
                // Transaction Id
                transactionIdText.setText(transactionDetails.getTxnId());
                // Status Icon
                statusIcon.setImageResource(R.drawable.ic_clock_white);
                if (tokenDetails != null && tokenDetails.getAmount() != null
                        && !tokenDetails.getAmount().isEmpty()) {
                    // Amount
                    amountText.setText(String.format(context
                            .getResources()
                            .getString(R.string.text_status_e_rupee_amount_minus), ("" + tokenDetails.getAmount())));
                }
                else if (transactionDetails != null && transactionDetails.getTxnAmount() != null
                        && !transactionDetails.getTxnAmount().isEmpty()) {
                    // Amount
                    amountText.setText(String.format(context
                            .getResources()
                            .getString(R.string.text_status_e_rupee_amount_minus), ("" + transactionDetails.getTxnAmount())));
                }
                // Pending uses orange throughout, hides unload-again and every remark view, and
                // shows the report card. onClick still answers a report tap on a pending record
                // with its own alert.
                amountText.setTextColor(ContextCompat.getColor(context, R.color.orange));
                // Header Background Color
                statusCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.orange));
                // Status Bar Color
                AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.orange);
                // Hide Remark Text & Unload Again Layout for PENDING transaction
                unloadAgainLayout.setVisibility(View.GONE);
                remarkLayout.setVisibility(View.GONE);
                remarkDivider.setVisibility(View.GONE);
                remarkText.setVisibility(View.GONE);
                reportCard.setVisibility(View.VISIBLE);
            } else if (transactionDetails.getTxnStatus() != null &&
                    (transactionDetails.getTxnStatus().equalsIgnoreCase("FAILED") ||
                    transactionDetails.getTxnStatus().equalsIgnoreCase("FAILURE"))) {
                // FAILED and FAILURE are treated alike. The report card is shown, the amount is
                // grey, the header and status bar use the status red, and unload-again is hidden.
                reportCard.setVisibility(View.VISIBLE);
                // Transaction Status
                statusText.setText(String.format(context
                        .getResources()
                        .getString(R.string.title_token_unloading_status), "Failed"));
                // Transaction Id
                transactionIdText.setText(transactionDetails.getTxnId());
                // Status Icon
                statusIcon.setImageResource(R.drawable.ic_xcircle_white);
                if (tokenDetails != null && tokenDetails.getAmount() != null
                        && !tokenDetails.getAmount().isEmpty()) {
                    // Amount
                    amountText.setText(String.format(context
                            .getResources()
                            .getString(R.string.text_status_e_rupee_amount_minus), ("" + tokenDetails.getAmount())));
                }
                else if (transactionDetails != null && transactionDetails.getTxnAmount() != null
                        && !transactionDetails.getTxnAmount().isEmpty()) {
                    // Amount
                    amountText.setText(String.format(context
                            .getResources()
                            .getString(R.string.text_status_e_rupee_amount_minus), ("" + transactionDetails.getTxnAmount())));
                }
                amountText.setTextColor(ContextCompat.getColor(context, R.color.light_grey));
                // Only three error codes map to a remark message. Any other code, or no code at
                // all, hides the whole remark block, overriding the visibility set earlier in
                // initViews.
                if (errorCode != null && !errorCode.isEmpty()) {
                    if (errorCode.equals("ERRINVPIN")) {
                        remarkText.setText(context.getResources().getString(R.string.message_invalid_pin));
                    } else if (errorCode.equals("ERRFAILCREDIT")) {
                        remarkText.setText(context.getResources().getString(R.string.message_unload_failed_credit));
                    } else if (errorCode.equals("ZZ")) {
                        remarkText.setText(context.getResources().getString(R.string.message_internal_server_error));
                    } else {
                        remarkText.setVisibility(View.GONE);
                        remarkLayout.setVisibility(View.GONE);
                        remarkDivider.setVisibility(View.GONE);
                    }
                } else {
                    remarkText.setVisibility(View.GONE);
                    remarkLayout.setVisibility(View.GONE);
                    remarkDivider.setVisibility(View.GONE);
                }
                // Header Background Color
                statusCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.status_red));
                // Status Bar Color
                AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.status_red);
                // Hide Unload Again Layout for failed transaction
                unloadAgainLayout.setVisibility(View.GONE);
            }
        }
        // An empty source counts as history navigation too, so SessionManager records
        // FROM_TRANSACTION_HISTORY in both cases. Every other source, including the
        // dashboard-history one, leaves the navigation source untouched.
        if (TextUtils.isEmpty(fromSource) || fromSource.equalsIgnoreCase("FROM_TRANSACTION_HISTORY")) {
            SessionManager.getInstance().setNavigationSource("FROM_TRANSACTION_HISTORY");
        }
        // Check whether current balance amount is present
        if (AmountStore.getInstance().getBalance() != null && !AmountStore.getInstance().getBalance().isEmpty()) {
            // The balance string from AmountStore is inserted into the amount format without
            // parsing. The whole balance row is hidden when no balance is stored.
            currentBalanceText.setText(String.format(context
                    .getResources()
                    .getString(R.string.text_transaction_amount), ("" + AmountStore.getInstance().getBalance())));
        }
        else {
            currentBalanceLayout.setVisibility(View.GONE);
        }
        // Configure Unloading launcher
        unloadingLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // On an OK result, devices below Android 11 return at once, because
                    // Environment.isExternalStorageManager only exists from that version. Newer
                    // devices save the receipt only if all-files access was actually granted;
                    // otherwise a toast explains the permission.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // here, no request code
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            return;
                        }
                        if (Environment.isExternalStorageManager()) {
                            // Permission is granted
                            shareReceipt();
                        } else {
                            Toast.makeText(context, context.getResources()
                                            .getString(R.string.message_permission_gallery_qr_code),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A non-OK result shows the permission toast only while stopCount is still
                        // zero.
                        if (stopCount == 0) {
                            Toast.makeText(context, context.getResources()
                                            .getString(R.string.message_permission_gallery_qr_code),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // Set the listener to handle share receipt action
        setListener(granted -> {
            // If permission is denied, an OK/Cancel popup appears whose OK action opens this app's
            // details page in system settings, and whose cancel action does nothing. If permission
            // is granted, the receipt is saved.
            if (!granted) {
                PopupDialogs dialogs = new PopupDialogs();
                dialogs.showOkCancelPopup(context,
                        getString(R.string.button_ok),
                        getString(R.string.button_cancel),
                        getString(R.string.message_permission_gallery_qr_code),
                        true,
                        new StartStopListener() {
                            @Override
                            public void onStart() {
                                AppUtils.getInstance().openAppSettings(context,
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            }

                            @Override
                            public void onStop() {
                            }
                        });
            } else {
                shareReceipt();
            }
        });
    }

    /**
     * With at least one token, binds the adapter to a vertical, non-reversed list. With no tokens,
     * hides the token details layout, its title and the divider above the balance.
     */
    private void setupTokenList(List<ValueCount> tokens) {
        if (tokens != null && tokens.size() > 0) {
            tokenListAdapter = new TokenSerialAdapter(context, tokens);
            tokenListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            tokenListView.setAdapter(tokenListAdapter);
        } else {
            // Do not Show Token Details
            tokenDetailsLayout.setVisibility(View.GONE);
            tokenListTitleLayout.setVisibility(View.GONE);
            aboveBalanceView.setVisibility(View.GONE);
        }
    }

    /**
     * Packs all five inputs into the arguments bundle under the keys onCreate reads back. The
     * three model objects are stored as Serializable, so their types must implement Serializable.
     * Any argument may be null, and onCreate then reads it back as null.
     */
    public static UnloadTokenStatusFragment newInstance(TransactionRecord transactionDetails,
                                                        String errorCode, Amount tokenDetails,
                                                        String isTransactionFrom, LabeledValue bankDetails) {
        UnloadTokenStatusFragment fragment = new UnloadTokenStatusFragment();
        Bundle args = new Bundle();
        args.putString("IS_FROM", isTransactionFrom);
        args.putSerializable("KEY_FRAGMENT_TOKEN_TRANSACTION_DETAILS", transactionDetails);
        args.putSerializable("KEY_FRAGMENT_TOKEN_DETAILS", tokenDetails);
        args.putString("TRANSACTION_ERROR_CODE", errorCode);
        args.putSerializable("KEY_BANK_DETAILS", bankDetails);
        fragment.setArguments(args);
        return fragment;
    }

    // Request Android 11 storage Permission
    private void requestStoragePermission() {
        // From Android 11 the app asks for all-files access through the settings screen aimed at
        // this package. If building or launching that intent throws, it retries with the same
        // action and no package data. Older versions instead request read and write storage at
        // runtime through permissionLauncher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                // The data URI names this app, for a package called a.b it becomes package:a.b, so
                // the settings screen opens on this app's entry.
                intent.setData(Uri.parse(String.format("package:%s", context.getPackageName())));
                unloadingLauncher.launch(intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                unloadingLauncher.launch(intent);
            }
        } else {
            // Request Permission
            permissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    // Method to share receipt
    private void shareReceipt() {
        // Saves a screenshot of the share layout through AppUtils, using the host activity. An
        // IOException is passed to ErrorLogger, and nothing further is shown to the user here.
        try {
            AppUtils.getInstance().saveViewScreenshot((AppCompatActivity) context, shareLayout);
        } catch (IOException e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    /**
     * Holds a single callback, so each call replaces the previous one and only the last listener
     * set receives permission results.
     */
    public void setListener(BooleanCallback listener) {
        this.listener = listener;
    }

    /**
     * All three bank fields must be non-null and non-empty for the bank section to be filled.
     * Otherwise its divider, title and layout are hidden.
     */
    private void bindBankDetails(LabeledValue bankDetails) {
        if (bankDetails != null && bankDetails.getKey() != null && !bankDetails.getKey().isEmpty() &&
                bankDetails.getValue() != null && !bankDetails.getValue().isEmpty() &&
                bankDetails.getLabel() != null && !bankDetails.getLabel().isEmpty()) {
            // <Bank Name> <last 4 characters of the account>
            String accountText = bankDetails.getKey() + " " + AppUtils.getInstance().getLastCharacters(4,
                    bankDetails.getValue());
            // With key SBI, the text is SBI followed by a space and the four characters
            // getLastCharacters takes from the account value. The label becomes the account holder
            // line.
            bankNameAccountIdText.setText(accountText);
            bankUserNameText.setText(
                    bankDetails.getLabel()
            );
            // Bank names are lower-cased with Locale.ROOT, so matching ignores case without
            // locale-specific casing rules. For example, State Bank of India becomes state bank of
            // india and gets the SBI logo. Each known name or alias picks its logo, and any other
            // name falls to the generic bank icon.
            switch (bankDetails.getKey().toLowerCase(Locale.ROOT)) {
                case "idfc first":
                case "idfc first bank":
                case "idfc":
                case "idfc bank":
                    // IDFC
                    bankLogoImage.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.icon_idfc_bank_image));
                    break;
                case "state bank of india":
                case "sbi":
                    // SBI
                    bankLogoImage.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.icon_sbi));
                    break;
                case "icici bank":
                case "icici":
                case "icic":
                    // ICICI
                    bankLogoImage.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.icon_icici_bank_enhanced));
                    break;
                default:
                    // Default
                    bankLogoImage.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.ic_bank));
            }
        } else {
            // Do not show these details
            aboveBankDetailsView.setVisibility(View.GONE);
            bankAccountTitleText.setVisibility(View.GONE);
            bankDetailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the host context that view binding, dialogs, preferences and the click handlers all
     * rely on. onAttach runs before onCreate, so the context is already set when onCreate hides
     * the title bar.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // When the stored balance parses to exactly zero, a popup offers to move to the load flow
        // instead of unloading again; for example, 0.00 parses to 0.0 and shows the popup. A
        // balance such as 12.5, or a null or empty balance, goes straight to the unload flow.
        if (v.getId() == R.id.tv_unload_again || v.getId() == R.id.ll_unload_again) {
            if (AmountStore.getInstance().getBalance() != null
                    && !TextUtils.isEmpty(AmountStore.getInstance().getBalance())
                    && Double.parseDouble(AmountStore.getInstance().getBalance()) == 0.0) {
                AppUtils.getInstance().showOkCancelPopup(context,
                        context.getResources().getString(R.string.text_alert),
                        String.format(context.getResources()
                                        .getString(R.string.text_navigate_load),
                                PreferenceHelper.getInstance(context).getString("USER_NAME", "")),
                        context.getResources().getString(R.string.button_ok),
                        context.getResources().getString(R.string.button_cancel),
                        false, new AppUtils.DialogActionListener() {
                            @Override
                            public void onConfirm() {
                                AppUtils.getInstance().replaceFragment(context,
                                        LoadTokenFragment2.newInstance(), "LOAD_TOKEN_PARENT_FRAGMENT",
                                        R.id.fl_main_activity, false, true);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            } else {
                AppUtils.getInstance().replaceFragment(context,
                        UnloadTokenFragment2.newInstance(), "UNLOAD_LOAD_TOKEN_PARENT_FRAGMENT",
                        R.id.fl_main_activity, false, true);
            }

        } else if (v.getId() == R.id.tv_unload_status_token_list
                || v.getId() == R.id.iv_token_unloaded_dropdown) {
            // When the flag is false, a click hides the list, shows the up arrow and sets the
            // flag. The next click shows the list again with the down arrow and clears the flag.
            if (!tokenListExpanded) {
                tokenListView.setVisibility(View.GONE);
                dropdownIcon.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_up_arrow));
                tokenListExpanded = true;
            } else {
                tokenListView.setVisibility(View.VISIBLE);
                dropdownIcon.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_down_arrow));
                tokenListExpanded = false;
            }
        } else if (v.getId() == R.id.tv_share || v.getId() == R.id.cv_share) {
            // Both share targets save the receipt screenshot through shareReceipt.
            shareReceipt();
        } else if (v.getId() == R.id.tv_report || v.getId() == R.id.cv_report) {
            // Check pre-requisites to report dispute
            if (transactionDetails.getTxnId() == null ||
                    transactionDetails.getTxnId().isEmpty() || transactionDetails.getTxnTime() == null
                    || transactionDetails.getTxnTime().isEmpty()) {
                // A report needs both a transaction id and a transaction time. If either is null
                // or empty, a generic error alert is shown instead of the report screen.
                PopupDialogs dialogs = new PopupDialogs();
                dialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert),
                        context.getResources().getString(R.string.message_generic_error));
            } else if (transactionDetails != null && transactionDetails.getTxnStatus() != null
                    && transactionDetails.getTxnStatus().equalsIgnoreCase("PENDING")) {
                // A pending transaction gets an alert with the pending dispute message. Every
                // other status opens the report screen for this record, tagged REDEEM.
                PopupDialogs dialogs = new PopupDialogs();
                dialogs.showOkPopup(context, context.getResources().getString(
                        R.string.text_alert),
                        context.getResources().getString(R.string.dispute_message_error_pending));
            } else {
                // Perform the Operation
                AppUtils.getInstance().replaceFragment(context,
                        ReportTransactionFragment.newInstance(transactionDetails, "REDEEM"),
                        "REPORT_TRANSACTION",
                        R.id.fl_main_activity, true, true);
            }
        }
    }

    /**
     * Reads the arguments that newInstance wrote. tokenDetails is only assigned when its entry is
     * non-null, so it otherwise stays null. The stored balance is parsed into balance when it is
     * non-empty. Only fields are set here, because the view does not exist yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.getInstance().hideTitleBar(context);
        if (getArguments() != null) {
            fromSource = getArguments().getString("IS_FROM");
            errorCode = getArguments().getString("TRANSACTION_ERROR_CODE");
            bankDetails = (LabeledValue) getArguments().getSerializable("KEY_BANK_DETAILS");
            transactionDetails = (TransactionRecord)
                    getArguments().getSerializable("KEY_FRAGMENT_TOKEN_TRANSACTION_DETAILS");
            if ((Amount) getArguments().getSerializable(
                    "KEY_FRAGMENT_TOKEN_DETAILS") != null) {
                tokenDetails = (Amount) getArguments().getSerializable(
                        "KEY_FRAGMENT_TOKEN_DETAILS");
            }
        }
        if (AmountStore.getInstance().getBalance() != null
                && !TextUtils.isEmpty(AmountStore.getInstance().getBalance())) {
            balance = Double.parseDouble(AmountStore.getInstance().getBalance());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_unload_token_status, container, false);
    }

    /**
     * Stops, releases and clears the player so its media resources do not outlive the fragment.
     * The null check covers a fragment whose view was never bound.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (coinPlayer != null) {
            coinPlayer.stop();
            coinPlayer.release();
            coinPlayer = null;
        }
    }

    /**
     * Hides the title bar again and resets the bottom menu checks each time the screen returns.
     * The cast requires the host activity to be MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.getInstance().hideTitleBar(context);
        ((MainActivity) context).resetBottomMenuChecks(context);
    }

    /**
     * Increments stopCount for the launcher's toast rule and stops any playing coin sound when the
     * screen leaves view. The player is kept so onDestroy can release it.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopCount++;
        if (coinPlayer != null) {
            coinPlayer.stop();
        }
    }

    /**
     * Stores the device details in appConfig, then binds every view. This runs after onCreateView,
     * so initViews receives the inflated layout.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appConfig = DeviceInfo.getInstance().getDeviceDetails();
        initViews(view);
    }
}
