package org.elnenor.token.receiveToken;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import contracts.ManageStorageContract;
import contracts.MultiplePermissionsContract;

import app.wallet.BooleanCallback;
import app.wallet.StartStopListener;

import app.ui.token.ConfirmRequestSendTokenFragment;
import app.model.transfer.TransactionRecord;
import app.model.transfer.TxnDetail;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.Map;

import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.PermissionChecker;

/**
 * Shows one pending token request: one this user sent (TransactionRecord) or one received
 * (TxnDetail). Received requests get send and decline. The screen also offers request-again and a
 * screenshot share.
 */
public class ReceiveTokenStatusFragment extends Fragment implements View.OnClickListener {

    /**
     * One refusal in the result map reports false. An empty map reports true. Results go to
     * whatever callback holds when they arrive, and that callback is only set in initViews.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new MultiplePermissionsContract(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> isGranted) {
                    if (isGranted.containsValue(false)) {
                        callback.onResult(false);
                    } else {
                        callback.onResult(true);
                    }
                }
            });
    /**
     * Registered in initViews, so this is null until the view exists.
     */
    public ActivityResultLauncher<Intent> manageStorageLauncher;
    private Context context;
    private AppCompatTextView shareText;
    private LinearLayoutCompat actionsLayout;
    private AppCompatTextView walletIdText;
    private AppCompatTextView vpaText;
    private AppCompatTextView userNameText;
    private AppCompatTextView amountText;
    private AppCompatTextView timeDateText;
    private AppCompatTextView requestNumberText;
    private AppCompatTextView statusText;
    private TransactionRecord tokenTransaction;
    private TxnDetail walletTransaction;
    private AppCompatButton requestAgainButton,sendNowButton,declineButton;
    private AppCompatImageView statusIcon,placeholderIcon;
    private BooleanCallback callback;
    /**
     * Counts onStop calls. A non-OK all-files result shows its toast only while this is still 0.
     */
    private int stopCount = 0;
    private AppCompatTextView statusTitleText;

    public ReceiveTokenStatusFragment() {
        // Required empty public constructor
    }

    /**
     * Sets status bar and bottom menu, binds views, fills the texts from whichever request was
     * passed, registers the all-files launcher and sets the permission callback.
     */
    private void initViews(View view) {
        AppUtils.getInstance().setLightStatusBar((AppCompatActivity) context, 0);
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.white);
        AppUtils.getInstance().showBottomMenu(context);
        ((MainActivity) context).resetBottomMenuChecks(context);
        AppUtils.getInstance().hideTitleBar(context);

        requestAgainButton = view.findViewById(R.id.btn_request_again);
        shareText = view.findViewById(R.id.tv_receive_token_share);
        walletIdText = view.findViewById(R.id.tv_receive_token_wallet_id);
        vpaText = view.findViewById(R.id.tv_receive_token_vpa);
        userNameText = view.findViewById(R.id.tv_receive_token_user_name);
        amountText = view.findViewById(R.id.tv_receive_token_amount);
        timeDateText = view.findViewById(R.id.tv_receive_token_time_date);
        requestNumberText = view.findViewById(R.id.tv_receive_token_wallet_request_number);
        statusText = view.findViewById(R.id.tv_receive_token_status);
        statusIcon = view.findViewById(R.id.iv_request_status_icon);
        statusTitleText = view.findViewById(R.id.tv_request_status_title);
        actionsLayout = view.findViewById(R.id.ll_collect_send_decline);
        sendNowButton = view.findViewById(R.id.btn_send_now);
        sendNowButton.setOnClickListener(this);
        declineButton = view.findViewById(R.id.btn_decline);
        declineButton.setOnClickListener(this);
        requestAgainButton.setOnClickListener(this);
        shareText.setOnClickListener(this);

        // Sent request: the status is always shown as pending, and the request-again button keeps
        // its layout visibility.
        if (tokenTransaction != null) {
            statusTitleText.setText(context.getResources().getString(R.string.text_request_sent));
            if (tokenTransaction.getFromWalletAddress() != null && !TextUtils.isEmpty(tokenTransaction.getFromWalletAddress())) {
                walletIdText.setVisibility(View.VISIBLE);
                walletIdText.setText(String.format(context.getResources().getString(R.string.text_wallet_id), tokenTransaction.getFromWalletAddress()));
            } else {
                walletIdText.setVisibility(View.GONE);
            }
            vpaText.setText(String.format(context.getResources().getString(R.string.text_vpa), tokenTransaction.getPayerVpa()));
            // The name view is only ever made visible, never hidden. With an empty name it keeps
            // the layout's visibility.
            if (tokenTransaction.getFromName() != null && !tokenTransaction.getFromName().isEmpty()) {
                userNameText.setVisibility(View.VISIBLE);
                userNameText.setText(tokenTransaction.getFromName());
            }
            amountText.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), tokenTransaction.getTxnAmount()));
            timeDateText.setText(tokenTransaction.getTxnTime());
            requestNumberText.setText(String.format(context.getResources().getString(R.string.text_transaction_id_value), tokenTransaction.getTxnId()));
            statusText.setText(context.getResources().getString(R.string.text_pending));
        }
        // This runs after the sent-request block, so when both are passed the received request's
        // values overwrite every text.
        if (walletTransaction != null) {
            requestAgainButton.setVisibility(View.GONE);
            actionsLayout.setVisibility(View.VISIBLE);
            statusTitleText.setText(context.getResources().getString(R.string.text_request_received));
            statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_received_status));
            if (walletTransaction.getWalletAddress() != null && !TextUtils.isEmpty(walletTransaction.getWalletAddress())) {
                walletIdText.setVisibility(View.VISIBLE);
                walletIdText.setText(String.format(context.getResources().getString(R.string.text_wallet_id), walletTransaction.getWalletAddress()));
            } else {
                walletIdText.setVisibility(View.GONE);
            }
            vpaText.setText(String.format(context.getResources().getString(R.string.text_vpa), walletTransaction.getVpa()));
            if (walletTransaction.getName() != null && !walletTransaction.getName().isEmpty()) {
                userNameText.setVisibility(View.VISIBLE);
                userNameText.setText(walletTransaction.getName());
            }
            amountText.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), walletTransaction.getAmount()));
            timeDateText.setText(walletTransaction.getTxnTime());
            requestNumberText.setText(String.format(context.getResources().getString(R.string.text_transaction_id_value), walletTransaction.getTxnId()));
            statusText.setText(context.getResources().getString(R.string.text_pending));
        }
        manageStorageLauncher = registerForActivityResult(new ManageStorageContract(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Below Android R an OK result returns with no message. On R and above with access
                // granted, the screen is captured. OK without access falls through to the toast.
                if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        return;
                    if (Environment.isExternalStorageManager()) {
                        saveQrCode();
                        return;
                    }
                } else if (stopCount != 0)
                    return;
                // Reached when the result was OK but access is still missing, or when the result
                // was not OK and the fragment has never been stopped.
                Toast.makeText(context, context.getResources().getString(R.string.message_permission_gallery_qr_code), Toast.LENGTH_LONG).show();
            }
        });
        // The only permission callback this fragment has. Refusal offers the app settings page,
        // and grant captures the screen.
        setCallback(isGranted -> {
            if (!isGranted) {
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkCancelPopup(context, context.getResources().getString(R.string.button_ok),
                        context.getResources().getString(R.string.button_cancel),
                        context.getResources().getString(R.string.message_permission_gallery_qr_code), true,
                        new StartStopListener() {
                            @Override
                            public void onStart() {
                                AppUtils.getInstance().openAppSettings(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            }

                            @Override
                            public void onStop() {
                            }
                        });
            } else {
                saveQrCode();
            }
        });
    }

    /**
     * Either argument may be null, and onCreate leaves the matching field null.
     */
    public static ReceiveTokenStatusFragment newInstance(TransactionRecord tokenTransaction, TxnDetail walletTransaction) {
        ReceiveTokenStatusFragment fragment = new ReceiveTokenStatusFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_FRAGMENT_TOKEN_TRANSACTION_DETAILS", tokenTransaction);
        args.putSerializable("KEY_FRAGMENT_WALLET_TRANSACTION_DETAILS", walletTransaction);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On R and above this opens the all-files-access page, with a general fallback if the
     * package-specific page cannot be launched. Below R it asks for read and write storage at
     * runtime.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent1 = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                intent1.addCategory(Intent.CATEGORY_DEFAULT);
                intent1.setData(Uri.parse(String.format("package:%s", context.getPackageName())));
                manageStorageLauncher.launch(intent1);
            } catch (Exception e) {
                Intent intent2 = new Intent();
                intent2.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                manageStorageLauncher.launch(intent2);
            }
        } else {
            permissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * Captures the current screen through saveScreenshot, not a separate QR image. An IOException
     * is only logged.
     */
    private void saveQrCode() {
        try {
            AppUtils.getInstance().saveScreenshot((AppCompatActivity) context);
        } catch (IOException e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_request_again) {
            AppUtils.getInstance().popFragmentsAndCommit(context, 2);
        } else if (view.getId() == R.id.btn_send_now) {
            // Balance and amount must both be non-empty numeric strings, or insufficient balance
            // is shown. With a balance of "500", an amount of "500" proceeds. An amount of
            // "500.01", or a balance of "0", shows the popup.
            if (AmountStore.getInstance().getBalance() != null && !TextUtils.isEmpty(AmountStore.getInstance().getBalance()) && !TextUtils.isEmpty(walletTransaction.getAmount())) {
                double availableBalance = Double.parseDouble(AmountStore.getInstance().getBalance());
                // the requested amount must be covered by a positive balance
                if (availableBalance > 0 && Double.parseDouble(walletTransaction.getAmount()) <= availableBalance) {
                    AppUtils.getInstance().replaceFragment(context, ConfirmRequestSendTokenFragment.newInstance(true, walletTransaction), "CONFIRM_RECEIVE_TOKEN_REQUEST_FRAGMENT", R.id.fl_main_activity, true, true);
                } else {
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(context, context.getString(R.string.message_insufficient_balance), context.getString(R.string.message_load_token));
                }
            } else {
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkPopup(context, context.getString(R.string.message_insufficient_balance), context.getString(R.string.message_load_token));
            }
        } else if (view.getId() == R.id.btn_decline) {
            // Decline opens the same confirmation screen with false and does no balance check.
            AppUtils.getInstance().replaceFragment(context, ConfirmRequestSendTokenFragment.newInstance(false, walletTransaction), "CONFIRM_RECEIVE_TOKEN_REQUEST_FRAGMENT", R.id.fl_main_activity, true, true);
        } else if (view.getId() == R.id.tv_receive_token_share) {
            // With storage permission held, the screen is captured at once. Otherwise the
            // request's outcome decides.
            if (PermissionChecker.getInstance().hasStoragePermission(context)) {
                saveQrCode();
            } else {
                requestStoragePermission();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each field is set only when its key holds a non-null value.
        if (getArguments() != null) {
            if (getArguments().getSerializable("KEY_FRAGMENT_TOKEN_TRANSACTION_DETAILS") != null) {
                tokenTransaction = (TransactionRecord) getArguments().getSerializable("KEY_FRAGMENT_TOKEN_TRANSACTION_DETAILS");
            }
            if (getArguments().getSerializable("KEY_FRAGMENT_WALLET_TRANSACTION_DETAILS") != null) {
                walletTransaction = (TxnDetail) getArguments().getSerializable("KEY_FRAGMENT_WALLET_TRANSACTION_DETAILS");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receive_token_request_send_token_status, container, false);
    }

    @Override
    public void onResume() {
        // Only the title bar is re-hidden here. Status bar and bottom menu are set once, in
        // initViews.
        super.onResume();
        AppUtils.getInstance().hideTitleBar(context);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopCount++;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void setCallback(BooleanCallback callback) {
        this.callback = callback;
    }
}
