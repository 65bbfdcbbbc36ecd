/*
 * Builds a payment QR code for an amount the user enters and lets them save it as an image for
 * sharing. The generate button checks the amount, rounds it when it has a fraction, and encodes a
 * URI built from the stored user name, VPA and amount into qrBitmap. The share button and both
 * storage-permission result handlers pass qrBitmap to showQrCode, which renders the share layout
 * and saves a screenshot of it. Two launchers are used. The multi-permission launcher reports its
 * result through permissionCallback, which is set to onStoragePermissionResult in onViewCreated.
 * The manage-storage launcher handles the all-files-access settings screen. amount and qrBitmap
 * keep the last successful generation so that a later share can reuse them.
 */
package org.elnenor.token.receiveToken;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import qrcode.QrCodeGenerator;
import app.wallet.BooleanCallback;
import app.wallet.StartStopListener;

import java.util.Map;

import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AmountInputFilter;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.KeyboardHelper;
import org.elnenor.token.utils.PermissionChecker;
import org.elnenor.token.utils.PreferenceHelper;

public class GenerateQrFragment extends Fragment implements View.OnClickListener {

    /**
     * Registered in a field initializer, so registration happens at construction, before the
     * fragment starts. The result is routed through permissionCallback, which must already be set
     * when a result arrives; onViewCreated sets it.
     */
    public ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> isGranted) {
                    // A single denial makes the whole request fail, for example {READ: true,
                    // WRITE: false} reports false.
                    if (isGranted.containsValue(false)) {
                        permissionCallback.onResult(false);
                    } else {
                        permissionCallback.onResult(true);
                    }
                }
            });
    /**
     * Registered in onViewCreated; its results go to onManageStorageResult.
     */
    public ActivityResultLauncher<Intent> manageStorageLauncher;
    private Context context;
    /**
     * Holds the amount from the last successful generate; showQrCode prints it on the shared
     * image, so a share shows the last generated amount, not whatever is currently typed.
     */
    private double amount;
    private AppCompatEditText amountInput;
    private AppCompatImageView qrImageView, shareQrImageView;
    /**
     * Stays null until a generate call returns a bitmap; every share path checks it and asks the
     * user to generate first when it is null.
     */
    private Bitmap qrBitmap;
    private CardView qrCardView;
    /**
     * Counts onStop calls for this instance and is never reset; once it is non-zero,
     * onManageStorageResult skips its denial toast.
     */
    private int stopCount = 0;
    private String userName, userVpa;
    private BooleanCallback permissionCallback;

    public static GenerateQrFragment newInstance() {
        GenerateQrFragment fragment = new GenerateQrFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.text_receive_erupee_via_qr));
        AppUtils.getInstance().setTitleBarStyle(context, 0, ContextCompat.getColor(context, R.color.black));
        ((MainActivity) context).resetBottomMenuChecks(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generate_qr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AppCompatTextView) view.findViewById(R.id.tv_user_vpa)).setText(String.format(context.getResources().getString(R.string.text_vpa), PreferenceHelper.getInstance(context).getString("USER_VPA", "")));

        ((AppCompatButton) view.findViewById(R.id.btn_generate_qr)).setOnClickListener(this);
        ((AppCompatButton) view.findViewById(R.id.btn_share_generated_qr)).setOnClickListener(this);

        amountInput = view.findViewById(R.id.et_amount);
        // Limits input to 12 characters and applies AmountInputFilter to what may be typed.
        amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12), new AmountInputFilter()});
        qrImageView = view.findViewById(R.id.iv_generated_qr);
        shareQrImageView = view.findViewById(R.id.iv_generated_qr_share);
        qrCardView = view.findViewById(R.id.cv_qr);

        userName = PreferenceHelper.getInstance(context).getString("USER_NAME", "");
        userVpa = PreferenceHelper.getInstance(context).getString("USER_VPA", "");

        manageStorageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onManageStorageResult);
        // Connects storagePermissionLauncher results to onStoragePermissionResult.
        setPermissionCallback(isGranted -> onStoragePermissionResult(isGranted));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_generate_qr) {

            // The emptiness check comes first and && short-circuits, so empty text is never
            // parsed; zero or negative values go to the invalid-amount popup.
            if (!TextUtils.isEmpty(amountInput.getText().toString()) && Double.parseDouble(amountInput.getText().toString()) > 0) {
                // Input containing a decimal point is passed through roundToNearestHalf, and whole
                // numbers are used as parsed; for example, "150" becomes 150.0.
                amount = amountInput.getText().toString().contains(".") ?
                        AppUtils.getInstance().roundToNearestHalf(Double.parseDouble(amountInput.getText().toString())) :
                        Double.parseDouble(amountInput.getText().toString());

                // The amount is formatted to two decimals before it goes into the URI, together
                // with the stored user name and VPA.
                qrBitmap = new QrCodeGenerator().generateQrCode(context, AppUtils.getInstance().buildQrUri(context, userName, userVpa, AppUtils.getInstance().formatTwoDecimals(amount)), R.drawable.icon_qr_logo_bg_blue);
                // If the generator returns null, the card stays as it was and qrBitmap is left
                // null, so sharing still asks for a QR first.
                if (qrBitmap != null) {
                    qrCardView.setVisibility(View.VISIBLE);
                    KeyboardHelper.getInstance().hideKeyboard(context);
                    qrImageView.setImageBitmap(qrBitmap);
                }
            } else {

                new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert), context.getResources().getString(R.string.message_invalid_amount));

            }
        } else if (view.getId() == R.id.btn_share_generated_qr) {
            if (qrBitmap != null) {

                showQrCode(qrBitmap);
            } else {
                new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert), getString(R.string.text_generate_qr_code));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Launching a separate screen, such as system settings, can stop this fragment; the
        // counter records that this has happened at least once.
        stopCount++;
    }

    public void setPermissionCallback(BooleanCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    /**
     * On RESULT_OK from Android 11 upward, sharing goes ahead only when all-files access is now
     * granted, a QR exists and hasStoragePermission also passes. Without access, a toast explains
     * why. RESULT_OK below Android 11 does nothing. Any other result code shows the same toast,
     * unless the fragment has been stopped before.
     */
    private void onManageStorageResult(ActivityResult result) {

        if (result.getResultCode() == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    if (qrBitmap != null) {

                        if (PermissionChecker.getInstance().hasStoragePermission(context)) {
                            showQrCode(qrBitmap);
                        }

                    } else {
                        new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert), getString(R.string.text_generate_qr_code));

                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.message_permission_gallery_qr_code), Toast.LENGTH_LONG).show();
                }
            } else {
                return;
            }
        } else {
            // Suppresses the toast for the rest of this instance's life once onStop has run,
            // because stopCount only increases.
            if (stopCount != 0) {
                return;
            }
            Toast.makeText(context, context.getResources().getString(R.string.message_permission_gallery_qr_code), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On denial, shows an OK/Cancel popup whose OK action opens this app's details page in system
     * settings. When granted, it shares exactly as onManageStorageResult does: there must be a QR,
     * and hasStoragePermission must pass.
     */
    private void onStoragePermissionResult(boolean isGranted) {
        if (!isGranted) {
            new PopupDialogs().showOkCancelPopup(context, getString(R.string.button_ok), getString(R.string.button_cancel), getString(R.string.message_permission_share_qr_code), true, new StartStopListener() {
                @Override
                public void onStart() {
                    AppUtils.getInstance().openAppSettings(context, "android.settings.APPLICATION_DETAILS_SETTINGS");
                }

                @Override
                public void onStop() {

                }
            });
        } else {
            if (qrBitmap != null) {

                // Checks again through PermissionChecker even though the launcher reported a
                // grant; if that check fails, nothing is shown.
                if (PermissionChecker.getInstance().hasStoragePermission(context)) {
                    showQrCode(qrBitmap);
                }

            } else {
                new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert), getString(R.string.text_generate_qr_code));

            }
        }
    }

    /**
     * From Android 11 upward, this opens the all-files-access settings screen for this package
     * through manageStorageLauncher. If building or launching that intent throws, it falls back to
     * the same action without package data. Older versions request read and write storage through
     * the multi-permission launcher instead.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Produces a URI of the form "package:" followed by this app's package name, so
                // settings opens on this app's own entry.
                intent.setData(Uri.parse(String.format("package:%s", context.getPackageName())));
                manageStorageLauncher.launch(intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                manageStorageLauncher.launch(intent);
            }
        } else {

            storagePermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});


        }
    }

    /**
     * Renders the QR into the share layout at 1200 by 1000 with the formatted amount, then saves a
     * screenshot of that view. Failures are logged, and the user is shown a message.
     */
    private void showQrCode(Bitmap qrBitmap) {

        try {

            // Uses the amount field, so the label matches the last generated QR. The cast to
            // Activity below requires the host context to be an Activity, and any exception raised
            // here falls into the catch.
            shareQrImageView.setImageBitmap(AppUtils.getInstance().buildShareQrBitmap(context, R.layout.item_share_qr, 1200, 1000, qrBitmap, AppUtils.getInstance().formatTwoDecimals(amount)));
            AppUtils.getInstance().saveViewScreenshot((Activity) context, shareQrImageView);

        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            Toast.makeText(context, context.getResources().getString(R.string.message_generic_error), Toast.LENGTH_LONG).show();
        }
    }
}
