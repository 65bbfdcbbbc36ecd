/*
 * Builds the profile screen: user name, masked phone number, VPA and wallet id read from
 * preferences, a KYC status banner, the user's payment QR code, and a menu that opens other
 * fragments. The QR bitmap is cached in SessionManager and generated only when that cache is
 * empty. Sharing renders a larger share image from a fresh QR and saves a screenshot of it. The
 * permission launcher is registered in the constructor, while the storage launcher and
 * shareCallback are set in bindProfile, called from onViewCreated. The permission result goes to
 * shareCallback, and resumeCount, raised in onStop, decides whether a toast appears when the
 * storage screen returns without success.
 */
package org.elnenor.token.profile;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.ProfileAdapter;
import androidx.core.content.ContextCompat;
import databinding.ProfileFragment2Binding;
import app.ui.decor.DividerDecoration;
import app.deregister.DeregisterFragment;
import help.HelpSupportFragment;
import app.model.ProfileItem;
import app.wallet.BooleanCallback;
import app.wallet.StartStopListener;
import qrcode.QrCodeGenerator;

import session.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.KeyboardHelper;
import org.elnenor.token.utils.PreferenceHelper;

public class ProfileFragment2 extends Fragment {
    /**
     * Registered in the constructor, before the fragment is created, as registerForActivityResult
     * requires. The callback passes true only when no permission was denied; an empty result map
     * also gives true, because containsValue(false) is then false.
     */
    public ActivityResultLauncher<String[]> permissionLauncher;
    public ActivityResultLauncher<Intent> manageStorageLauncher;
    private  Context context;
    private  ProfileFragment2Binding binding;
    private String userName = "";
    private String vpa = "";
    private int resumeCount = 0;

    /**
     * Must be set before a permission result arrives; bindProfile sets it.
     */
    private BooleanCallback shareCallback;

    public ProfileFragment2() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
            shareCallback.onResult(!map.containsValue(false));
        });
    }

    /**
     * Needs binding from onCreateView and context from onAttach, which is why it is called from
     * onViewCreated.
     */
    private void bindProfile() {
        userName = PreferenceHelper.getInstance(context).getString("USER_NAME", "");
        String phoneNumber = PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", "");
        vpa = PreferenceHelper.getInstance(context).getString("USER_VPA", "");
        String walletId = PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "");

        binding.userNameText.setText(userName);
        binding.walletAddressText.setText(KeyboardHelper.buildLabeledText(context.getResources().getString(R.string.text_wallet_address_colon), String.format(context.getResources().getString(R.string.text_wallet_id), walletId)));
        // The last four characters of the phone number go to maskString along with the full length
        // and "*"; the same masked value feeds both the mobile line and the QR description.
        String unMaskedPhoneNumber = AppUtils.getInstance().getLastCharacters(4, phoneNumber);
        String maskedPhoneNumber = AppUtils.getInstance().maskString(unMaskedPhoneNumber, phoneNumber.length(), "*");
        binding.mobileNumberText.setText(KeyboardHelper.buildLabeledText("Mobile No :", String.format(context.getResources().getString(R.string.text_mobile_no),maskedPhoneNumber)));
        binding.qrDescriptionText.setText(KeyboardHelper.buildLabeledText(maskedPhoneNumber, String.format(context.getResources().getString(R.string.description_qr), maskedPhoneNumber)));
        binding.vpaText.setText(KeyboardHelper.buildLabeledText("VPA :",String.format(context.getResources().getString(R.string.text_vpa), vpa)));
        // The version label uses a fixed literal rather than a value read from the installed
        // package.
        binding.versionText.setText(String.format(context.getResources().getString(R.string.text_version), "0.0.5"));

        // KYC_COMPLETED is compared ignoring case; a missing key or any other value falls to the
        // red state.
        if(PreferenceHelper.getInstance(context).getString("KYC_COMPLETED","").equalsIgnoreCase("FULL")){
            binding.profileBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_profile_green_background));
            binding.kycStatusText.setText(context.getResources().getString(R.string.kyc_status_profile));
            binding.kycStatusText.setTextColor(ContextCompat.getColor(context,R.color.color_status_green));
        }
        else if (PreferenceHelper.getInstance(context).getString("KYC_COMPLETED","").equalsIgnoreCase("MIN")){
            binding.profileBackground.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_profile_orange_background));
            binding.kycStatusText.setText(context.getResources().getString(R.string.text_you_are_a_minimum_kyc_member));
            binding.kycStatusText.setTextColor(ContextCompat.getColor(context,R.color.status_orange));
        }
        else
        {
            binding.profileBackground.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_profile_red_background));
            binding.kycStatusText.setText(context.getResources().getString(R.string.text_to_use_wallet_complete_kyc));
            binding.kycStatusText.setTextColor(ContextCompat.getColor(context,R.color.status_red));
        }
        // The cached bitmap is reused when present; otherwise a QR of buildQrUri(name, vpa, "") is
        // generated and stored, so later visits in the same session skip generation.
        if(SessionManager.getInstance().getQrBitmap() != null){
            binding.qrCodeImage.setImageBitmap(SessionManager.getInstance().getQrBitmap());
        }
        else{
            QrCodeGenerator qrCodeGenerator = new QrCodeGenerator();
            String qrString = AppUtils.getInstance().buildQrUri(context,userName,vpa,"");
            Bitmap qrBitmap = qrCodeGenerator.generateQrCode(context,qrString,R.drawable.icon_qr_logo_bg_blue);
            SessionManager.getInstance().setQrBitmap(qrBitmap);
            binding.qrCodeImage.setImageBitmap(qrBitmap);
        }

        // On RESULT_OK on API 30 or later, the QR is shown only if all-files access is now
        // granted, otherwise a toast explains why. A non-OK result shows the toast only while
        // resumeCount is 0, that is, before this fragment has first been stopped.
        manageStorageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->{
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            showQrCode();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.message_permission_gallery_qr_code), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (resumeCount == 0) {
                        Toast.makeText(context, context.getResources().getString(R.string.message_permission_gallery_qr_code), Toast.LENGTH_LONG).show();
                    }
                }
        });

        // When the permissions are denied, an OK/Cancel popup is shown whose onStart opens this
        // app's details settings and whose onStop does nothing; when granted, the QR share image
        // is produced.
        setShareCallback(isGranted -> {
            if (!isGranted) {
                new PopupDialogs().showOkCancelPopup(context, getString(R.string.button_ok), getString(R.string.button_cancel), getString(R.string.message_permission_share_qr_code), true, new StartStopListener() {
                    @Override
                    public void onStart() {
                        AppUtils.getInstance().openAppSettings(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    }

                    @Override
                    public void onStop() {
                    }
                });
            } else {
                showQrCode();
            }
        });

        // The share button calls showQrCode directly, without going through the permission
        // launchers.
        binding.shareQrButton.setOnClickListener(this::onShareClicked);

        // Six entries; bank details and deregister have empty descriptions. Each title must match
        // a string checked in onMenuItemClicked for the item to do anything.
        List<ProfileItem> menuItems = new ArrayList<>();

        menuItems.add(new ProfileItem(context.getResources().getString(R.string.about_wallet_profile), context.getResources().getString(R.string.text_profile_about_wallet_info), R.drawable.ic_icon_wallet));
        menuItems.add(new ProfileItem(context.getResources().getString(R.string.transaction_history), context.getResources().getString(R.string.text_profile_transaction_history_info), R.drawable.ic_history_black));

        menuItems.add(new ProfileItem(context.getResources().getString(R.string.bank_details_profile), "", R.drawable.ic_icon_wallet));
        menuItems.add(new ProfileItem(context.getResources().getString(R.string.pin_settings_profile), context.getResources().getString(R.string.text_change_pin), R.drawable.ic_icon_questionmark));
        menuItems.add(new ProfileItem(context.getResources().getString(R.string.deregister_wallet_profile), "", R.drawable.ic_icon_wallet));

        menuItems.add(new ProfileItem(context.getResources().getString(R.string.help_and_support_profile), context.getResources().getString(R.string.description_help_and_support), R.drawable.ic_icon_questionmark));

        binding.menuRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        binding.menuRecyclerView.setNestedScrollingEnabled(false);
        DividerDecoration dividerDecoration = new DividerDecoration(ContextCompat.getDrawable(context, R.drawable.ic_bottom_blue_line));
        binding.menuRecyclerView.addItemDecoration(dividerDecoration);
        // The click lambda forwards position and title, and onMenuItemClicked dispatches on the
        // title alone.
        ProfileAdapter adapter = new ProfileAdapter(context, menuItems, (position, title) -> onMenuItemClicked(position,title));
        binding.menuRecyclerView.setAdapter(adapter);
    }

    private void onShareClicked(View view) {
        showQrCode();
    }

    /**
     * Compares the title with string resources ignoring case and acts on the first match; a title
     * matching none of them does nothing.
     */
    private void onMenuItemClicked( int position, String title) {
        if(title.equalsIgnoreCase(context.getResources().getString(R.string.about_wallet_profile))){
            AppUtils.getInstance().replaceFragment(context,  new ProfileFragment(), "ABOUT WALLET", R.id.fl_main_activity, true, true);
        } else if (title.equalsIgnoreCase(context.getResources().getString(R.string.bank_details_profile))){
            AppUtils.getInstance().replaceFragment(context,  new BankAccountsFragment(), "BANK_DETAILS", R.id.fl_main_activity, true, true);
        } else if (title.equalsIgnoreCase(context.getResources().getString(R.string.transaction_history))){
            AppUtils.getInstance().replaceFragment(context,  TransactionHistoryFragment.newInstance("KEY_FRAGMENT_IS_FROM_PROFILE"), "TRANSACTION_HISTORY_FRAGMENT", R.id.fl_main_activity, true, true);
        } else if (title.equalsIgnoreCase(context.getResources().getString(R.string.recovery_flag_profile))) {
            AppUtils.getInstance().replaceFragment(context,  new RecoveryCodeFragment(), "RECOVERABLE_WALLET_FRAGMENT", R.id.fl_main_activity, true, true);
        } else if (title.equalsIgnoreCase(context.getResources().getString(R.string.deregister_wallet_profile))){
            // Deregistration is gated by SessionManager; when it is not allowed, AppUtils shows a
            // notice instead of opening the fragment.
            if (SessionManager.getInstance().isDeregistrationAllowed()) {
                AppUtils.getInstance().replaceFragment(context,  new DeregisterFragment(), "DEREGISTER_FRAGMENT", R.id.fl_main_activity, true, true);
            } else {
                AppUtils.getInstance().showDeregistrationUnavailable(context);
            }
        } else if (title.equalsIgnoreCase(context.getResources().getString(R.string.pin_settings_profile))){
            AppUtils.getInstance().replaceFragment(context,  new PinSettingsFragment(), "CHANGE_PIN_FRAGMENT", R.id.fl_main_activity, true, true);
        } else if (title.equalsIgnoreCase(context.getResources().getString(R.string.help_and_support_profile))){
            AppUtils.getInstance().replaceFragment(context,  new HelpSupportFragment(), "HELP_SUPPORT_FRAGMENT", R.id.fl_main_activity, true, true);
        }
    }

    /**
     * Attaches an empty arguments bundle.
     */
    public static ProfileFragment2 newInstance() {
        ProfileFragment2 fragment = new ProfileFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On API 30 or later it opens the all-files access screen for this package, and if that
     * throws, retries with a plain intent of the same action but no package data; both results go
     * to manageStorageLauncher. Below API 30 it requests read and write storage permissions, whose
     * result reaches shareCallback.
     */
    private void requestStorageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s", context.getPackageName())));
                manageStorageLauncher.launch(intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                manageStorageLauncher.launch(intent);
            }
        } else {
            permissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * Builds a new QR from the current name and VPA instead of using the cached one, draws it into
     * the item_share_qr layout at 1200 by 1000 through buildUserQrBitmap, shows that on
     * shareQrImage, then saves a screenshot of the view. Any exception is logged and swallowed, so
     * a failure stays silent to the user.
     */
    private void showQrCode() {
        try {
            QrCodeGenerator qrCodeGenerator = new QrCodeGenerator();
            String qrString = AppUtils.getInstance().buildQrUri(context,userName,vpa,"");
            Bitmap qrBitmap = qrCodeGenerator.generateQrCode(context,qrString,R.drawable.icon_qr_logo_bg_blue);
            Bitmap sharedQRBitmap = AppUtils.getInstance().buildUserQrBitmap(context, R.layout.item_share_qr, 1200, 1000, qrBitmap);
            binding.shareQrImage.setImageBitmap(sharedQRBitmap);
            AppUtils.getInstance().saveViewScreenshot((Activity)context,binding.shareQrImage);
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set here and again in onResume, so it is restored whenever the screen comes
        // back.
        AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.title_profile));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the profile as visited in SessionManager each time the view is created.
        binding = ProfileFragment2Binding.inflate(inflater, container, false);
        SessionManager.getInstance().setProfileVisited(true);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.title_profile));
        AppUtils.getInstance().setTitleBarStyle(context, ContextCompat.getColor(context, R.color.primary_color), ContextCompat.getColor(context, R.color.white));
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.primary_color);
        AppUtils.getInstance().showBottomMenu(context);
        ((MainActivity) context).checkBottomMenuItem(R.id.bnv_profile);
    }

    public void setShareCallback(BooleanCallback callback) {
        this.shareCallback = callback;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Counts stops rather than resumes; any value above 0 suppresses the toast for a non-OK
        // storage result.
        resumeCount++;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status bar colour is set here as well as in onResume, before bindProfile fills the
        // views.
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.primary_color);
        bindProfile();
    }
}
