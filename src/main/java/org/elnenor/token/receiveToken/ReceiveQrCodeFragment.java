/*
 * Shows the user's receive QR code with their name, mobile number and wallet address, and lets
 * them go on to enter a wallet address or phone number, scan a QR code, or share their QR as an
 * image. onAttach stores the context, and onCreate makes the fragment itself the permission
 * callback. onViewCreated then runs initViews, which binds the views, loads the QR bitmap from the
 * session cache or generates it, registers the storage-settings launcher and swaps the callback
 * for a lambda. Permission results from permissionLauncher go to whichever BooleanCallback is
 * current, and the storageRequest flag decides whether a grant shares the QR or opens the scanner.
 * On Android R and later, sharing needs all-files access granted on a settings screen. Below R,
 * runtime storage permissions are requested instead.
 */
package org.elnenor.token.receiveToken;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import androidx.activity.result.contract.ActivityResultContracts;

import app.wallet.BooleanCallback;
import app.wallet.StartStopListener;

import session.SessionManager;
import qrcode.QrCodeGenerator;
import app.qrscan.QrScanFragment;

import java.util.Map;

import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.PermissionChecker;
import org.elnenor.token.utils.PreferenceHelper;

/**
 * Implements BooleanCallback so the fragment can act as its own permission callback. The host must
 * be a MainActivity, because onResume casts the context to it.
 */
public class ReceiveQrCodeFragment extends Fragment implements View.OnClickListener, BooleanCallback {

    /**
     * Registered during field initialisation, so the launcher exists before the fragment reaches
     * onCreate. Any denied entry reports false: {READ=true, WRITE=false} gives false, while
     * {CAMERA=true} gives true. An empty map has no false value, so it also reports true.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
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
     * Stays null until initViews runs, so requestStoragePermission only works after the view has
     * been created.
     */
    public ActivityResultLauncher<Intent> manageStorageLauncher;
    private Context context;
    private LinearLayoutCompat walletAddressLayout, contactNumberLayout, qrCodeLayout;
    private AppCompatTextView userNameText, mobileNoText, walletAddressText;
    private AppCompatImageView backButton, qrCodeImage, notificationIcon;
    private AppCompatButton shareButton;
    /**
     * Receives the outcome of permissionLauncher. It is this fragment from onCreate onward and the
     * initViews lambda once the view exists.
     */
    private BooleanCallback callback;
    /**
     * Holds the same bitmap that is cached in SessionManager. Both the share path and the
     * storage-result handler read it.
     */
    private Bitmap qrBitmap;
    /**
     * Counts how often this fragment has passed through onStop. manageStorageLauncher only shows
     * its toast on a failed result while this is still zero.
     */
    private int stopCount = 0;
    /**
     * True only while a below-R storage request is pending. A camera request sets it back to false
     * so that a grant opens the scanner.
     */
    private boolean storageRequest = false;
    /**
     * Starts empty and is filled from preferences in initViews before it is used to build the QR
     * URI.
     */
    private String userName = "";
    private String userVpa = "";
    private String phoneNumber = "";

    public ReceiveQrCodeFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument bundle, and nothing in this fragment reads arguments.
     */
    public static ReceiveQrCodeFragment newInstance() {
        ReceiveQrCodeFragment fragment = new ReceiveQrCodeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after onAttach, because every preference lookup and resource lookup here uses the
     * stored context.
     */
    private void initViews(View view) {
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.drawable.background_gradient);
        // Each preference read falls back to an empty string when the key is missing, so the QR
        // and labels may be built from empty values.
        userName = PreferenceHelper.getInstance(context).getString("USER_NAME", "");
        phoneNumber = PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", "");
        userVpa = PreferenceHelper.getInstance(context).getString("USER_VPA", "");
        walletAddressLayout = view.findViewById(R.id.ll_er_wallet_address);
        contactNumberLayout = view.findViewById(R.id.ll_contact_number);
        qrCodeLayout = view.findViewById(R.id.ll_qr_code);
        contactNumberLayout.setOnClickListener(this);
        walletAddressLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        backButton = view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        userNameText = view.findViewById(R.id.tv_receive_token_user_name);
        mobileNoText = view.findViewById(R.id.tv_receive_token_mobile_no);
        walletAddressText = view.findViewById(R.id.tv_receive_token_wallet_address);
        qrCodeImage = view.findViewById(R.id.iv_user_qr_code);
        shareButton = view.findViewById(R.id.btn_receive_qr_share);
        shareButton.setOnClickListener(this);
        notificationIcon = view.findViewById(R.id.iv_notification);
        notificationIcon.setOnClickListener(this);
        // reuse the cached QR bitmap, or generate and cache a new one
        if (SessionManager.getInstance().getQrBitmap() != null) {
            qrCodeImage.setImageBitmap(SessionManager.getInstance().getQrBitmap());
            qrBitmap = SessionManager.getInstance().getQrBitmap();
        } else {
            QrCodeGenerator qrCodeGenerator = new QrCodeGenerator();
            // The QR content is built from the user name and VPA with an empty third argument, and
            // a logo drawable is laid over it. The result is cached in SessionManager, and this
            // fragment never clears that cache, so later instances reuse this bitmap.
            qrBitmap = qrCodeGenerator.generateQrCode(context, AppUtils.getInstance().buildQrUri(context, userName, userVpa, ""), R.drawable.icon_qr_logo_bg_blue);
            SessionManager.getInstance().setQrBitmap(qrBitmap);
            qrCodeImage.setImageBitmap(qrBitmap);
        }
        userNameText.setText(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
        // Preferences are read again here instead of the fields, and each value fills a formatted
        // string resource.
        mobileNoText.setText(String.format(context.getResources().getString(R.string.text_mobile_no), PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", "")));
        walletAddressText.setText(String.format(context.getResources().getString(R.string.text_wallet_address_dashboard), PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "")));
        // Receives the return from the all-files-access settings screen that
        // requestStoragePermission opens.
        manageStorageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Below Android R an OK result returns with no message. On R and above with access
                // granted, whatever the result code, the QR is shared, or an alert shows if there
                // is no bitmap. OK without access falls through to the toast.
                if (result.getResultCode() == AppCompatActivity.RESULT_OK
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager())) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        return;
                    if (Environment.isExternalStorageManager()) {
                        if (qrBitmap != null) {
                            if (PermissionChecker.getInstance().hasStoragePermission(context)) {
                                saveQrImage(qrBitmap);
                            }
                        } else {
                            PopupDialogs popupDialogs = new PopupDialogs();
                            popupDialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert), getString(R.string.text_generate_qr_code));
                        }
                        return;
                    }
                } else if (stopCount != 0)
                    return;
                Toast.makeText(context, context.getResources().getString(R.string.message_permission_gallery_qr_code), Toast.LENGTH_LONG).show();
            }
        });
        // From here on, permission results come to this lambda instead of the fragment set in
        // onCreate. Refusal offers the app settings page. Grant shares the QR after a storage
        // request, otherwise opens the scan screen.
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
            } else if (storageRequest) {
                // Only the below-R path in requestStoragePermission sets storageRequest, so on R
                // and later sharing is resumed by manageStorageLauncher instead.
                saveQrImage(qrBitmap);
            } else {
                AppUtils.getInstance().replaceFragment(context, QrScanFragment.newInstance("RECEIVE"), "SCAN_QR_CODE_FRAGMENT", R.id.fl_main_activity, true, true);
            }
        });
    }

    /**
     * Clears storageRequest before launching, so that a granted camera permission routes to the
     * scanner rather than to sharing. The dialog is dismissed immediately, without waiting for the
     * result.
     */
    private void requestCameraPermission(@NonNull AlertDialog dialog, @NonNull View view) {
        storageRequest = false;
        permissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
        dialog.dismiss();
    }

    /**
     * On R and later, storage access is granted on the system all-files settings screen rather
     * than by a runtime prompt, so the launch goes through manageStorageLauncher.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent1 = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                intent1.addCategory(Intent.CATEGORY_DEFAULT);
                // The package URI opens the settings entry for this app.
                intent1.setData(Uri.parse(String.format("package:%s", context.getPackageName())));
                manageStorageLauncher.launch(intent1);
            } catch (Exception e) {
                // If the app-specific intent throws, this falls back to the same action with no
                // data URI, which opens the general all-files access screen.
                Intent intent2 = new Intent();
                intent2.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                manageStorageLauncher.launch(intent2);
            }
        } else {
            // The flag is set before launching so that the callback lambda sees it when the result
            // arrives.
            storageRequest = true;
            permissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * Lays the QR bitmap into the item_share_qr layout, rendered with sizes 1200 and 1000, and
     * shares the result. Any exception while building or sharing is logged and swallowed, so a
     * null bitmap leads to a log entry rather than a crash.
     */
    private void saveQrImage(Bitmap qrBitmap) {
        try {
            AppUtils.getInstance().shareQrCode(context, AppUtils.getInstance().buildUserQrBitmap(context, R.layout.item_share_qr, 1200, 1000, qrBitmap));
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    /**
     * Builds a dialog whose only wired action is a Scan QR button, which asks for camera
     * permission.
     */
    private void showPayRequestOptions() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_pay_request_option, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own background define the
        // dialog's visible shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        AppCompatButton button = dialogView.findViewById(R.id.btn_dialog_pay);
        AppCompatImageView eImageView = dialogView.findViewById(R.id.iv_erupee_logo);
        eImageView.setVisibility(View.VISIBLE);
        button.setText(context.getResources().getString(R.string.text_scan_qr));
        button.setOnClickListener(view -> requestCameraPermission(dialog, view));
    }

    @Override
    public void onResult(boolean z) {
        if (!z) {
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkCancelPopup(context, getString(R.string.button_ok),
                    getString(R.string.button_cancel),
                    getString(R.string.message_permission_camera_gallery_qr_code), true,
                    new StartStopListener() {
                        @Override
                        public void onStart() {
                            AppUtils.getInstance().openAppSettings(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        }

                        @Override
                        public void onStop() {
                            // The second popup action shows an OK popup with an empty title and
                            // the turn-on-permission message.
                            PopupDialogs popupDialog = new PopupDialogs();
                            popupDialog.showOkPopup(context, "", getString(R.string.text_turn_on_permission_from_setting));
                        }
                    });
        } else {
            AppUtils.getInstance().replaceFragment(context, QrScanFragment.newInstance("RECEIVE"), "SCAN_QR_CODE_FRAGMENT", R.id.fl_main_activity, true, true);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_er_wallet_address) {
            AppUtils.getInstance().replaceFragment(context, ReceiveTokenEnterFragment.newInstance("Wallet"), "RECEIVE_TOKEN_ENTER_WALLET_ADDRESS_FRAGMENT", R.id.fl_main_activity, true, true);
        } else if (view.getId() == R.id.ll_contact_number) {
            AppUtils.getInstance().replaceFragment(context, ReceiveTokenEnterFragment.newInstance("Phone"), "RECEIVE_TOKEN_ENTER_WALLET_ADDRESS_FRAGMENT", R.id.fl_main_activity, true, true);
        } else if (view.getId() == R.id.ll_qr_code) {
            showPayRequestOptions();
        } else if (view.getId() == R.id.btn_receive_qr_share) {
            // Shares straight away when storage permission is already held. Otherwise it requests
            // it, and the launcher result resumes the share.
            if (PermissionChecker.getInstance().hasStoragePermission(context)) {
                saveQrImage(qrBitmap);
            } else {
                requestStoragePermission();
            }
        } else if (view.getId() == R.id.iv_back) {
            // Passes 2 so that two fragments are popped together when going back.
            AppUtils.getInstance().popFragmentsAndCommit(context, 2);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receive_token_qr_code, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.getInstance().hideTitleBar(context);
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);
        AppUtils.getInstance().showBottomMenu(context);
        ((MainActivity) context).resetBottomMenuChecks(context);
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

    /**
     * Replaces the target of permissionLauncher results. Only the latest callback set receives
     * them.
     */
    public void setCallback(BooleanCallback callback) {
        this.callback = callback;
    }
}
