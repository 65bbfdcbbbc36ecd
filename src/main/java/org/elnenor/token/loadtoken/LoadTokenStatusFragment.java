/*
 * Shows the result screen for a transaction that loads e-rupee tokens. It is built from a
 * TransactionRecord, an optional Amount with token values, optional bank details, an origin tag
 * and an error code, all passed through newInstance and read back in onCreate. Once the view
 * exists, bindViews looks up the widgets, fills the bank, date, user and wallet rows and builds
 * the token list. It then picks colours, icon, texts and visible actions from the status string:
 * SUCCESS, PENDING, FAILED or FAILURE. It also resets the session balance, may start an account
 * sync, and shows the stored balance both at once and when the sync reports back; clicks in
 * onClick load again, report, share the summary layout as an image or collapse the token list.
 */
package org.elnenor.token.loadtoken;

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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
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
import app.model.transfer.TransactionRecord;
import app.model.transfer.ValueCount;

import app.token.adapter.TokenSerialAdapter;

import app.wallet.BooleanCallback;
import app.wallet.StartStopListener;

import androidx.activity.result.contract.ActivityResultContracts;

import session.SessionManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.report.ReportTransactionFragment;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.PreferenceHelper;

import androidx.core.content.ContextCompat;

/**
 * Expects its arguments from newInstance and a host that is both an AppCompatActivity and a
 * MainActivity, since bindViews and onResume cast the attached context to those types.
 */
public class LoadTokenStatusFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach, which runs before onCreate, so every later callback can use it for
     * resources and casts.
     */
    private Context context;
    private AppCompatTextView transactionStatusText;
    private AppCompatTextView timeDateText;
    private AppCompatTextView userNameText;
    private AppCompatTextView amountText;
    private AppCompatTextView walletIdText;
    private AppCompatTextView bankNameAccountText;
    private AppCompatTextView bankUserNameText;
    private AppCompatTextView transactionIdText;
    private AppCompatTextView currentBalanceText;
    private AppCompatTextView currentBalanceTitle;
    private AppCompatTextView tokenListToggleText, shareText;
    private AppCompatTextView reportText;
    private AppCompatImageView statusIcon;
    private AppCompatImageView tokenListDropdown, bankLogoImage;
    private CardView statusCard;
    private CardView reportCard, shareCard;
    private MediaPlayer coinSoundPlayer;
    private Vibrator vibrator;
    private AppCompatButton actionButton;
    private RecyclerView tokenListView;
    /**
     * Required: bindBankDetails and the date step in bindViews read it without a null check, so
     * the argument must be present.
     */
    private TransactionRecord transactionDetails;
    /**
     * Optional; when null or without values the token list and its title are hidden, and the
     * amount falls back to the transaction amount.
     */
    private Amount tokenDetails;
    private TokenSerialAdapter tokenListAdapter;
    private RelativeLayout shareLayout;
    private View currentBalanceLine, balanceDivider;
    private int retryCount = 0;
    private String loadingMessage;
    /**
     * Starts false to match the list being visible after setupTokenList; onClick flips it together
     * with the arrow icon.
     */
    private boolean isTokenListCollapsed = false;
    /**
     * Counts onStop calls; the settings result callback reads it to decide whether a denial still
     * gets a toast.
     */
    private int stopCount = 0;
    /**
     * Origin tag that decides whether the success sound plays and whether an account sync starts.
     */
    private String fromSource;
    /**
     * Server error code; when non-empty the remark row is shown, and in the failed state it picks
     * the remark text.
     */
    private String transactionErrorCode;
    private LinearLayoutCompat loadAgainLayout;
    private AppCompatTextView bankAccountTitle;
    private View bankDetailsDivider, transactionRemarkDivider;
    private RelativeLayout bankDetailsLayout, tokenTitleLayout, transactionRemarkLayout;
    private AppCompatTextView transactionRemarkText;
    /**
     * bindBankDetails shows the key as the bank name, a trimmed value as the account and the label
     * as the holder name; any null or empty part switches it to the UPI fallback.
     */
    private LabeledValue bankDetails;
    /**
     * Receives the combined grant result of permissionLauncher; bindViews sets it to
     * onPermissionResult.
     */
    private BooleanCallback permissionListener;

    /**
     * Registered as a field initializer so it exists before the fragment is created, which the
     * Activity Result API requires of register calls.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> isGrantedMap) {
                    // True only if no permission came back denied, so READ granted and WRITE
                    // denied gives false; an empty map also counts as all granted.
                    boolean isAllGranted = !isGrantedMap.containsValue(false);
                    permissionListener.onResult(isAllGranted);
                }
            });

    /**
     * Assigned in bindViews; requestStoragePermission launches it to open the all-files access
     * screen.
     */
    public ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * Fragments need a public no-argument constructor for recreation, so inputs travel as
     * arguments built by newInstance.
     */
    public LoadTokenStatusFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is already set here because onAttach runs before onCreate.
        AppUtils.getInstance().hideTitleBar(context);
        if (getArguments() != null) {
            bankDetails = (LabeledValue) getArguments().getSerializable("KEY_BANK_DETAILS");
            this.transactionDetails = (TransactionRecord) getArguments().getSerializable("KEY_FRAGMENT_TOKEN_TRANSACTION_DETAILS");
            // Token details are optional, so the cast only runs when the key holds a value.
            if (getArguments().getSerializable("KEY_FRAGMENT_TOKEN_DETAILS") != null) {
                this.tokenDetails = (Amount) getArguments().getSerializable("KEY_FRAGMENT_TOKEN_DETAILS");
            }
            this.fromSource = getArguments().getString("IS_FROM");
            this.transactionErrorCode = getArguments().getString("TRANSACTION_ERROR_CODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_load_token_status, container, false);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Binding waits until the view exists because every lookup in bindViews uses it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * With complete details it shows the bank name with a trimmed account number, the holder name
     * and a logo picked by name. Otherwise it falls back to the transaction: a UPI category or any
     * non-empty transaction code shows the UPI title and logo with that code, and with neither the
     * whole bank section is hidden.
     */
    private void bindBankDetails(LabeledValue bankDetails) {
        if (bankDetails == null || bankDetails.getKey() == null || bankDetails.getKey().isEmpty() ||
                bankDetails.getValue() == null || bankDetails.getValue().isEmpty() || bankDetails.getLabel() == null || bankDetails.getLabel().isEmpty()) {
            if (transactionDetails.getTxnCategory() != null && !transactionDetails.getTxnCategory().isEmpty() && transactionDetails.getTxnCategory().equalsIgnoreCase("UPI")) {
                bankAccountTitle.setText(context.getResources().getString(R.string.title_upi));
                bankLogoImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_upi));
                if (transactionDetails.getTxnCode() != null && !transactionDetails.getTxnCode().isEmpty()) {
                    bankNameAccountText.setText(transactionDetails.getTxnCode());
                }
            } else if (transactionDetails.getTxnCode() != null && !transactionDetails.getTxnCode().isEmpty()) {
                bankAccountTitle.setText(context.getResources().getString(R.string.title_upi));
                bankLogoImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_upi));
                bankNameAccountText.setText(transactionDetails.getTxnCode());
            } else {
                bankDetailsDivider.setVisibility(View.GONE);
                bankAccountTitle.setVisibility(View.GONE);
                bankDetailsLayout.setVisibility(View.GONE);
            }
        } else {
            // For example key "SBI" gives "SBI", a space, and whatever getLastCharacters(4, value)
            // returns for the account value.
            String lastFourDigitsBankAccountNumber = AppUtils.getInstance().getLastCharacters(4, bankDetails.getValue());
            bankNameAccountText.setText(bankDetails.getKey() + " " + lastFourDigitsBankAccountNumber);
            bankUserNameText.setText(bankDetails.getLabel());
            // Lowercasing with Locale.ROOT makes the match independent of case and device locale,
            // so "ICICI Bank" reaches the icici bank case; names not listed get the generic bank
            // icon.
            switch (bankDetails.getKey().toLowerCase(Locale.ROOT)) {
                case "state bank of india":
                case "sbi":
                    bankLogoImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sbi));
                    break;
                case "icici":
                case "icic":
                case "icici bank":
                    bankLogoImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_icici_bank_enhanced));
                    break;
                case "idfc":
                case "idfc first bank":
                case "idfc first":
                case "idfc bank":
                    bankLogoImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_idfc_bank_image));
                    break;
                default:
                    bankLogoImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bank));
                    break;
            }
        }
    }

    /**
     * Hides the balance separator, title and amount together so no empty balance row remains.
     */
    private void hideBalanceViews() {
        currentBalanceLine.setVisibility(View.GONE);
        currentBalanceTitle.setVisibility(View.GONE);
        currentBalanceText.setVisibility(View.GONE);
    }

    /**
     * Order matters here: widgets are looked up before bindBankDetails and setupTokenList write to
     * them, and the status branch below may override visibilities set just above it, such as the
     * remark row.
     */
    private void bindViews(View view) {
        AppUtils.getInstance().showBottomMenu(context);
        // Sets the session balance to 0.0 ahead of the optional sync further down.
        SessionManager.getInstance().setBalance(Double.parseDouble("0.00"));

        this.transactionStatusText = view.findViewById(R.id.tv_load_token_transaction_status);
        this.timeDateText = view.findViewById(R.id.tv_load_token_time_date);
        this.userNameText = view.findViewById(R.id.tv_load_token_user_name);
        this.amountText = view.findViewById(R.id.tv_load_token_amount);
        this.walletIdText = view.findViewById(R.id.tv_load_token_wallet_id);
        this.bankNameAccountText = view.findViewById(R.id.tv_load_token_bank_name_account_id);
        this.bankLogoImage = view.findViewById(R.id.iv_user_bank_logo);
        this.bankUserNameText = view.findViewById(R.id.tv_load_token_bank_user_name);
        this.bankAccountTitle = view.findViewById(R.id.tv_load_title_bank_account);
        this.bankDetailsLayout = view.findViewById(R.id.rl_load_bank_details);
        this.bankDetailsDivider = view.findViewById(R.id.view_load_above_bank_details);
        this.balanceDivider = view.findViewById(R.id.view_load_above_balance);
        this.tokenTitleLayout = view.findViewById(R.id.rv_load_token_title);
        this.transactionRemarkLayout = view.findViewById(R.id.rv_transaction_remark);
        this.transactionRemarkDivider = view.findViewById(R.id.view_transaction_remark);
        this.transactionRemarkText = view.findViewById(R.id.tv_transaction_remark);
        this.transactionIdText = view.findViewById(R.id.tv_load_token_transaction_id);
        this.currentBalanceText = view.findViewById(R.id.tv_load_token_current_balance);
        currentBalanceTitle = view.findViewById(R.id.tv_title_current_balance);
        currentBalanceLine = view.findViewById(R.id.view_line_above_current_balance);
        this.statusIcon = view.findViewById(R.id.iv_load_token_status_icon);
        this.statusCard = view.findViewById(R.id.cv_load_token_status);
        this.shareLayout = view.findViewById(R.id.rl_share_layout);
        this.tokenListToggleText = view.findViewById(R.id.tv_load_status_token_list);
        tokenListToggleText.setOnClickListener(this);
        tokenListDropdown = view.findViewById(R.id.iv_token_loaded_dropdown);
        tokenListDropdown.setOnClickListener(this);

        shareCard = view.findViewById(R.id.cv_share);
        shareCard.setOnClickListener(this);
        reportCard = view.findViewById(R.id.cv_report);
        reportCard.setOnClickListener(this);
        shareText = view.findViewById(R.id.tv_share);
        shareText.setOnClickListener(this);
        reportText = view.findViewById(R.id.tv_report);
        reportText.setOnClickListener(this);
        loadAgainLayout = view.findViewById(R.id.ll_load_again);
        loadAgainLayout.setOnClickListener(this);
        tokenListView = view.findViewById(R.id.rv_load_token_status_list);
        // Must run after the lookups above since it writes to the bank views.
        bindBankDetails(bankDetails);
        if (transactionDetails.getTxnTime() != null && !transactionDetails.getTxnTime().isEmpty()) {
            // Parses the time as year, day, month with a 12-hour clock and AM/PM marker, and shows
            // it as day, full month name, year and short time.
            String formatedDate = AppUtils.getInstance().reformatDate(transactionDetails.getTxnTime(), "yyyy-dd-MM hh:mm:ss a", "dd MMMM yyyy, h:mm a");
            this.timeDateText.setText(formatedDate);
        }
        this.userNameText.setText(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
        this.walletIdText.setText(String.format(context.getResources().getString(R.string.text_wallet_address_next_line), PreferenceHelper.getInstance(context)
                .getString("USER_WALLET_ADDRESS", "")));
        // Releases a player left from an earlier view of this same fragment before creating a new
        // one, so only one is held at a time.
        if (this.coinSoundPlayer != null) {
            this.coinSoundPlayer.release();
        }
        this.coinSoundPlayer = MediaPlayer.create(context, R.raw.coin_sound);
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Shown whenever an error code exists; the PENDING and failed branches below may hide it
        // again, and SUCCESS only replaces its text.
        if (transactionErrorCode != null && !transactionErrorCode.isEmpty()) {
            transactionRemarkDivider.setVisibility(View.VISIBLE);
            transactionRemarkLayout.setVisibility(View.VISIBLE);
        }

        // An absent or empty value list becomes null, which makes setupTokenList hide the list,
        // its title and the divider.
        List<ValueCount> tokens;
        if (tokenDetails != null && tokenDetails.getValues() != null && tokenDetails.getValues().size() > 0) {
            tokens = tokenDetails.getValues();
        } else {
            tokens = null;
        }
        setupTokenList(tokens);

        if (transactionDetails != null) {
            // Status matching ignores case; a status other than SUCCESS, PENDING, FAILED or
            // FAILURE leaves the layout defaults untouched.
            if (transactionDetails.getTxnStatus() != null && !transactionDetails.getTxnStatus().isEmpty() && transactionDetails.getTxnStatus().equalsIgnoreCase("SUCCESS")) {
                transactionStatusText.setText(String.format(context.getResources().getString(R.string.title_token_loading_status), context.getResources().getString(R.string.text_successfully)));
                if (transactionDetails.getTxnId() != null && !transactionDetails.getTxnId().isEmpty()) {
                    transactionIdText.setText(transactionDetails.getTxnId());
                }
                // The token amount wins over the transaction amount; if both are empty the amount
                // text is not set.
                if (tokenDetails != null && tokenDetails.getAmount() != null && !tokenDetails.getAmount().isEmpty()) {
                    amountText.setText(String.format(context.getResources().getString(R.string.text_status_e_rupee_amount), "" + tokenDetails.getAmount()));
                } else if (transactionDetails != null && transactionDetails.getTxnAmount() != null && !transactionDetails.getTxnAmount().isEmpty()) {
                    amountText.setText(String.format(context.getResources().getString(R.string.text_status_e_rupee_amount), "" + transactionDetails.getTxnAmount()));
                }
                amountText.setTextColor(ContextCompat.getColor(context, R.color.green));
                transactionRemarkText.setText(context.getResources().getString(R.string.text_erupee_loaded_successfully));
                statusIcon.setImageResource(R.drawable.ic_status_success_background_white);
                statusCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.green));
                AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.green);
                // Sound and vibration play only for a fresh load: an empty origin or either
                // history origin stays silent.
                if (!TextUtils.isEmpty(fromSource) && !fromSource.equalsIgnoreCase("FROM_TRANSACTION_HISTORY")
                        && !fromSource.equalsIgnoreCase("FROM_DASHBOARD_TRANSACTION_HISTORY")) {
                    coinSoundPlayer.start();
                    vibrator.vibrate(100);
                }

            } else if (transactionDetails.getTxnStatus() != null && !transactionDetails.getTxnStatus().isEmpty() && transactionDetails.getTxnStatus().equalsIgnoreCase("PENDING")) {
                transactionStatusText.setText(String.format(context.getResources().getString(R.string.title_token_loading_status_failure), context.getResources().getString(R.string.text_pending)));
                if (transactionDetails.getTxnId() != null && !transactionDetails.getTxnId().isEmpty()) {
                    transactionIdText.setText(transactionDetails.getTxnId());
                }
                if (tokenDetails != null && tokenDetails.getAmount() != null && !tokenDetails.getAmount().isEmpty()) {
                    amountText.setText(String.format(context.getResources().getString(R.string.text_status_e_rupee_amount), "" + tokenDetails.getAmount()));
                } else if (transactionDetails != null && transactionDetails.getTxnAmount() != null && !transactionDetails.getTxnAmount().isEmpty()) {
                    amountText.setText(String.format(context.getResources().getString(R.string.text_status_e_rupee_amount), "" + transactionDetails.getTxnAmount()));
                }
                amountText.setTextColor(ContextCompat.getColor(context, R.color.orange));
                // PENDING and failed both relabel the list header; only the failed branch also
                // disables the header text.
                tokenListToggleText.setText(context.getResources().getString(R.string.tokens_selected));
                transactionRemarkLayout.setVisibility(View.GONE);
                transactionRemarkDivider.setVisibility(View.GONE);
                transactionRemarkText.setVisibility(View.GONE);
                statusIcon.setImageResource(R.drawable.ic_clock_white);
                statusCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.orange));
                AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.orange);
                // Loading again is hidden while the outcome is unknown and reporting is offered
                // instead, though onClick still answers a PENDING report with its own message.
                loadAgainLayout.setVisibility(View.GONE);
                reportCard.setVisibility(View.VISIBLE);
            } else if (transactionDetails.getTxnStatus() != null && !transactionDetails.getTxnStatus().isEmpty()
                    && (transactionDetails.getTxnStatus().equalsIgnoreCase("FAILED")
                    || transactionDetails.getTxnStatus().equalsIgnoreCase("FAILURE"))) {
                reportCard.setVisibility(View.VISIBLE);
                transactionStatusText.setText(String.format(context.getResources().getString(R.string.title_token_loading_status_failure), context.getResources().getString(R.string.text_failed)));
                transactionIdText.setText(transactionDetails.getTxnId());
                if (tokenDetails != null && tokenDetails.getAmount() != null && !tokenDetails.getAmount().isEmpty()) {
                    // The failed state formats with text_transaction_amount instead of the e-rupee
                    // amount string used for SUCCESS and PENDING.
                    amountText.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), "" + tokenDetails.getAmount()));
                } else if (transactionDetails != null && transactionDetails.getTxnAmount() != null && !transactionDetails.getTxnAmount().isEmpty()) {
                    amountText.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), "" + transactionDetails.getTxnAmount()));
                }
                amountText.setTextColor(ContextCompat.getColor(context, R.color.light_grey));
                tokenListToggleText.setEnabled(false);
                tokenListToggleText.setText(context.getResources().getString(R.string.tokens_selected));
                if (transactionErrorCode != null && !transactionErrorCode.isEmpty()) {
                    // Codes match exactly except ERRFAILDEBIT, which ignores case; an unknown code
                    // hides the whole remark row just as a missing code does.
                    if (transactionErrorCode.equals("ERRINVPIN")) {
                        transactionRemarkText.setText(context.getResources().getString(R.string.message_invalid_pin));
                    } else if (transactionErrorCode.equals("ERRNOTOKEN")) {
                        transactionRemarkText.setText(context.getResources().getString(R.string.message_load_failed));
                    } else if (transactionErrorCode.equals("ZZ")) {
                        transactionRemarkText.setText(context.getResources().getString(R.string.message_internal_server_error));
                    } else if (transactionErrorCode.equalsIgnoreCase("ERRFAILDEBIT")) {
                        transactionRemarkText.setText(context.getResources().getString(R.string.message_err_fail_debit));
                    } else {
                        transactionRemarkText.setVisibility(View.GONE);
                        transactionRemarkLayout.setVisibility(View.GONE);
                        transactionRemarkDivider.setVisibility(View.GONE);
                    }
                } else {
                    transactionRemarkText.setVisibility(View.GONE);
                    transactionRemarkLayout.setVisibility(View.GONE);
                    transactionRemarkDivider.setVisibility(View.GONE);
                }
                statusIcon.setImageResource(R.drawable.ic_xcircle_white);
                statusCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.status_red));
                AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.status_red);
                loadAgainLayout.setVisibility(View.GONE);
            }
        }
        // Handles the return from the all-files access screen. RESULT_OK on Android 11 or later
        // with access granted shares the layout, RESULT_OK on older versions does nothing, and
        // RESULT_OK without access shows the gallery permission toast. Any other result shows that
        // toast only while stopCount is 0.
        this.settingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (Environment.isExternalStorageManager()) {
                                    shareLayoutAsImage();
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            // Only warn when the fragment has not been stopped yet
                            if (stopCount != 0) {
                                return;
                            }
                        }
                        Toast.makeText(context,
                                context.getResources().getString(R.string.message_permission_gallery_qr_code), Toast.LENGTH_LONG).show();
                    }
                });
        // Routes permissionLauncher results to onPermissionResult.
        setPermissionListener(this::onPermissionResult);

        // Only the plain history origin and an empty origin skip the sync;
        // FROM_DASHBOARD_TRANSACTION_HISTORY still syncs.
        if (!TextUtils.isEmpty(fromSource) && !fromSource.equalsIgnoreCase("FROM_TRANSACTION_HISTORY")) {
            AppUtils.getInstance().syncAccount(context, this::onBalanceUpdated);
        } else {
            SessionManager.getInstance().setNavigationSource("FROM_TRANSACTION_HISTORY");
        }
        // Shows whatever balance is stored now; onBalanceUpdated repeats this once the sync
        // reports back.
        updateCurrentBalance();

    }

    /**
     * Denied access opens an OK/Cancel popup whose OK opens this app's details settings page and
     * whose cancel does nothing; granted access shares the layout at once.
     */
    private void onPermissionResult(boolean isGranted) {
        if (!isGranted) {
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkCancelPopup(context, context.getResources().getString(R.string.button_ok), getString(R.string.button_cancel),
                    context.getResources().getString(R.string.message_permission_gallery_qr_code), true, new StartStopListener() {
                        @Override
                        public void onStart() {
                            AppUtils.getInstance().openAppSettings(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        }

                        @Override
                        public void onStop() {

                        }
                    });
        } else {
            shareLayoutAsImage();
        }
    }

    /**
     * Ignores the success flag and re-reads the stored balance either way, so after a failed sync
     * the display shows whatever AmountStore holds.
     */
    private void onBalanceUpdated(Boolean isSuccess) {
        updateCurrentBalance();
    }

    /**
     * A non-empty list gets a vertical layout manager and a TokenSerialAdapter; null or empty
     * hides the list, its title row and the divider above the balance.
     */
    private void setupTokenList(List<ValueCount> tokenList) {
        if (tokenList != null && tokenList.size() > 0) {
            tokenListAdapter = new TokenSerialAdapter(context, tokenList);
            tokenListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            tokenListView.setAdapter(tokenListAdapter);
        } else {
            tokenListView.setVisibility(View.GONE);
            tokenTitleLayout.setVisibility(View.GONE);
            balanceDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Packs all inputs under the keys onCreate reads back; the record, amount and bank details go
     * in as Serializable, and a null input comes back as null there.
     */
    public static LoadTokenStatusFragment newInstance(TransactionRecord transactionDetails, String errorCode, Amount tokenDetails, String fromSource, LabeledValue bankDetails) {
        LoadTokenStatusFragment loadTokenStatusFragment = new LoadTokenStatusFragment();
        Bundle args = new Bundle();
        args.putString("IS_FROM", fromSource);
        args.putSerializable("KEY_FRAGMENT_TOKEN_TRANSACTION_DETAILS", transactionDetails);
        args.putSerializable("KEY_FRAGMENT_TOKEN_DETAILS", tokenDetails);
        args.putString("TRANSACTION_ERROR_CODE", errorCode);
        args.putSerializable("KEY_BANK_DETAILS", bankDetails);
        loadTokenStatusFragment.setArguments(args);
        return loadTokenStatusFragment;
    }

    /**
     * On Android 11 and later opens the all-files access screen for this package through
     * settingsLauncher, falling back to the generic screen if the first attempt throws; older
     * versions request read and write storage through permissionLauncher.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Builds a package: URI with this app's package name so the settings screen opens
                // on this app.
                intent.setData(Uri.parse(String.format("package:%s", context.getPackageName())));
                settingsLauncher.launch(intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                settingsLauncher.launch(intent);
            }
        } else {
            permissionLauncher.launch(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * Saves a screenshot of the share layout through AppUtils; an IOException is only logged, so
     * the user gets no message from here.
     */
    private void shareLayoutAsImage() {
        try {
            AppUtils.getInstance().saveViewScreenshot((AppCompatActivity) context, shareLayout);
        } catch (IOException exception) {
            ErrorLogger.getInstance().logException(exception);
        }

    }

    /**
     * Shows the balance from AmountStore when it parses to a value above zero, so "250.00" is
     * written through text_transaction_amount. A null, zero or negative balance hides the balance
     * views instead.
     */
    private void updateCurrentBalance() {
        if (AmountStore.getInstance() == null || AmountStore.getInstance().getBalance() != null) {
            AmountStore amountStore = AmountStore.getInstance();
            Objects.requireNonNull(amountStore);
            if (!(Double.parseDouble(amountStore.getBalance()) <= 0)) {
                if (AmountStore.getInstance() != null && AmountStore.getInstance().getBalance() != null && Double.parseDouble(AmountStore.getInstance().getBalance()) > 0) {
                    currentBalanceText.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), "" +
                            AmountStore.getInstance().getBalance()));
                }
                return;
            }
        }
        hideBalanceViews();
    }

    @Override
    public void onClick(View v) {
        // Replaces this screen with LoadTokenFragment2 in the main container under the load token
        // parent tag.
        if (v.getId() == R.id.ll_load_again) {
            AppUtils.getInstance().replaceFragment(context, LoadTokenFragment2.newInstance(), "LOAD_TOKEN_PARENT_FRAGMENT", R.id.fl_main_activity, true, true);
        } else if (v.getId() == R.id.tv_report || v.getId() == R.id.cv_report) {
            // Reporting needs both an id and a time; missing either shows the generic error popup
            // and stops.
            if (transactionDetails.getTxnId() == null || transactionDetails.getTxnId().isEmpty() || transactionDetails.getTxnTime() == null || transactionDetails.getTxnTime().isEmpty()) {
                new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert),
                        context.getResources().getString(R.string.message_generic_error));
                return;
            }
            // Checked after the id and time guard, so a pending record without an id gets the
            // generic error, not the pending message.
            if (transactionDetails != null && transactionDetails.getTxnStatus() != null && transactionDetails.getTxnStatus().equalsIgnoreCase("PENDING")) {
                new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert),
                        context.getResources().getString(R.string.dispute_message_error_pending));
                return;
            }
            // Opens the report screen with this record and the LOAD type.
            AppUtils.getInstance().replaceFragment(context, ReportTransactionFragment.newInstance(transactionDetails, "LOAD"),
                    "REPORT_TRANSACTION", R.id.fl_main_activity, true, true);
        } else if (v.getId() == R.id.tv_share || v.getId() == R.id.cv_share) {
            // Shares straight away, without requesting storage access first.
            shareLayoutAsImage();
        } else if (v.getId() == R.id.tv_load_status_token_list || v.getId() == R.id.iv_token_loaded_dropdown) {
            // The arrow points up while collapsed and down while expanded.
            if (!isTokenListCollapsed) {
                tokenListView.setVisibility(View.GONE);
                tokenListDropdown.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_up_arrow));
                isTokenListCollapsed = true;
            } else {
                tokenListView.setVisibility(View.VISIBLE);
                tokenListDropdown.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_down_arrow));
                isTokenListCollapsed = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on each resume; the cast requires the host to be MainActivity.
        AppUtils.getInstance().hideTitleBar(context);
        ((MainActivity) context).resetBottomMenuChecks(context);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Read by the settings result callback; any stop before the result arrives suppresses its
        // toast for a non-OK result.
        stopCount++;
        if (coinSoundPlayer != null) {
            // Halts the coin sound if it is still playing when the screen leaves view.
            coinSoundPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (coinSoundPlayer != null) {
            // Nulled after release so onStop and a later bindViews skip the released player.
            coinSoundPlayer.release();
            coinSoundPlayer = null;
        }
    }

    /**
     * Replaces any earlier listener; permissionLauncher calls whichever one is set when its result
     * arrives.
     */
    public void setPermissionListener(BooleanCallback permissionListener) {
        this.permissionListener = permissionListener;
    }

}
