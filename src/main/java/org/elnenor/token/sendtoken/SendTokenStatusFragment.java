/*
 * Shows the result screen after a token transfer: a coloured status card, the amount, the
 * recipient and transaction id, a remark, expandable lists of sent, used and change tokens, and
 * share, report and pay-again actions. newInstance packs the transfer data into arguments.
 * onCreate unpacks them into fields, and onViewCreated calls bindViews, which fills the layout
 * from those fields. bindViews then calls setupTokenList to build the token lists and
 * showChangeReceived to show any change returned. The context captured in onAttach is used by
 * every later step, and backStackCount, bumped in onStop, changes what the share-permission result
 * callback does.
 */
package org.elnenor.token.sendtoken;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.contract.ActivityResultContracts;

import adapter.TokenListAdapter;
import app.token.adapter.TokenSerialAdapter;

import androidx.core.content.ContextCompat;

import app.wallet.BooleanCallback;
import app.wallet.StartStopListener;

import session.SessionManager;

import app.model.transfer.Amount;
import app.model.transfer.PayResponse;
import app.model.transfer.TransactionDetails;
import app.model.transfer.TransactionRecord;
import app.model.transfer.TxnDetails;
import app.model.transfer.ValueCount;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.report.ReportTransactionFragment;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.model.Token;
import org.elnenor.token.utils.AppUtils;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link SendTokenStatusFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class SendTokenStatusFragment extends Fragment implements View.OnClickListener {

    /**
     * View references looked up in bindViews. They are only usable after onViewCreated has run,
     * and the click handlers in onClick rely on them being set.
     */
    private AppCompatTextView statusText, dateTimeText, amountText, userNameText, tokenLabel,
            transactionIdText, payAgainText, reportText, shareText, remarkText, changeTitleText, changeDescText;
    private CardView statusCard, reportCard, shareCard;
    private AppCompatImageView statusIcon, userImage, selectedTokenIcon, changeTokenIcon, usedTokenIcon;
    private RecyclerView tokenDetailsList, usedTokenList, changeTokenList;
    private Vibrator vibrator;
    /**
     * Created fresh for each view in bindViews, stopped in onStop and released in onDestroy or
     * just before a new one is created.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Captured in onAttach and used in place of the Fragment's own getContext. It is null before
     * attach, and several steps cast it to AppCompatActivity or MainActivity.
     */
    private Context context;
    private RelativeLayout selectedTokenLayout, shareLayout, usedTokenLayout, changeTokenLayout, remarkLayout,
            changeReceivedLayout;
    private LinearLayoutCompat selectedTokenHeader;
    private View tokenDetailsDivider, remarkDivider, remarkTopDivider, changeDetailsDivider, changeReceivedDivider;
    private TokenSerialAdapter tokenAdapter;
    /**
     * Assigned in bindViews and invoked by permissionLauncher with the result of a permission
     * request. It stays null until bindViews has run.
     */
    private BooleanCallback callback;
    private Amount tokenDetails;
    private PayResponse payResponse;
    private TransactionDetails userSession;
    /**
     * Total paid amount from the arguments. It is the fallback amount text for a successful
     * transfer and the base that showChangeReceived compares the received tokens against.
     */
    private double paidAmount = 0D;
    /**
     * When true, the pending branch and setupTokenList show the locked-token label, remark and
     * list instead of the sent-token lists.
     */
    private boolean isTokenLocked;
    /**
     * Error code from the arguments. Any non-empty value first reveals the remark block in
     * bindViews, and the failure branch then chooses the message or hides the block again.
     */
    private String errorCode;
    /**
     * Source-screen marker. Either transaction-history value suppresses the success sound, the
     * vibration and the building of payAgainRequest.
     */
    private String fromScreen;
    /**
     * Built only in the success branch when the screen is not opened from history. Otherwise it
     * stays null, and tapping pay again shows a generic error popup instead.
     */
    private TxnDetails payAgainRequest;
    private TransactionRecord transactionDetails;
    private List<Token> tokens;
    private TokenListAdapter tokenListAdapter;
    /**
     * Formats amounts with exactly two decimals, for example 7 becomes "7.00" and 12.5 becomes
     * "12.50".
     */
    private final DecimalFormat amountFormat = new DecimalFormat("0.00");
    /**
     * Counts onStop calls. The share result callback treats a non-OK result as silent when this is
     * non-zero, and shows the permission toast only when it is still 0.
     */
    private int backStackCount = 0;

    /**
     * Returns the given fragment's callback field directly, which is null before that fragment's
     * bindViews has run.
     */
    public static BooleanCallback getCallback(SendTokenStatusFragment sendTokenStatusFragment) {
        return sendTokenStatusFragment.callback;
    }

    /**
     * Returns the context stored in onAttach rather than calling Fragment.getContext, so the
     * result is null before the fragment is attached.
     */
    public static Context getContext(SendTokenStatusFragment sendTokenStatusFragment) {
        return sendTokenStatusFragment.context;
    }

    public void setCallback(BooleanCallback booleanCallback) {
        this.callback = booleanCallback;
    }

    /**
     * Binds views with the resource id
     *
     * @param view View
     */
    private void bindViews(View view) {
        // The host context must be an AppCompatActivity, because it is cast for the window
        // background here and for the status bar colour in each status branch.
        AppUtils.getInstance().showBottomMenu(context);
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.color.white);
        userSession = DeviceInfo.getInstance().getDeviceDetails();
        statusCard = view.findViewById(R.id.cv_send_token_status);
        statusText = view.findViewById(R.id.tv_send_token_transaction_status);
        dateTimeText = view.findViewById(R.id.tv_send_token_time_date);
        statusIcon = view.findViewById(R.id.iv_send_token_status_icon);
        amountText = view.findViewById(R.id.tv_send_token_amount);
        userImage = view.findViewById(R.id.iv_send_token_user_image);
        userNameText = view.findViewById(R.id.tv_send_token_user_name);
        tokenLabel = view.findViewById(R.id.tv_sent_token_label);
        changeTitleText = view.findViewById(R.id.tv_transaction_change_title);
        changeDescText = view.findViewById(R.id.tv_transaction_change_desc);
        transactionIdText = view.findViewById(R.id.tv_send_token_transaction_id);
        selectedTokenHeader = view.findViewById(R.id.ll_selected_token);
        selectedTokenLayout = view.findViewById(R.id.rl_selected_token);
        selectedTokenIcon = view.findViewById(R.id.iv_token_selected_icon);
        changeReceivedLayout = view.findViewById(R.id.rl_transaction_change_received);
        changeReceivedDivider = view.findViewById(R.id.view_line_above_change_received);
        payAgainText = view.findViewById(R.id.tv_pay_again);
        tokenDetailsList = view.findViewById(R.id.rv_send_token_details);
        tokenDetailsDivider = view.findViewById(R.id.view_above_sent_token_details);
        usedTokenIcon = view.findViewById(R.id.iv_token_used_icon);
        usedTokenLayout = view.findViewById(R.id.rl_used_token);
        // Every view registered with this fragment as listener is routed by id in onClick, so a
        // new clickable id needs a matching branch there.
        usedTokenLayout.setOnClickListener(this);
        usedTokenList = view.findViewById(R.id.rv_used_token);
        changeTokenIcon = view.findViewById(R.id.iv_token_change_icon);
        changeDetailsDivider = view.findViewById(R.id.view_above_change_token_details);
        changeTokenLayout = view.findViewById(R.id.rl_change_token);
        changeTokenLayout.setOnClickListener(this);
        changeTokenList = view.findViewById(R.id.rv_change_token);
        shareLayout = view.findViewById(R.id.rl_share_layout);
        shareCard = view.findViewById(R.id.cv_share);
        shareCard.setOnClickListener(this);
        reportCard = view.findViewById(R.id.cv_report);
        reportCard.setOnClickListener(this);
        shareText = view.findViewById(R.id.tv_share);
        shareText.setOnClickListener(this);
        reportText = view.findViewById(R.id.tv_report);
        reportText.setOnClickListener(this);
        remarkLayout = view.findViewById(R.id.rv_transaction_remark);
        remarkDivider = view.findViewById(R.id.view_transaction_remark);
        remarkTopDivider = view.findViewById(R.id.view_line_above_remark);
        remarkText = view.findViewById(R.id.tv_transaction_remark);

        // Recipient name and time are written only when non-empty, so missing values leave
        // whatever text the layout defines.
        if (transactionDetails != null) {
            if (transactionDetails.getToName() != null && !transactionDetails.getToName().isEmpty()) {
                userNameText.setText(transactionDetails.getToName());
            }

            if (transactionDetails.getTxnTime() != null && !transactionDetails.getTxnTime().isEmpty()) {
                // The stored time is parsed with a day-before-month pattern and shown as day, full
                // month name, year and 12-hour time.
                dateTimeText.setText(AppUtils.getInstance().reformatDate(
                        transactionDetails.getTxnTime(), "yyyy-dd-MM hh:mm:ss a", "dd MMMM yyyy, h:mm a"));
            }
        }

        // bindViews can run again when the view is recreated while the fragment survives, and
        // onDestroy would not have run yet, so the old player is released here before a new one
        // replaces it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(context, R.raw.coin_sound);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Reveals the remark block for any error code. The failure branch below may hide it again
        // depending on the code.
        if (errorCode != null && !errorCode.isEmpty()) {
            remarkLayout.setVisibility(View.VISIBLE);
            remarkDivider.setVisibility(View.VISIBLE);
        }

        // Exactly one of three branches runs, matched case-insensitively on SUCCESS, PENDING, or
        // FAILED/FAILURE. Any other status, or a null one, leaves the card, texts and colours as
        // the layout defines them.
        if (transactionDetails != null) {
            if (transactionDetails.getTxnStatus() != null
                    && transactionDetails.getTxnStatus().equalsIgnoreCase("SUCCESS")) {
                statusText.setText(String.format(context.getResources().getString(R.string.title_token_transferred_status),
                        context.getResources().getString(R.string.text_successfully)));

                if (transactionDetails.getTxnId() != null && !TextUtils.isEmpty(transactionDetails.getTxnId())) {
                    transactionIdText.setText(transactionDetails.getTxnId());
                }

                if (transactionDetails.getTxnAmount() != null && !TextUtils.isEmpty(transactionDetails.getTxnAmount())) {
                    // The server's amount string is preferred. Without it the paid amount is
                    // formatted locally, so 7.0 shows as "7.00" in the minus-amount template.
                    amountText.setText(String.format(context.getResources().getString(R.string.text_status_e_rupee_amount_minus), "" + transactionDetails.getTxnAmount()));
                } else {
                    amountText.setText(String.format(context.getResources().getString(R.string.text_status_e_rupee_amount_minus), "" + amountFormat.format(paidAmount)));
                }

                amountText.setTextColor(ContextCompat.getColor(context, R.color.red));
                remarkText.setText(context.getResources().getString(R.string.text_remark_success));

                statusIcon.setImageResource(R.drawable.ic_status_success_background_white);
                statusCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.green));
                AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context,
                        R.color.green);

                // Opening from either history screen only records the navigation source. It plays
                // no sound and builds no pay-again request.
                if ((fromScreen != null && !TextUtils.isEmpty(fromScreen) && fromScreen.equalsIgnoreCase("FROM_TRANSACTION_HISTORY"))
                        || (fromScreen != null && !TextUtils.isEmpty(fromScreen) && fromScreen.equalsIgnoreCase("FROM_DASHBOARD_TRANSACTION_HISTORY"))) {
                    payAgainText.setVisibility(View.GONE);
                    SessionManager.getInstance().setNavigationSource("FROM_TRANSACTION_HISTORY");
                } else {
                    payAgainText.setVisibility(View.GONE);
                    // A freshly completed transfer plays the coin sound, vibrates for 100 ms, and
                    // copies the recipient name, wallet address and VPA into payAgainRequest for
                    // the pay-again action.
                    mediaPlayer.start();
                    vibrator.vibrate(100);
                    payAgainRequest = new TxnDetails();
                    payAgainRequest.setName(transactionDetails.getToName());
                    payAgainRequest.setWalletAddress(transactionDetails.getToWalletAddress());
                    payAgainRequest.setVpa(transactionDetails.getPayeeVpa());
                }
            } else if (transactionDetails.getTxnStatus() != null
                    && transactionDetails.getTxnStatus().equalsIgnoreCase("PENDING")) {
                statusText.setText(String.format(context.getResources().getString(R.string.title_token_transfer_status),
                        context.getResources().getString(R.string.text_pending)));

                if (transactionDetails.getTxnId() != null && !TextUtils.isEmpty(transactionDetails.getTxnId())) {
                    transactionIdText.setText(transactionDetails.getTxnId());
                }

                // Unlike the success branch, pending and failed states have no fallback, so a
                // missing amount leaves the layout text.
                if (transactionDetails.getTxnAmount() != null && !TextUtils.isEmpty(transactionDetails.getTxnAmount())) {
                    amountText.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), "" + transactionDetails.getTxnAmount()));
                }

                amountText.setTextColor(ContextCompat.getColor(context, R.color.orange));

                // A locked transfer replaces the token label and always shows the remark
                // explaining the lock, regardless of errorCode.
                if (isTokenLocked) {
                    tokenLabel.setText(context.getResources().getString(R.string.tokens_locked));
                    remarkLayout.setVisibility(View.VISIBLE);
                    remarkDivider.setVisibility(View.VISIBLE);
                    remarkText.setText(context.getResources().getString(R.string.text_token_locked_user_info));
                } else {
                    tokenLabel.setText(context.getResources().getString(R.string.tokens_selected));
                }

                statusIcon.setImageResource(R.drawable.ic_clock_white);
                statusCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.orange));
                AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context,
                        R.color.orange);
                // The report card is made visible only in the pending and failed branches.
                reportCard.setVisibility(View.VISIBLE);
            } else if (transactionDetails.getTxnStatus() != null
                    && (transactionDetails.getTxnStatus().equalsIgnoreCase("FAILED")
                    || transactionDetails.getTxnStatus().equalsIgnoreCase("FAILURE"))) {
                reportCard.setVisibility(View.VISIBLE);

                statusText.setText(String.format(context.getResources().getString(R.string.title_token_transfer_status),
                        context.getResources().getString(R.string.text_failed)));

                if (transactionDetails.getTxnId() != null && !TextUtils.isEmpty(transactionDetails.getTxnId())) {
                    transactionIdText.setText(transactionDetails.getTxnId());
                }

                if (transactionDetails.getTxnAmount() != null && !TextUtils.isEmpty(transactionDetails.getTxnAmount())) {
                    amountText.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), "" + transactionDetails.getTxnAmount()));
                }

                // Three codes map to their own messages, and each hides only the bottom divider.
                // The "00" code, any other code and a missing code all hide the whole remark
                // block, including the top divider and the text.
                if (errorCode != null && !errorCode.isEmpty()) {
                    if (errorCode.equalsIgnoreCase("ERRINVPIN")) {
                        remarkText.setText(context.getResources().getString(R.string.message_invalid_pin));
                        remarkDivider.setVisibility(View.GONE);
                    } else if (errorCode.equalsIgnoreCase("ERRNOCHNG")) {
                        remarkText.setText(context.getResources().getString(R.string.message_transfer_failed));
                        remarkDivider.setVisibility(View.GONE);
                    } else if (errorCode.equalsIgnoreCase("ZZ")) {
                        remarkText.setText(context.getResources().getString(R.string.message_internal_server_error));
                        remarkDivider.setVisibility(View.GONE);
                    } else if (errorCode.equalsIgnoreCase("00")) {
                        remarkTopDivider.setVisibility(View.GONE);
                        remarkText.setVisibility(View.GONE);
                        remarkLayout.setVisibility(View.GONE);
                        remarkDivider.setVisibility(View.GONE);
                    } else {
                        remarkTopDivider.setVisibility(View.GONE);
                        remarkLayout.setVisibility(View.GONE);
                        remarkDivider.setVisibility(View.GONE);
                        remarkText.setVisibility(View.GONE);
                    }
                } else {
                    remarkTopDivider.setVisibility(View.GONE);
                    remarkText.setVisibility(View.GONE);
                    remarkLayout.setVisibility(View.GONE);
                    remarkDivider.setVisibility(View.GONE);
                }

                amountText.setTextColor(ContextCompat.getColor(context, R.color.light_grey));
                // The label is disabled and given a leading down-arrow drawable in the failed
                // state only.
                tokenLabel.setEnabled(false);
                tokenLabel.setText(context.getResources().getString(R.string.tokens_selected));
                tokenLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_down_arrow),
                        null, null, null);
                statusIcon.setImageResource(R.drawable.ic_xcircle_white);
                statusCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.status_red));
                AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context,
                        R.color.status_red);
            }
        }

        // Result handling runs in this order. OK on R or later with all-files access granted
        // shares the receipt, while OK on R or later without access falls through to the toast. OK
        // below R returns silently. A non-OK result is silent once onStop has run at least once,
        // and shows the toast only while backStackCount is 0.
        shareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        shareReceipt();
                        return;
                    }
                } else {
                    return;
                }
            } else {
                if (backStackCount != 0) {
                    return;
                }
            }
            Toast.makeText(context, context.getResources().getString(R.string.message_permission_gallery_qr_code), Toast.LENGTH_LONG).show();
        });

        // Receives the permission outcome from permissionLauncher. A denial offers an OK/Cancel
        // popup whose OK opens this app's settings screen, and a grant shares the receipt at once.
        setCallback(aBoolean -> {
            if (!aBoolean) {
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkCancelPopup(context, context.getResources().getString(R.string.button_ok),
                        context.getResources().getString(R.string.button_cancel),
                        context.getResources().getString(R.string.message_permission_gallery_qr_code),
                        true, new StartStopListener() {
                            @Override
                            public void onStart() {
                                AppUtils.getInstance().openAppSettings(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            }

                            @Override
                            public void onStop() {

                            }
                        });
            } else {
                shareReceipt();
            }
        });

        // Runs after the status branches because it may overwrite tokenLabel with the tokens-sent
        // text.
        setupTokenList();

        selectedTokenHeader.setOnClickListener(this);
        payAgainText.setOnClickListener(this);
        // Passes the token values from tokenDetails, or null when there are none, in which case
        // showChangeReceived does nothing.
        showChangeReceived(paidAmount, tokenDetails != null ? tokenDetails.getValues() : null);
    }

    /**
     * On R or later it asks for all-files access through the settings screen, and the outcome
     * arrives in shareLauncher. Below R it requests read and write storage permissions, and the
     * outcome flows through permissionLauncher into callback.
     */
    private void requestStorageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                // The first intent targets this app's package. If launching it throws, a plain
                // intent with the same action is launched instead.
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s", context.getPackageName())));
                shareLauncher.launch(intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                shareLauncher.launch(intent);
            }
        } else {
            permissionLauncher.launch(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * Each argument is stored under a string key that onCreate reads back, so both places must
     * change together. The token list must really be an ArrayList, because the cast below fails
     * with ClassCastException for any other List implementation.
     */
    public static SendTokenStatusFragment newInstance(final List<Token> tokens, double totalPaidAmount,
                                                      final TransactionRecord transactionRecord,
                                                      final String errorCode,
                                                      final String fromTransaction,
                                                      final boolean isTokenLocked,
                                                      final Amount tokenDetails,
                                                      final PayResponse payResponse) {
        SendTokenStatusFragment fragment = new SendTokenStatusFragment();
        Bundle args = new Bundle();
        args.putString("IS_FROM", fromTransaction);
        args.putParcelableArrayList("KEY_TOKEN_LIST", (ArrayList<? extends Parcelable>) tokens);
        args.putDouble("KEY_FRAGMENT_LOAD_TOKEN_AMOUNT", totalPaidAmount);
        // TransactionRecord, Amount and PayResponse travel as Serializable, so onCreate casts them
        // back to these exact types.
        args.putSerializable("KEY_FRAGMENT_LOAD_TOKEN_TRANSACTION_DETAILS", transactionRecord);
        args.putBoolean("IS_TOKEN_LOCKED", isTokenLocked);
        args.putSerializable("KEY_FRAGMENT_TOKEN_DETAILS", tokenDetails);
        args.putString("TRANSACTION_ERROR_CODE", errorCode);
        args.putSerializable("KEY_PAY_TRANSACTION_RESPONSE", payResponse);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sums count times value over every received entry and shows the change row only when that sum
     * differs from what was paid. For example, paying 150 and receiving two 100 tokens gives a sum
     * of 200, which shows 200 - 150 = "50.00". Nothing happens when the paid amount is 0 or the
     * list is null or empty.
     */
    private void showChangeReceived(double actualPaid, List<ValueCount> receivedValues) {
        if (actualPaid != 0 && receivedValues != null && receivedValues.size() != 0) {
            double totalReceived = 0D;
            for (int index = 0; index < receivedValues.size(); index++) {
                // Count and value are numeric strings. A non-numeric one throws
                // NumberFormatException from Double.parseDouble, and a null one throws as well.
                double count = Double.parseDouble(receivedValues.get(index).getCount());
                double value = Double.parseDouble(receivedValues.get(index).getValue());
                totalReceived = totalReceived + (count * value);
            }

            // The comparison is exact double equality, so any difference, however small, reveals
            // the row.
            if (actualPaid != totalReceived) {
                changeReceivedDivider.setVisibility(View.VISIBLE);
                changeReceivedLayout.setVisibility(View.VISIBLE);

                // When the sum is 0 the row is shown but its description keeps the layout text. A
                // sum below the paid amount would format as a negative value.
                if (totalReceived != 0) {
                    changeDescText.setText(String.format(context.getResources()
                            .getString(R.string.str_change_received_desc), String.valueOf(amountFormat.format(totalReceived - actualPaid))));
                }
            }
        }
    }

    /**
     * Assigned in bindViews and used only by requestStorageAccess.
     */
    public ActivityResultLauncher<Intent> shareLauncher;
    /**
     * Registered during construction, as a field initializer, so it exists before the fragment is
     * created. Its result is forwarded to callback, which bindViews must have set first.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            // A single denied permission reports false. An empty result map contains no false, so
            // it reports true.
            if (result.containsValue(false)) {
                callback.onResult(false);
            } else {
                callback.onResult(true);
            }
        }
    });

    /**
     * Saves a screenshot of the share layout. An IOException is logged, and the user gets a
     * generic error message.
     */
    private void shareReceipt() {
        try {
            // The context is cast to AppCompatActivity, so the host must be one. The capture
            // covers shareLayout only.
            AppUtils.getInstance().saveViewScreenshot((AppCompatActivity) context, shareLayout);
        } catch (IOException ioException) {
            ErrorLogger.getInstance().logException(ioException);
            Toast.makeText(context, context.getResources().getString(R.string.message_generic_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The details list always gets a vertical layout manager. What fills it, and which sections
     * are shown, depends on the lock flag, the PayResponse lists and the tokenDetails values.
     */
    private void setupTokenList() {
        tokenDetailsList.setLayoutManager(
                new LinearLayoutManager(context,
                        LinearLayoutManager.VERTICAL, false));

        if (isTokenLocked) {
            // The locked path lists the passed-in tokens. With no tokens, the selected-token
            // section is hidden.
            if (tokens != null && tokens.size() > 0) {
                tokenListAdapter = new TokenListAdapter(context, tokens);
            } else {
                selectedTokenLayout.setVisibility(View.GONE);
                selectedTokenHeader.setVisibility(View.GONE);
            }

            // Runs even when no adapter was created, and tokenListAdapter may then still be null.
            tokenDetailsList.setAdapter(tokenListAdapter);
        } else {
            // When the response has change items, the used-token list shows tokenDetails values if
            // present, and the change list shows those items. The details list shows the
            // response's entry list only when that list is non-empty.
            if (payResponse != null && payResponse.getItemList() != null
                    && payResponse.getItemList().getItems() != null
                    && payResponse.getItemList().getItems().size() > 0) {
                if (tokenDetails != null
                        && tokenDetails.getValues() != null
                        && tokenDetails.getValues().size() > 0) {
                    usedTokenLayout.setVisibility(View.VISIBLE);

                    usedTokenList.setLayoutManager(
                            new LinearLayoutManager(context,
                                    LinearLayoutManager.VERTICAL, false));
                    // tokenAdapter is reassigned for each list built, so afterwards it refers only
                    // to the last adapter created.
                    tokenAdapter = new TokenSerialAdapter(context, tokenDetails.getValues());
                    usedTokenList.setAdapter(tokenAdapter);
                }

                changeDetailsDivider.setVisibility(View.VISIBLE);
                changeTokenLayout.setVisibility(View.VISIBLE);
                changeTokenList.setLayoutManager(
                        new LinearLayoutManager(context,
                                LinearLayoutManager.VERTICAL, false));
                tokenAdapter = new TokenSerialAdapter(context, payResponse.getItemList().getItems());
                changeTokenList.setAdapter(tokenAdapter);

                if (payResponse.getEntryList() != null
                        && payResponse.getEntryList().getItems() != null
                        && payResponse.getEntryList().getItems().size() > 0) {
                    tokenDetailsDivider.setVisibility(View.VISIBLE);
                    tokenLabel.setText(context.getResources().getString(R.string.text_tokens_sent));
                    tokenDetailsList.setLayoutManager(
                            new LinearLayoutManager(context,
                                    LinearLayoutManager.VERTICAL, false));
                    tokenAdapter = new TokenSerialAdapter(context, payResponse.getEntryList().getItems());
                    tokenDetailsList.setAdapter(tokenAdapter);
                }
            } else if (tokenDetails == null || tokenDetails.getValues() == null || tokenDetails.getValues().size() <= 0) {
                remarkDivider.setVisibility(View.GONE);
                selectedTokenLayout.setVisibility(View.GONE);
                selectedTokenHeader.setVisibility(View.GONE);
            } else {
                // With no change items but with token values, those values are listed in the
                // details list under the tokens-sent label.
                tokenLabel.setText(context.getResources().getString(R.string.text_tokens_sent));
                tokenDetailsList.setLayoutManager(
                        new LinearLayoutManager(context,
                                LinearLayoutManager.VERTICAL, false));
                tokenAdapter = new TokenSerialAdapter(context, tokenDetails.getValues());
                tokenDetailsList.setAdapter(tokenAdapter);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context requiredContext) {
        super.onAttach(requiredContext);
        // Runs before onCreate, so the context is already available when onCreate hides the title
        // bar.
        context = requiredContext;
    }

    @Override
    public void onClick(View v) {

        // Each header toggles its list between visible and gone. The arrow icon shows down while
        // the list is open and up while it is closed.
        if (v.getId() == R.id.ll_selected_token) {
            if (tokenDetailsList.getVisibility() != View.VISIBLE) {
                tokenDetailsList.setVisibility(View.VISIBLE);
                selectedTokenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_down_arrow));
            } else {
                tokenDetailsList.setVisibility(View.GONE);
                selectedTokenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_up_arrow));
            }
        } else if (v.getId() == R.id.rl_change_token) {
            if (changeTokenList.getVisibility() != View.VISIBLE) {
                changeTokenList.setVisibility(View.VISIBLE);
                changeTokenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_down_arrow));
            } else {
                changeTokenList.setVisibility(View.GONE);
                changeTokenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_up_arrow));
            }
        } else if (v.getId() == R.id.rl_used_token) {
            if (usedTokenList.getVisibility() != View.VISIBLE) {
                usedTokenList.setVisibility(View.VISIBLE);
                usedTokenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_down_arrow));
            } else {
                usedTokenList.setVisibility(View.GONE);
                usedTokenIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_up_arrow));
            }
        } else if (v.getId() == R.id.tv_share || v.getId() == R.id.cv_share) {
            shareReceipt();
        } else if (v.getId() == R.id.tv_pay_again) {
            // payAgainRequest is only non-null after a fresh successful transfer, because it is
            // built in that branch of bindViews.
            if (payAgainRequest != null) {
                AppUtils.getInstance().replaceFragment(context,
                        SendTokenFragment.newInstance(payAgainRequest),
                        "SEND_TOKEN_VIEW_PAGER_PARENT_FRAGMENT", R.id.fl_main_activity, true, true);
            } else {
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert),
                        context.getResources().getString(R.string.message_generic_error));
            }
        } else if (v.getId() == R.id.tv_report || v.getId() == R.id.cv_report) {
            // Reporting needs both a transaction id and a transaction time. If either is missing,
            // a generic error popup is shown.
            if (transactionDetails.getTxnId() != null && !transactionDetails.getTxnId().isEmpty() &&
                    transactionDetails.getTxnTime() != null && !transactionDetails.getTxnTime().isEmpty()) {

                // Pending transactions get a popup saying they cannot be disputed yet. Every other
                // status, including none, opens the report screen tagged as a transfer.
                if (transactionDetails == null
                        || transactionDetails.getTxnStatus() == null
                        || !transactionDetails.getTxnStatus().equalsIgnoreCase("PENDING")) {
                    AppUtils.getInstance().replaceFragment(context,
                            ReportTransactionFragment.newInstance(transactionDetails, "TRANSFER"),
                            "REPORT_TRANSACTION", R.id.fl_main_activity, true, true);
                } else {
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert),
                            context.getResources().getString(R.string.dispute_message_error_pending));
                }
            } else {
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert),
                        context.getResources().getString(R.string.message_generic_error));
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.getInstance().hideTitleBar(context);
        // Keys must match those written in newInstance. A missing key yields null, 0 or false.
        if (getArguments() != null) {
            fromScreen = getArguments().getString("IS_FROM");
            paidAmount = getArguments().getDouble("KEY_FRAGMENT_LOAD_TOKEN_AMOUNT");
            tokens = getArguments().getParcelableArrayList("KEY_TOKEN_LIST");
            transactionDetails = (TransactionRecord) getArguments().getSerializable("KEY_FRAGMENT_LOAD_TOKEN_TRANSACTION_DETAILS");
            isTokenLocked = getArguments().getBoolean("IS_TOKEN_LOCKED");
            errorCode = getArguments().getString("TRANSACTION_ERROR_CODE");
        }

        // Token details and the pay response are only assigned when present, so without them the
        // fields stay null and setupTokenList takes its fallback branches.
        if (getArguments().getSerializable("KEY_FRAGMENT_TOKEN_DETAILS") != null) {
            tokenDetails = (Amount) getArguments().getSerializable("KEY_FRAGMENT_TOKEN_DETAILS");
        }

        if (getArguments().getSerializable("KEY_PAY_TRANSACTION_RESPONSE") != null) {
            payResponse = (PayResponse) getArguments().getSerializable("KEY_PAY_TRANSACTION_RESPONSE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_send_token_status, container, false);
    }

    /**
     * Releases the player here, in case the fragment is destroyed without a prior onStop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also casts the context to MainActivity on the next line, so this screen requires that
        // activity as host.
        AppUtils.getInstance().hideTitleBar(context);
        ((MainActivity) context).resetBottomMenuChecks(context);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Counting stops lets the share result callback tell a return from the settings screen
        // apart from a first result.
        backStackCount++;
        if (mediaPlayer != null) {
            // The player is only stopped here. Releasing it is left to onDestroy or to the next
            // bindViews.
            mediaPlayer.stop();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view lookup, status rendering, launcher setup and list building happen in bindViews,
        // once per created view.
        bindViews(view);
    }
}
