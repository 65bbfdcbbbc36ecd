/*
 * Turns a QR code, read live from the back camera through CameraX or decoded with ZXing from a
 * gallery image, into a payee check and then a hand-off to the send or receive token screens. Both
 * sources end in processScannedText. It rejects invalid, expired and own-VPA codes, then runs
 * PayeeValidationTask off the main thread, and a successful result opens a bottom sheet whose
 * button navigates on. The canScan flag gates the camera analyzer so one scan is handled at a
 * time, and callbacks on the sheets and popups set it back. The paused, pickingImage and
 * isDecoding flags, driven by onStop, onResume and the gallery picker, decide when the camera is
 * bound again, while storage access is requested through one of two launchers depending on the
 * Android version before the picker opens.
 */
package app.qrscan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;

import qr.QrPaymentData;

import scanner.QrCodeAnalyzer;
import scanner.QrScanCallback;

import app.wallet.BooleanCallback;
import app.wallet.StartStopListener;

import app.model.transfer.BankAccountDetails;
import app.model.transfer.CustomerDetails;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.TxnDetails;
import app.model.transfer.VerifiedIdentity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.sendtoken.SendTokenFragment;
import org.elnenor.token.sendtoken.SendTokenUserDetailsFragment;
import org.elnenor.token.receiveToken.ReceiveTokenAmountFragment;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.KeyboardHelper.PopupActionListener;
import org.elnenor.token.utils.PermissionChecker;
import org.elnenor.token.utils.PreferenceHelper;

import androidx.core.content.ContextCompat;

/*
 * Scans a QR code with the camera or from a gallery image, validates the payee
 * and moves on to the send or receive token flow.
 */
public class QrScanFragment extends Fragment implements View.OnClickListener {

    /**
     * Copied from the arguments in onCreate. showWalletAddressSheet treats "SEND" in any case as
     * send mode and every other non-null value as receive mode.
     */
    public String fragmentData;

    //Basic UI
    public PreviewView previewView;
    public AppCompatButton uploadButton;

    //CameraX components
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Stored on each bind and used by onStop and onDestroy to unbind all use cases; it is null
     * until the first bind, hence the null checks there.
     */
    public ProcessCameraProvider cameraProvider;
    public Preview preview;
    public Camera camera;

    /**
     * Stored in onAttach and used for every resource, toast, popup and preference lookup. onCreate
     * already needs it, which works because onAttach runs first in the fragment lifecycle.
     */
    public Context context;

    /**
     * Raised in decodeQrFromImage before a gallery image is decoded, and lowered only on a decode
     * failure or in onStop. While it is true, onResume leaves the camera unbound.
     */
    public boolean isDecoding = false;
    /**
     * Gate for the camera analyzer: onQrScanned handles a code only while this is true and then
     * clears it. Sheets, popup callbacks, onScanFailed, onStop and onDestroy set it back to true.
     */
    public boolean canScan = true;
    /**
     * Receives the combined grant result of storagePermissionLauncher. The launcher callback
     * dereferences it, so it must be set, as initViews does, before a legacy storage request
     * returns.
     */
    public BooleanCallback resultListener;
    /**
     * The last bottom sheet shown, either the invalid-QR sheet or the wallet-address sheet. onStop
     * dismisses it and onResume checks whether it is still showing; once set, it never goes back
     * to null in this class.
     */
    public BottomSheetDialog bottomSheet;
    /**
     * Result of the latest parse in processScannedText. showWalletAddressSheet and its button read
     * the amount from here, not from the TxnDetails returned by validation.
     */
    public QrPaymentData qrData;

    //Tracking pause state when fragment stops
    public boolean paused = false;
    /**
     * Raised when the gallery picker is launched and cleared by restartCameraIfPendingState when
     * it rebinds. Together with paused, it marks a camera that was stopped while an image was
     * being picked.
     */
    public boolean pickingImage = false;
    /**
     * Counts onStop calls over the life of this instance and only ever grows.
     * onManageStorageResult shows its denial toast only while it is still zero.
     */
    public int stopCount = 0;
    /**
     * Set by onManageStorageResult when the all-files request comes back denied before any stop;
     * nothing in this class clears it.
     */
    public boolean permissionDenied = false;

    //ActivityResult launchers
    public ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            permissionStatus -> resultListener.onResult(!permissionStatus.containsValue(Boolean.FALSE)));
    /**
     * Registered in initViews, with its result delivered to onManageStorageResult. It is used from
     * API 30, where an all-files access settings screen takes the place of the runtime storage
     * dialog.
     */
    public ActivityResultLauncher<Intent> manageStorageLauncher;
    /**
     * Registered in the constructor; the picked image comes back through onPickImageResult.
     */
    public ActivityResultLauncher<Intent> pickImageLauncher;


    /**
     * The context is later cast to AppCompatActivity in initViews, so the host must be one.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Stores the mode string under KEY_FRAGMENT_DATA, the same key onCreate reads it back from.
     */
    public static QrScanFragment newInstance(String fragmentData) {
        QrScanFragment fragment = new QrScanFragment();
        Bundle args = new Bundle();
        args.putString("KEY_FRAGMENT_DATA", fragmentData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragment result launchers must be registered before the fragment is created, and the
     * constructor is the earliest point for that. A later click can then launch the picker.
     */
    public QrScanFragment() {
        /*
         * The image picker launcher is registered eagerly, before the fragment is created.
         */
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPickImageResult);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is absent when the fragment is built with the plain constructor instead of
        // newInstance, which leaves fragmentData null. The CameraX provider future below is
        // requested once per fragment and reused by every requestCameraProvider call.
        if (getArguments() != null) {
            fragmentData = getArguments().getString("KEY_FRAGMENT_DATA");
        }

        //Initialize CameraX camera provider
        cameraProviderFuture = ProcessCameraProvider.getInstance(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan_qr_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /*
     * Initializes the UI components and system bars, starts the camera
     * and registers the manage-storage launcher.
     */
    public final void initViews(View view) {

        //Find camera preview container
        previewView = view.findViewById(R.id.pv_scan_qr_code);

        //Initialize upload button and attach click listener
        uploadButton = view.findViewById(R.id.btn_upload_from_gallery);
        // The fragment itself handles both the upload and the close clicks, told apart by view id
        // in onClick.
        uploadButton.setOnClickListener(this);

        //Initialize close button and attach click listener
        AppCompatImageView closeButton = view.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        //Update system UI for the scanner screen
        AppUtils.getInstance().hideTitleBar(context);
        // The cast needs the host context to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.scan_qr_code_gray_color);
        // hide bottom menu during QR scan screen
        AppUtils.getInstance().hideBottomMenu(context);

        //Start camera
        requestCameraProvider();

        //Storage permission results (Android 10 & below) are handled by onGalleryPermissionResult
        setResultListener(this::onGalleryPermissionResult);

        /*
         * Initialize MANAGE_EXTERNAL_STORAGE launcher (Android 11+).
         */
        manageStorageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onManageStorageResult);
    }

    /**
     * Upload opens the picker at once when PermissionChecker reports storage access. Otherwise it
     * starts the version-specific request, whose callbacks open the picker once access is granted.
     * Close leaves the screen through popFragmentsAndCommit.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_upload_from_gallery) {
            if (PermissionChecker.getInstance().hasStoragePermission(context)) {
                launchGalleryPicker();
            } else {
                requestStoragePermission();
            }
        } else if (v.getId() == R.id.iv_close) {
            AppUtils.getInstance().popFragmentsAndCommit(context, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 0 is handled as the camera permission result. Exactly one granted entry
        // starts the camera, an empty or denied result only shows a toast, and other codes are
        // ignored.
        if (requestCode == 0) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCameraProvider();
            } else {
                Toast.makeText(context, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds the camera once the provider future has completed, which may already be the case. The
     * listener then runs bindCameraWhenReady on the main thread. Called from initViews, the camera
     * permission result, onResume and restartCameraIfPendingState.
     */
    public final void requestCameraProvider() {
        // Cleared before binding, so onResume and restartCameraIfPendingState treat the camera as
        // running again.
        paused = false;

        cameraProviderFuture.addListener(
                this::bindCameraWhenReady,
                ContextCompat.getMainExecutor(context)
        );
    }

    public final void launchGalleryPicker() {
        // Raised before launching, so an onStop while the picker is open, which sets paused,
        // leaves both flags true and lets restartCameraIfPendingState rebind afterwards.
        pickingImage = true;

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        pickImageLauncher.launch(intent);
    }

    /*
     * Launches the appropriate permission request based on Android version:
     * - Android 11+ (API 30+): MANAGE_EXTERNAL_STORAGE via ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION intent
     * - Android 10 and below (API <= 29): Legacy READ/WRITE_EXTERNAL_STORAGE via runtime permission dialog
     */
    public final void requestStoragePermission() {
        // API level 30 is Android 11. From there, all-files access is granted on a settings screen
        // rather than through a runtime permission dialog.
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                // The package: Uri opens the settings page for this app directly. If launching it
                // throws, the catch retries with the general all-files access screen and no target
                // package.
                intent.setData(Uri.parse(String.format("package:%s", context.getPackageName())));
                manageStorageLauncher.launch(intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                manageStorageLauncher.launch(intent);
            }
        } else {
            // storagePermissionLauncher passes true to resultListener only when no entry in the
            // result map is false, so both READ and WRITE must be granted. An empty map would also
            // give true.
            storagePermissionLauncher.launch(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            });
        }
    }

    /*
     * Handles the result of the legacy storage permission request (Android 10 & below).
     * Called through the result listener with whether all permissions were granted.
     */
    private void onGalleryPermissionResult(boolean granted) {
        // A denial shows an OK/Cancel popup whose onStart callback opens this app's details page
        // in system settings, so storage can be granted by hand; its onStop does nothing. A grant
        // goes straight to the picker.
        if (!granted) {
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkCancelPopup(context,
                    context.getResources().getString(R.string.button_ok),
                    context.getResources().getString(R.string.button_cancel),
                    context.getResources().getString(R.string.message_permission_gallery), true,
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
            launchGalleryPicker();
        }
    }

    /*
     * Handles the result of the MANAGE_EXTERNAL_STORAGE settings intent (Android 11+).
     * Callback from ManageStorageContract launcher.
     */
    private void onManageStorageResult(androidx.activity.result.ActivityResult result) {
        // The first test passes on RESULT_OK, or, from API 30, whenever all-files access is
        // currently held, whatever the result code.
        if (result.getResultCode() == Activity.RESULT_OK
                || (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager())) {
            // Environment.isExternalStorageManager exists only from API 30, so below that a
            // RESULT_OK returns without further action.
            if (Build.VERSION.SDK_INT < 30) {
                return;
            }
            // Access is checked again instead of relying on RESULT_OK. Without it the picker stays
            // closed and a toast explains why.
            if (Environment.isExternalStorageManager()) {
                launchGalleryPicker();
            } else {
                Toast.makeText(context,
                        context.getResources().getString(R.string.message_permission_gallery_qr_code),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // Once the fragment has been stopped at least once, so stopCount is above zero, a
            // denial returns silently. Only a denial before any stop records permissionDenied and
            // shows the toast.
            if (stopCount == 0) {
                permissionDenied = true;
                Toast.makeText(context,
                        context.getResources().getString(R.string.message_permission_gallery_qr_code),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /*
     * Handles the result of the image picker intent.
     * Callback from ManageStorageContract (activity result) launcher.
     */
    private void onPickImageResult(androidx.activity.result.ActivityResult result) {
        // A cancelled pick, meaning any code other than RESULT_OK, is ignored. pickingImage stays
        // raised and rebinding is left to onResume.
        if (result.getResultCode() == Activity.RESULT_OK) {
            decodeQrFromImage(result);
        }
    }

    /**
     * get() does not block here, because the listener only runs once the future is done. A failed
     * or interrupted provider lookup shows its message in a toast and leaves the camera unbound.
     */
    private void bindCameraWhenReady() {
        try {
            bindCameraUseCases(cameraProviderFuture.get());
        } catch (ExecutionException | InterruptedException e) {
            Toast.makeText(context,
                    "Error starting camera " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds a back-camera preview and an image-analysis use case to this fragment's lifecycle, so
     * CameraX starts and stops them with it. onStop and onDestroy also unbind explicitly.
     */
    public final void bindCameraUseCases(ProcessCameraProvider cameraProvider) {

        this.cameraProvider = cameraProvider;

        // PERFORMANCE mode lets PreviewView use a SurfaceView where the device supports it.
        previewView.setImplementationMode(PreviewView.ImplementationMode.PERFORMANCE);

        preview = new Preview.Builder().build();

        CameraSelector cameraSelector =
                new CameraSelector.Builder()
                        .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                        .build();

        // The surface provider must be attached for preview frames to reach previewView.
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // 1280x720 is a target resolution, and CameraX may choose the nearest supported size.
        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so analysis works
        // on the newest frame.
        ImageAnalysis imageAnalysis =
                new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(1280, 720))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .setImageQueueDepth(10)
                        .build();

        // The analyzer runs on the main executor, so its callbacks can touch the UI and canScan
        // without locking; the analyzer's own work runs on the main thread as well.
        imageAnalysis.setAnalyzer(
                ContextCompat.getMainExecutor(context),
                new QrCodeAnalyzer(new QrScanCallback() {

                    @Override
                    public void onScanFailed() {
                        // A failure reported while scanning is blocked, for example just after a
                        // code was handled, shows the failed-scan popup. In either case scanning
                        // is reopened afterwards.
                        if (!canScan) {
                            PopupDialogs popupDialogs = new PopupDialogs();
                            popupDialogs.showOkPopup(context,
                                    context.getString(R.string.message_qr_code_failed),
                                    context.getString(R.string.message_please_try_again));
                        }
                        canScan = true;
                    }

                    @Override
                    public void onQrScanned(String result) {
                        // Only the first code seen while canScan is true is handled, and the flag
                        // is cleared on every call. Repeated detections of the same code are
                        // therefore dropped until a sheet, a popup or onScanFailed reopens
                        // scanning.
                        if (canScan) {
                            AppUtils.getInstance().vibrate(context, 200L);
                            processScannedText(result);

                        }
                        canScan = false;
                    }
                })
        );

        // bindToLifecycle attaches both use cases to this fragment and returns the Camera handle
        // kept in camera.
        camera = this.cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis, preview);
    }

    /**
     * Clearing pickingImage before rebinding makes a second call do nothing, for example when a
     * sheet's cancel listener and then its dismiss listener both call it.
     */
    public final void restartCameraIfPendingState() {

        // Rebinds the camera when it was stopped while an image
        // was being picked from the gallery.

        if (pickingImage && paused) {
            pickingImage = false;
            requestCameraProvider();
        }
    }

    /**
     * Handles decoded text from both the camera analyzer and decodeQrFromImage. The checks run in
     * order: invalid, expired, the user's own VPA, then network and payee VPA, and only a code
     * that passes all of them starts PayeeValidationTask. A null parse skips every qrData check
     * and, when online, ends in the valid-QR popup.
     */
    public final void processScannedText(String scannedText) {

        // Parse the raw QR string into the QR payment data
        qrData = AppUtils.getInstance().parseQrData(scannedText);

        // Stays false for the invalid case, so showInvalidQrSheet keeps the sheet's default
        // message; only the expired branch sets it.
        boolean isExpired = false;

        // Case 1 — QR code that can't be used
        if (qrData != null && qrData.isInvalid()) {

            // isInvalid is tested before isExpired, so a code that is both gets the invalid sheet
            // without the expired message.
            showInvalidQrSheet(qrData, isExpired);
            return;

        } else if (qrData != null && qrData.isExpired()) {

            isExpired = true;
            showInvalidQrSheet(qrData, isExpired);
            return;

        } else {

            // QR code of the user's own VPA
            if (qrData != null && qrData.getPayeeVpa() != null
                    && PreferenceHelper.getInstance(context).getString("USER_VPA", "") != null
                    && qrData.getPayeeVpa().equalsIgnoreCase(PreferenceHelper.getInstance(context).getString("USER_VPA", ""))) {

                // A code whose payee VPA equals the stored USER_VPA, ignoring case, is the user's
                // own and is refused. canScan stays as the analyzer left it until the popup's
                // onAction reopens scanning.
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkPopupWithCallback(context,
                        context.getResources().getString(R.string.text_alert),
                        context.getResources().getString(R.string.alert_collect_request), new PopupActionListener() {
                    @Override
                    public void onAction() {
                        canScan = true;
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                // This runs right away, not from the popup, so after a gallery scan of one's own
                // code the camera comes back while the popup is still open.
                restartCameraIfPendingState();
                return;
            }

            // Blocks camera scans while validation runs or an error popup is up. This matters for
            // gallery scans, where the analyzer did not clear the flag.
            canScan = false;

            // Network availability is checked before the payee VPA, so without a connection even
            // an unparseable code gets the no-internet alert.
            if (AppUtils.getInstance().isNetworkAvailable(context)) {
                // doInBackground runs off the main thread, while the task's pre- and post-execute
                // steps show and dismiss a loader on the main thread.
                if (qrData != null && qrData.getPayeeVpa() != null) {
                    PayeeValidationTask payeeValidationTask = new PayeeValidationTask(qrData.getPayeeVpa());
                    payeeValidationTask.execute();
                } else {
                    // Reached by a code without a payee VPA or one that did not parse. Scanning
                    // reopens, and a camera stopped by the picker is rebound, only when the user
                    // acts on the popup; dismissing it does nothing.
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopupWithCallback(context, context.getString(R.string.message_qr_code_failed),
                            context.getString(R.string.message_please_try_with_valid_qr),
                            new PopupActionListener() {
                                @Override
                                public void onAction() {
                                    canScan = true;
                                    restartCameraIfPendingState();
                                }

                                @Override
                                public void onDismiss() {

                                }
                            });

                }
            } else {
                // Offline case: onAction reopens scanning and rebinds a camera stopped by the
                // picker, while onDismiss does nothing.
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkPopupWithCallback(context,
                        context.getResources().getString(R.string.text_alert),
                        context.getString(R.string.message_no_internet),
                        new PopupActionListener() {
                            @Override
                            public void onAction() {

                                canScan = true;

                                restartCameraIfPendingState();
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
            }
            return;
        }
    }


    /**
     * Shows the Bottom Sheet for an invalid QR code.
     *
     * @param qrDataModel QR data to populate fields (name, VPA)
     * @param isExpired   true if QR is expired, shows custom message accordingly
     **/
    public final void showInvalidQrSheet(QrPaymentData qrDataModel, boolean isExpired) {

        canScan = false; // pause scanning while Bottom Sheet is open

        // Initialize Bottom Sheet
        bottomSheet = new BottomSheetDialog(context, R.style.ThemeOverlay_App_BottomSheetDialog);

        // Inflate QR layout
        bottomSheet.setContentView(R.layout.bottom_sheet_invalid_qr_code);

        // Local reference used by the listeners below
        BottomSheetDialog mBottomSheetDialog = bottomSheet;

        // Initialize UI components
        //Back icon
        ImageView backIcon = bottomSheet.findViewById(R.id.iv_invalid_qr_back);
        //Payee name
        TextView payeeNameTV = bottomSheet.findViewById(R.id.tv_invalid_qr_user_name);
        //Payee VPA
        TextView payeeVpaTV = bottomSheet.findViewById(R.id.tv_invalid_qr_user_vpa);
        //message for expired or invalid qr code
        TextView invalidQrMessageTV = bottomSheet.findViewById(R.id.tv_invalid_qr_msg);
        // OK button
        Button okBtn = bottomSheet.findViewById(R.id.btn_invalid_qr_ok);

        // Populate Payee name and VPA from QR data if available
        if (qrDataModel != null) {
            // Name and VPA are filled only when present, and the VPA line is made visible only
            // when a VPA exists.
            if (qrDataModel.getPayeeName() != null) {
                payeeNameTV.setText(qrDataModel.getPayeeName());
            }
            if (qrDataModel.getPayeeVpa() != null) {
                payeeVpaTV.setVisibility(View.VISIBLE);
                payeeVpaTV.setText(qrDataModel.getPayeeVpa());
            }
        }

        // Set expired QR message if applicable
        if (isExpired) {
            // Only the expired case replaces the message; the invalid case keeps the text from the
            // layout.
            invalidQrMessageTV.setText(context.getResources().getString(R.string.error_qr_code_expired));
        }

        // The sheet is also stored in bottomSheet, so onStop can dismiss it and onResume can tell
        // whether it is still showing.
        mBottomSheetDialog.show();

        // Back button click listener
        backIcon.setOnClickListener(view -> {
            // Back and OK both dismiss, which also fires the dismiss listener below, so a camera
            // stopped by the picker is rebound there.
            mBottomSheetDialog.dismiss();
            canScan = true;
        });

        // OK button click listener
        okBtn.setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
            canScan = true;
        });

        // Resume scanning if Bottom Sheet is cancelled
        mBottomSheetDialog.setOnCancelListener(dialogInterface -> {
            // Cancelling a dialog also dismisses it, so both listeners run; the dismiss listener
            // also rebinds the camera if it was stopped while picking an image.
            canScan = true;
        });

        // Resume scanning if Bottom Sheet is dismissed
        mBottomSheetDialog.setOnDismissListener(dialogInterface -> {
            // Every way the sheet closes ends here. This is therefore the one place that both
            // restores scanning and rebinds a camera stopped while picking an image.
            canScan = true;
            restartCameraIfPendingState();
        });
    }

    /**
     * Shows the Bottom Sheet for a validated QR code.
     *
     * @param transactionDetails Transaction details containing user information (name and VPA))
     **/
    public final void showWalletAddressSheet(TxnDetails transactionDetails) {
        // Opened only after PayeeValidationTask reports success. The button label and its action
        // depend on fragmentData and on the amount held in qrData.
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context, R.style.ThemeOverlay_App_BottomSheetDialog);
        mBottomSheetDialog.setContentView(R.layout.bottom_sheet_user_wallet_address_layout);

        // "Back" icon
        ImageView backIcon = mBottomSheetDialog.findViewById(R.id.iv_Back);

        // Payee name
        TextView payeeNameTV = mBottomSheetDialog.findViewById(R.id.tv_receive_token_user_name);

        // Payee image
        AppCompatImageView payeeImageView = mBottomSheetDialog.findViewById(R.id.iv_receive_token_user_image);

        // "Send" or "Receive" button
        Button sendReceiveBtn = mBottomSheetDialog.findViewById(R.id.btn_recovery_code_send_request);

        // Stored so onStop dismisses this sheet and onResume holds off rebinding while it shows.
        bottomSheet = mBottomSheetDialog;

        // The name is set only when present and non-empty; otherwise the layout's text stays.
        if (transactionDetails != null && transactionDetails.getName() != null && !transactionDetails.getName().isEmpty()) {
            payeeNameTV.setText(transactionDetails.getName());
        }

        TextView payeeVpaTV = mBottomSheetDialog.findViewById(R.id.tv_receive_token_user_vpa);

        View amountContainer = mBottomSheetDialog.findViewById(R.id.view_qr_amount);
        TextView amountTv = mBottomSheetDialog.findViewById(R.id.tv_qr_amount);

        // display amount only if the QR carries one
        if (qrData != null && qrData.getAmount() != null && !TextUtils.isEmpty(qrData.getAmount())) {
            // The amount row appears only for codes carrying a non-empty amount, formatted through
            // the text_amount string resource.
            amountContainer.setVisibility(View.VISIBLE);
            amountTv.setVisibility(View.VISIBLE);
            amountTv.setText(String.format(context.getResources().getString(R.string.text_amount),
                    qrData.getAmount()));
        }

        // A non-empty VPA makes the VPA line visible in the primary colour.
        if (transactionDetails.getVpa() != null && !transactionDetails.getVpa().isEmpty()) {
            payeeVpaTV.setVisibility(View.VISIBLE);
            payeeVpaTV.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
        }

        // Only send mode relabels the button; receive mode keeps the label from the layout.
        if (fragmentData.equalsIgnoreCase("SEND")) {
            sendReceiveBtn.setText(context.getString(R.string.title_send_e_tokens));
        }

        //Bank icon
        AppCompatImageView iv_bank = mBottomSheetDialog.findViewById(R.id.iv_bank_icon);
        iv_bank.setImageDrawable(CLUtilities.getInstance().getBankIcon(context));

        //show bottom sheet dialog on the context
        mBottomSheetDialog.show();

        backIcon.setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
        });

        //SEND or RECEIVE button click
        sendReceiveBtn.setOnClickListener(view -> {
            // Dismissing first fires the dismiss listener, which reopens scanning, before the
            // chosen screen replaces this one.
            mBottomSheetDialog.dismiss();

            // Remains 0.0 only on the paths that return before the amount is parsed.
            double amount = 0.0;

            if (fragmentData.equalsIgnoreCase("SEND")) {
                // Send mode without an amount opens SendTokenFragment with just the validated
                // payee, and the amount is entered there.
                if (qrData == null || qrData.getAmount() == null || qrData.getAmount().isEmpty()) {
                    // navigate to the send token with only payee details
                    AppUtils.getInstance().replaceFragment(context,
                            SendTokenFragment.newInstance(transactionDetails),
                            "SEND_TOKEN_VIEW_PAGER_PARENT_FRAGMENT",
                            R.id.fl_main_activity, true, true);

                    return;
                }

                // A decimal amount passes through roundToNearestHalf, while a whole number is
                // parsed as is, for example "40" becomes 40.0.
                if (qrData.getAmount().contains(".")) {
                    amount = AppUtils.getInstance().roundToNearestHalf(Double.parseDouble(qrData.getAmount()));
                } else {
                    amount = Double.parseDouble(qrData.getAmount());
                }

                // A missing or empty stored balance stops the flow here, because the amount cannot
                // be compared against it.
                if (AmountStore.getInstance().getBalance() == null
                        || TextUtils.isEmpty(AmountStore.getInstance().getBalance())) {

                    //pop up to show the message that the balance is not available
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(context, context.getString(R.string.message_invalid_amount),
                            "");
                    return;
                }

                // The amount must not exceed the balance and must be above 0.25. With a balance of
                // "100", 40.0 proceeds, 150.0 gets the more-than-balance popup, and 0.0 or exactly
                // 0.25 gets the not-valid popup.
                if (amount <= Double.parseDouble(AmountStore.getInstance().getBalance())) {
                    if (amount > 0.25) {

                        //move to the user details screen with the amount as argument
                        AppUtils.getInstance().replaceFragment(context,
                                SendTokenUserDetailsFragment.newInstance(amount, transactionDetails, true),
                                "SEND_TOKEN_USER_DETAILS_FRAGMENT",
                                R.id.fl_main_activity, true, true);
                    } else {

                        //pop up to show the message that the amount is less than required amount
                        PopupDialogs popupDialogs = new PopupDialogs();
                        popupDialogs.showOkPopup(context, getString(R.string.message_not_valid_amount),
                                "");
                    }
                } else {
                    //pop up to show the message that the amount is more than the balance
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(context, context.getString(R.string.message_invalid_amount),
                            context.getString(R.string.message_amount_less_than_balance));
                }

            } else {
                //fetching the amount sent in the QR

                if (qrData == null || qrData.getAmount() == null || TextUtils.isEmpty(qrData.getAmount())) {
                    // navigate to the enter amount screen
                    AppUtils.getInstance().replaceFragment(context,
                            ReceiveTokenAmountFragment.newInstance(transactionDetails),
                            "RECEIVE_TOKEN_ENTER_AMOUNT_FRAGMENT",
                            R.id.fl_main_activity, true, true);

                    return;
                }

                // Receive mode without an amount goes to ReceiveTokenAmountFragment for entry.
                // With an amount it applies the same rounding, balance and 0.25 checks as send
                // mode and opens the same SendTokenUserDetailsFragment.
                if (qrData.getAmount().contains(".")) {
                    amount = AppUtils.getInstance().roundToNearestHalf(Double.parseDouble(qrData.getAmount()));
                } else {
                    amount = Double.parseDouble(qrData.getAmount());
                }

                if (AmountStore.getInstance().getBalance() == null
                        || TextUtils.isEmpty(AmountStore.getInstance().getBalance())) {

                    //pop up to show the message that the balance is not available
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(context, context.getString(R.string.message_invalid_amount),
                            "");
                    return;
                }

                if (amount <= Double.parseDouble(AmountStore.getInstance().getBalance())) {
                    if (amount > 0.25) {

                        //move to the user details screen with the amount as argument
                        AppUtils.getInstance().replaceFragment(context,
                                SendTokenUserDetailsFragment.newInstance(amount, transactionDetails, true),
                                "SEND_TOKEN_USER_DETAILS_FRAGMENT",
                                R.id.fl_main_activity, true, true);
                    } else {

                        //pop up to show the message that the amount is less than required amount
                        PopupDialogs popupDialogs = new PopupDialogs();
                        popupDialogs.showOkPopup(context, getString(R.string.message_not_valid_amount),
                                "");
                    }
                } else {
                    //pop up to show the message that the amount is more than the balance
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(context, context.getString(R.string.message_invalid_amount),
                            context.getString(R.string.message_amount_less_than_balance));
                }
            }
        });

        //applying the actions when cancel the bottom sheet
        mBottomSheetDialog.setOnCancelListener(dialogInterface -> {
            // Cancelling also dismisses, so this listener and the dismiss listener both run.
            // restartCameraIfPendingState clears pickingImage on the first call, so the camera is
            // rebound only once.
            canScan = true;

            //restart the camera if it was stopped while picking an image
            restartCameraIfPendingState();
        });

        //applying the actions when dismiss the bottom sheet
        mBottomSheetDialog.setOnDismissListener(dialogInterface -> {
            canScan = true;

            //restart the camera if it was stopped while picking an image
            restartCameraIfPendingState();
        });
    }

    /**
     * Decodes the picked image with ZXing on the main thread and passes the text to
     * processScannedText, the same path a camera scan takes. A stream that cannot be opened gives
     * a generic-error toast; any decode failure is logged and shown as a popup.
     */
    public final void decodeQrFromImage(androidx.activity.result.ActivityResult activityResult) {
        try {
            //Getting the uri of the selected image from the gallery.
            Uri imageUri = activityResult.getData().getData();

            //Getting the input stream of image uri and returning the bitmap.
            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);

            // Raised before decoding. While it stays true, onResume will not rebind the camera,
            // leaving that to restartCameraIfPendingState from whichever sheet or popup the result
            // leads to.
            isDecoding = true;

            // Every image is stretched to 500x500 whatever its aspect ratio, so the pixel array
            // below always holds 250,000 ints. The stream is closed only after decoding.
            Bitmap qrCodeBitmap = scaleBitmap(BitmapFactory.decodeStream(inputStream), 500, 500);
            if (inputStream != null) {
                inputStream.close();
            }

            try {

                // If BitmapFactory could not decode the stream, scaleBitmap returned null and the
                // getWidth call here throws. That lands in the catch below with the failed-QR
                // popup.
                int imageResource = qrCodeBitmap.getWidth() * qrCodeBitmap.getHeight();

                int[] res = new int[imageResource];

                // getPixels fills res row by row with ARGB ints, using the width as the stride.
                qrCodeBitmap.getPixels(
                        res, 0,
                        qrCodeBitmap.getWidth(),
                        0, 0,
                        qrCodeBitmap.getWidth(),
                        qrCodeBitmap.getHeight()
                );

                // RGBLuminanceSource converts those ARGB pixels into the luminance values ZXing
                // works on.
                RGBLuminanceSource source = new RGBLuminanceSource(
                        qrCodeBitmap.getWidth(),
                        qrCodeBitmap.getHeight(),
                        res
                );

                // HybridBinarizer picks black and white thresholds per local block, which copes
                // with uneven lighting in photos.
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

                MultiFormatReader reader = new MultiFormatReader();

                // MultiFormatReader without hints tries every supported barcode format, not only
                // QR. decode throws NotFoundException when nothing is found, which the catch
                // handles.
                String qrCodeData = reader.decode(bitmap).getText();

                processScannedText(qrCodeData);
            } catch (Exception ex) {
                ErrorLogger.getInstance().logException(ex);

                // Only the failure path lowers isDecoding; after a success it stays raised until
                // the next onStop.
                isDecoding = false;

                // Both popup callbacks are empty, so this popup neither reopens scanning nor
                // rebinds the camera.
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkPopupWithCallback(context, context.getString(R.string.message_qr_code_failed),
                        context.getString(R.string.message_please_try_with_valid_qr),
                        new PopupActionListener() {
                            @Override
                            public void onAction() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
            }

        } catch (IOException ex) {
            // A FileNotFoundException from openInputStream is an IOException and ends here too.
            ErrorLogger.getInstance().logException(ex);
            Toast.makeText(context, context.getResources().getString(R.string.message_generic_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Scales each axis independently onto a fresh ARGB_8888 bitmap. A 1000x2000 source gets
     * factors 0.5 and 0.25 and ends up 500x500, so the aspect ratio is not kept. A null source
     * returns null.
     */
    public Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        if (bitmapToScale == null)
            return null;
        // create the target bitmap
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        // The canvas draws into scaledBitmap, so the scaled pixels end up in the returned bitmap.
        Canvas canvas = new Canvas(scaledBitmap);
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.setScale((float) newWidth / bitmapToScale.getWidth(), (float) newHeight / bitmapToScale.getHeight());
        // draw the original bitmap scaled into the target
        canvas.drawBitmap(bitmapToScale, matrix, new Paint());
        return scaledBitmap;
    }

    /**
     * initViews points this at onGalleryPermissionResult, and storagePermissionLauncher reports
     * through it.
     */
    public void setResultListener(BooleanCallback resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the camera as stopped, releases all bound use cases and reopens the scan gate as
        // the fragment is destroyed.
        paused = true;
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        canScan = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rebinds only when paused is set, no gallery decode is in progress, and there is either no
     * sheet or it is no longer showing. The first resume after creation has paused false and
     * returns, since initViews already bound the camera. A resume after onStop with no sheet
     * rebinds, and a resume while a sheet shows or after decodeQrFromImage raised isDecoding
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        // rebind the camera after a stop, unless an image is being decoded or a bottom sheet is still showing
        if (!paused || isDecoding || bottomSheet != null) {
            // Reached only when at least one of the outer conditions holds; it returns unless a
            // sheet exists, is hidden, the camera is paused and no decode is running.
            if (bottomSheet == null || bottomSheet.isShowing() || !paused || isDecoding) {
                return;
            }
        }
        requestCameraProvider();
    }

    @Override
    public void onStop() {
        // The camera is unbound explicitly and the state reset, so the next onResume or
        // restartCameraIfPendingState starts a fresh bind.
        super.onStop();
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        paused = true;
        // Scanning is reopened for the next session, and isDecoding is cleared so an earlier
        // gallery decode does not block rebinding on return.
        canScan = true;
        isDecoding = false;
        stopCount++;
        new PopupDialogs().dismissCurrent();
        // paused is already true here, so when the sheet's dismiss listener calls
        // restartCameraIfPendingState it sees the stopped state.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }


    /*
     * Validates the scanned payee VPA in the background and shows the result.
     */
    public final class PayeeValidationTask extends AsyncTask<Void, Void, TxnDetails> {

        /**
         * The payee VPA from the scanned code, sent as the address to validate.
         */
        public String payeeVpa;
        /**
         * Obtained in the constructor with the session key and default value from
         * NetworkConstants; it makes the network call in doInBackground.
         */
        public TspInteractionManager tspInteractionManager;

        public PayeeValidationTask(String payeeVpa) {
            this.payeeVpa = payeeVpa;
            tspInteractionManager = TspInteractionManager.getInstance(
                    NetworkConstants.sessionKey,
                    NetworkConstants.defaultValue);
        }

        /**
         * Runs on the main thread before doInBackground and shows the loader that onPostExecute
         * dismisses.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            //show loader indicating the process
            AppUtils.getInstance().showLoader(context, context.getString(R.string.text_please_wait));
        }

        /**
         * Builds the validation request from stored preferences and device details and makes the
         * call on a background thread. The returned TxnDetails goes to onPostExecute, which also
         * handles null.
         */
        @Override
        public TxnDetails doInBackground(Void... voids) {

            // One 32-character random string serves both as the transaction id and as the account
            // number field.
            String uniqueTxnId = AppUtils.getInstance().generateRandomString(32);

            // requestTime is taken once and passed to the call, while holderName below gets its
            // own separate timestamp.
            String requestTime = CLUtilities.getInstance().getCurrentTimestamp();

            BankAccountDetails bankAccountDetails = new BankAccountDetails();
            // The stored PHONE_NUMBER preference fills the email field. The other fields are fixed
            // strings, the app code and a timestamp.
            bankAccountDetails.setEmail(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""));
            bankAccountDetails.setAccountNumber(uniqueTxnId);
            bankAccountDetails.setIfsc("ValAdd");
            bankAccountDetails.setCity("ValAdd");
            bankAccountDetails.setPincode("");
            bankAccountDetails.setBankName("0");
            bankAccountDetails.setBranch("http://upi");
            bankAccountDetails.setState("");
            bankAccountDetails.setRemarks("00");
            bankAccountDetails.setExtra(CLUtilities.getInstance().getAppCode());
            bankAccountDetails.setHolderName(CLUtilities.getInstance().getCurrentTimestamp());
            bankAccountDetails.setPostal("56");

            VerifiedIdentity verifiedIdentity = new VerifiedIdentity();
            verifiedIdentity.setType("ACCOUNT");
            // The identity carries the user's wallet address and name from preferences.
            verifiedIdentity.setId(PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""));
            verifiedIdentity.setVerifiedAddress("TRUE");
            verifiedIdentity.setVerifiedName(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));

            ResponseEnvelope responseEnvelope = new ResponseEnvelope();
            // Device details are fetched twice: once into the envelope and once as a direct
            // argument to the call.
            responseEnvelope.setTransactionDetails(DeviceInfo.getInstance().getDeviceDetails());
            responseEnvelope.setVpa(PreferenceHelper.getInstance(getContext()).getString("USER_VPA", ""));
            responseEnvelope.setName(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
            responseEnvelope.setCode("0000");
            responseEnvelope.setVersion("1");
            responseEnvelope.setType("PERSON");

            CustomerDetails customerDetails = new CustomerDetails();
            customerDetails.setSeqNum("1");
            // Only the payee address varies in the customer details; the sequence number is fixed
            // at "1".
            customerDetails.setAddress(payeeVpa);


            return tspInteractionManager.validateAddressWithDevice(uniqueTxnId, DeviceInfo.getInstance().getDeviceDetails(), bankAccountDetails,
                    verifiedIdentity, responseEnvelope, customerDetails, requestTime);
        }

        @Override
        public void onPostExecute(TxnDetails transactionDetails) {
            // The loader is dismissed before any outcome is handled.
            AppUtils.getInstance().dismissLoader(context);

            // Success opens the payee sheet, and canScan stays false until that sheet closes.
            if (transactionDetails != null && transactionDetails.isSuccess()) {
                showWalletAddressSheet(transactionDetails);
            } else {

                // ERRINTERSERVER must match exactly, while ERRCRTDVIC and ERRPSOREJECT match in
                // any case. All three show the same server-error popup, whose onAction reopens
                // scanning.
                if (transactionDetails != null && transactionDetails.getErrCode() != null && (transactionDetails.getErrCode().equals("ERRINTERSERVER")
                        || transactionDetails.getErrCode().equalsIgnoreCase("ERRCRTDVIC")
                        || transactionDetails.getErrCode().equalsIgnoreCase("ERRPSOREJECT"))) {

                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopupWithCallback(context, context.getResources().getString(R.string.title_verification_failed),
                            context.getResources().getString(R.string.message_internal_server_error),
                            new PopupActionListener() {
                                @Override
                                public void onAction() {
                                    canScan = true;
                                    restartCameraIfPendingState();
                                }

                                @Override
                                public void onDismiss() {

                                }
                            });
                } else if (transactionDetails != null && transactionDetails.getErrCode() != null && transactionDetails.getErrCode().equalsIgnoreCase("INVWALLETADDR")) {
                    // INVWALLETADDR, in any case, gets the invalid-wallet popup. As above,
                    // scanning reopens only when the user acts on it.
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopupWithCallback(context, context.getResources().getString(R.string.title_verification_failed),
                            context.getResources().getString(R.string.message_invalid_wallet_address),
                            new PopupActionListener() {
                                @Override
                                public void onAction() {
                                    canScan = true;
                                    restartCameraIfPendingState();
                                }

                                @Override
                                public void onDismiss() {

                                }
                            });
                } else {

                    //show an alert to show the failure reason
                    PopupDialogs popupDialogs = new PopupDialogs();
                    // Any other failure, including a null result, shows the server's message or a
                    // generic error. Here scanning reopens and the camera is rebound straight away
                    // rather than from the popup.
                    popupDialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert),
                            transactionDetails != null ? transactionDetails.getMessage()
                                    : context.getResources().getString(R.string.message_generic_error));

                    canScan = true;

                    restartCameraIfPendingState();
                }
            }
        }

    }

}
