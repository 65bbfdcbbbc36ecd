package org.elnenor.token.login;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.wallet.BooleanCallback;
import app.wallet.StartStopListener;

import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.Map;

import landenex.cbdc.web.vo.LoginApp;
import landenex.cbdc.web.vo.OliveUtils;

import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.NetworkManager;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.MobileResp;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.onboarding.TermsConditionFragment;
import org.elnenor.token.onboarding.WalletLinkOptionFragment;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.BiometricCallback;
import org.elnenor.token.utils.BiometricHelper;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.PermissionChecker;
import org.elnenor.token.utils.PreferenceHelper;
import org.elnenor.token.utils.RootChecker;
import org.elnenor.token.utils.SimInfoProvider;
import org.elnenor.upi.security.services.CLServices;
import org.elnenor.upi.security.services.ServiceConnectionStatusNotifier;

import session.SessionManager;

public class SplashFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private BooleanCallback permissionListener;
    private AppCompatButton enterButton;
    private AppCompatTextView termsView;
    private static String pendingMessage = "";
    private CardView touchIdCard;
    /**
     * registerForActivityResult has to run before the fragment reaches the created state, so it is
     * done at field initialisation. A single denied permission in the result map reports false.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    if (result.containsValue(false)) {
                        permissionListener.onResult(false);
                    } else {
                        permissionListener.onResult(true);
                    }
                }
            });

    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.drawable.background_gradient);
        AppUtils.getInstance().updateStatusBarColor((AppCompatActivity) context, 0);
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);
        AppUtils.getInstance().hideTitleBar(context);
        AppUtils.getInstance().hideBottomMenu(context);

        // Initialize CL Sdk
        initCommonCl();

        // Both flags must exist and be true. A returning user with completed registration sees
        // only the fingerprint card instead of the enter button and terms link.
        if (PreferenceHelper.getInstance(context).contains("IS_EXISTING_USER") && Boolean.parseBoolean(PreferenceHelper.getInstance(context).getBoolean("IS_EXISTING_USER", false) + "")) {
            if (PreferenceHelper.getInstance(context).contains("PF_REGISTRATION_COMPLETE") &&
                    Boolean.parseBoolean(PreferenceHelper.getInstance(context).getBoolean("PF_REGISTRATION_COMPLETE", false) + "")){
                enterButton.setVisibility(View.GONE);
                termsView.setVisibility(View.GONE);
                touchIdCard.setVisibility(View.VISIBLE);

                if (checkPrerequisites(context)) {
                    // The biometric prompt is posted rather than shown inline, so it opens after
                    // onViewCreated has returned.
                    new Handler().postDelayed(this::checkKycAndLogin, 60);
                }
            }
        }
        
    }

    private boolean checkPrerequisites(Context context){
        // The checks run in order: root status, SIM presence, then SIM identity. Each failure
        // shows its own popup and returns false, so no biometric prompt is shown. Confirming the
        // root popup closes every activity in the task through finishAffinity, which requires the
        // context to be MainActivity.
        if (RootChecker.isRootCheckRequired(context) && OliveUtils.isRooted()){
            AppUtils.getInstance().showOkCancelPopup(context, context.getResources().getString(R.string.text_alert),
                    context.getResources().getString(R.string.text_root_message),
                    context.getResources().getString(R.string.button_ok),
                    null, false, new AppUtils.DialogActionListener() {
                        @Override
                        public void onConfirm() {
                            ((MainActivity) context).finishAffinity();
                        }
                        @Override
                        public void onCancel() {

                        }
                    });
            return false;
        }else if (!SimInfoProvider.getInstance().isSimPresent(context)){
            new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert),
                    context.getResources().getString(R.string.no_sim_detected_message));
            return false;
        }else {
            // The current SIM can be compared with the stored one only when READ_PHONE_STATE is
            // granted. Without it the user is offered app settings and login stays blocked.
            if (PermissionChecker.getInstance().hasPermission(context, Manifest.permission.READ_PHONE_STATE)){
                if (!SimInfoProvider.getInstance().isSameSim(context)){
                    new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert),
                            context.getResources().getString(R.string.message_different_sim));
                    return false;
                }
            }else {

                    AppUtils.getInstance().showOkCancelPopup(context, context.getResources().getString(R.string.title_alert_permission),
                            context.getResources().getString(R.string.alert_permission_message),
                            context.getResources().getString(R.string.text_got_to_settings),
                            context.getResources().getString(R.string.button_cancel),
                            true, new AppUtils.DialogActionListener() {
                                @Override
                                public void onConfirm() {
                                    AppUtils.getInstance().openAppSettings(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                return false;
            }
        }
        return true;
    }
    private void bindViews(View view) {
        AppCompatImageView touchIdView = view.findViewById(R.id.iv_touch_id);
        termsView = view.findViewById(R.id.tv_terms_and_conditions);
        enterButton = view.findViewById(R.id.btn_enter);
        AppCompatImageView bankLogo = view.findViewById(R.id.iv_splash_powered_by);
        enterButton.setOnClickListener(this);
        touchIdCard = view.findViewById(R.id.cv_touch_id);
        touchIdCard.setOnClickListener(this);
        bankLogo.setImageDrawable(CLUtilities.getInstance().getBankIcon(context));
        String termsAndPrivacy = context.getResources().getString(R.string.text_terms_conditions);
        // The highlighted span runs from the first "Terms" to the end of the text. start is -1
        // when the text has no "Terms".
        int start = termsAndPrivacy.indexOf("Terms");
        int end = termsAndPrivacy.length();
        termsView.setText(AppUtils.getInstance().buildHighlightedText(start, end,
                ContextCompat.getColor(context, R.color.primary_color), termsAndPrivacy));
        termsView.setOnClickListener(this);
        Glide.with(context).load(R.drawable.fingerprint).into(touchIdView);
        setPermissionListener(b -> {
            onPermissionResult(b);
        });

    }

    private void initCommonCl() {
        try {
            DeviceInfo.getInstance().collectDeviceInfo(context, getActivity());
            try {
                CLServices.initService(getContext(), new ServiceConnectionStatusNotifier() {
                    @Override
                    public void serviceConnected(CLServices clService) {
                        SessionManager.getInstance().setClServices(clService);
                    }

                    @Override
                    public void serviceDisconnected() {
                        SessionManager.getInstance().setClServices(null);
                    }
                }, "ERUPEE");
            } catch (Exception e) {
                // The message "Service already initiated" means the service was bound earlier.
                // That exception leaves the existing CLServices reference in place. Any other
                // failure clears it, which skips the challenge block below.
                if (!e.getMessage().equals("Service already initiated")) {
                    SessionManager.getInstance().setClServices(null);
                    ErrorLogger.getInstance().logInfo("SDK-LOG", "Common CL Initialization Failed: " + e.getMessage());
                }
            }
            // The challenge is refreshed only when the CL service is bound and the stored
            // timestamp has expired. A "rotate" challenge is tried first, with "initial" as the
            // fallback. The challenge is saved with the current epoch millis before the keys are
            // listed. If both challenges are null nothing is stored, so the refresh is tried again
            // on the next launch.
            if (SessionManager.getInstance().getClServices() != null) {
                boolean isExpired = CLUtilities.getInstance().isTimestampExpired(context);
                if (isExpired) {
                    ErrorLogger.getInstance().logInfo("SDK-LOG", "Challenge is expired");
                    if (DeviceInfo.getInstance().getDeviceDetails().getPayerName() != null) {
                        String deviceId = DeviceInfo.getInstance().getDeviceDetails().getPayerName();
                        String challengeStringReg = SessionManager.getInstance().getClServices().getChallenge("rotate", deviceId);
                        if (challengeStringReg != null) {
                            PreferenceHelper.getInstance(getContext()).putString("CHALLENGE_STRING", challengeStringReg);
                            PreferenceHelper.getInstance(getContext()).putString("TIMESTAMP_KEY", String.valueOf(new Date().getTime()));
                            NetworkManager.getInstance().listKeys(getContext(), true);
                        } else {
                            String challengeStringInit = SessionManager.getInstance().getClServices().getChallenge("initial", deviceId);
                            if (challengeStringInit != null) {
                                PreferenceHelper.getInstance(getContext()).putString("CHALLENGE_STRING", challengeStringInit);
                                PreferenceHelper.getInstance(getContext()).putString("TIMESTAMP_KEY", String.valueOf(new Date().getTime()));
                                NetworkManager.getInstance().listKeys(getContext(), true);
                            }
                        }
                    }
                }
                ErrorLogger.getInstance().logInfo("SDK-LOG", "Common CL Initialized Successfully");
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            ErrorLogger.getInstance().logInfo("SDK-LOG", "SDK Initialization Failed: " + e.getMessage());
        }
    }

    public void setPermissionListener(BooleanCallback listener) {
        this.permissionListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_terms_and_conditions) {
            AppUtils.getInstance().replaceFragment(context,
                    TermsConditionFragment.newInstance(false), "TERMS_AND_CONDITION_FRAGMENT", R.id.fl_main_activity, false, true);
        } else if (view.getId() == R.id.cv_touch_id) {
            proceedToLogin();
        } else if (view.getId() == R.id.btn_enter) {
            // This full set is requested on every tap. Denying any one of them leads to the
            // settings popup in onPermissionResult.
            permissionLauncher.launch(new String[]{Manifest.permission.READ_SMS,
                    Manifest.permission.SEND_SMS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_PHONE_NUMBERS,
                    Manifest.permission.READ_CONTACTS});
        }
    }

    private void proceedToLogin() {
        if (checkPrerequisites(context)) {
            BiometricHelper.getInstance().showBiometricPrompt(context, new BiometricCallback() {
                @Override
                public void onSuccess() {
                    if (PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "").equalsIgnoreCase("FULL")) {
                        new LoginTask().execute();
                    } else {
                        AppUtils.getInstance().replaceFragment(context, WalletLinkOptionFragment.newInstance(false, ""), "WALLET_LINK_OPTION_FRAGMENT", R.id.fl_main_activity, false, true);
                    }
                }

                @Override
                public void onError(int i, CharSequence errString) {

                }
            });
        }
    }
    private void onPermissionResult(boolean b) {
        if (!b) {
            new PopupDialogs().showOkCancelPopup(context, context.getResources().getString(R.string.button_ok),
                    context.getResources().getString(R.string.button_cancel),
                    getString(R.string.title_alert_permission_message),
                    true, new StartStopListener() {
                        @Override
                        public void onStart() {
                            AppUtils.getInstance().openAppSettings(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        }

                        @Override
                        public void onStop() {
                            // Nothing for now
                        }
                    });
        } else {
            // With permissions granted, a fully registered returning user goes straight to login.
            // Everyone else starts onboarding at the terms screen, opened with true.
            if (PreferenceHelper.getInstance(context).contains("IS_EXISTING_USER") && Boolean.parseBoolean(PreferenceHelper.getInstance(context).getBoolean("IS_EXISTING_USER", false) + "")
                    && PreferenceHelper.getInstance(context).contains("PF_REGISTRATION_COMPLETE") &&
                    Boolean.parseBoolean(PreferenceHelper.getInstance(context).getBoolean("PF_REGISTRATION_COMPLETE", false) + "")) {
                proceedToLogin();
            } else {
                AppUtils.getInstance().replaceFragment(context,
                        TermsConditionFragment.newInstance(true), "TERMS_AND_CONDITION_FRAGMENT", R.id.fl_main_activity, false, true);
            }

        }
    }

    private void checkKycAndLogin() {
        BiometricHelper.getInstance().showBiometricPrompt(context, new BiometricCallback() {
            @Override
            public void onSuccess() {
                // This automatic path accepts MIN or FULL KYC, while a tap on the fingerprint card
                // in proceedToLogin accepts only FULL. Any other value, including a missing key
                // read as "", goes to wallet linking.
                if (PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "").equalsIgnoreCase("MIN") ||
                        PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "").equalsIgnoreCase("FULL")) {
                    new LoginTask().execute();
                } else {
                    AppUtils.getInstance().replaceFragment(context, WalletLinkOptionFragment.newInstance(false, ""), "WALLET_LINK_OPTION_FRAGMENT", R.id.fl_main_activity, false, true);
                }
            }

            @Override
            public void onError(int i, CharSequence errString) {

            }
        });
    }

    public final class LoginTask extends AsyncTask<Void, Void, MobileResp> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
        }

        @Override
        public void onPostExecute(MobileResp regInitResp) {

            // The loader shown in onPreExecute is dismissed before the result is handled, on both
            // success and failure.
            AppUtils.getInstance().dismissLoader(context);
            // Only response code "00" counts as success. An empty or other code shows the server's
            // result text in a popup.
            if (!TextUtils.isEmpty(regInitResp.getCode())) {
                String respCode = regInitResp.getCode();
                if (respCode.equalsIgnoreCase("00")) {
                    AppUtils.getInstance().replaceFragment(context, DashboardFragment.newInstance(), "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
                    return;
                }
            }
            new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert), regInitResp.getResult());
        }

        @Override
        public MobileResp doInBackground(Void... params) {
            // Each login request gets a fresh message id made of "001" plus a random string.
            String msgId = "001" + AppUtils.getInstance().generateRandomString(32);
            LoginApp loginReq = new LoginApp();
            loginReq.setMsgid(msgId);
            loginReq.setDeviceId(DeviceInfo.getInstance().getDeviceDetails().getPayerName());
            // Missing preferences are sent as empty strings, not null.
            loginReq.setToken(PreferenceHelper.getInstance(getActivity()).getString("DEVICE_BINDING_TOKEN", ""));
            loginReq.setPhone(PreferenceHelper.getInstance(getActivity()).getString("PHONE_NUMBER", ""));
            loginReq.setAppPin(PreferenceHelper.getInstance(getActivity()).getString("APP_PWD", ""));
            return TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue).login(loginReq);
        }
    }
}
