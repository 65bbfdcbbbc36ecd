/*
 * Shows the wallet profile. onCreateView fills in the name, VPA, masked wallet address and a
 * KYC-colored banner from preferences, and lists the session's accounts. The action button opens
 * bank selection or wallet link options, depending on the KYC level. The terms link opens a bottom
 * sheet; once its box is ticked, its confirm button runs LinkAccountTask. That task registers the
 * user off the main thread through TspInteractionManager and maps the result or its error code to
 * a popup. Every step, including the task, uses the context saved in onAttach, reached through
 * getHostContext.
 */
package org.elnenor.token.profile;

import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BankAccountAdapter;

import app.binding.FragmentProfileBinding;

import app.model.transfer.MerchantInfo2;

import app.wallet.FlagListener;
import app.wallet.StartStopListener;

import session.SessionManager;

import model.payment.PaymentInfo;

import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.onboarding.SelectBankFragment;
import org.elnenor.token.onboarding.WalletLinkOptionFragment;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;

import androidx.core.content.ContextCompat;

/**
 * Implements FlagListener so the fragment can act as the account adapter's listener; onFlag does
 * nothing.
 */
public class ProfileFragment extends Fragment implements FlagListener {
    /**
     * Created in onCreateView; it is null before that point.
     */
    public FragmentProfileBinding binding;
    private String userName = "";
    private String vpa = "";
    /**
     * Read from the KEY_IS_FROM argument in onCreate; stays null when no arguments were given.
     */
    private String fromScreen;
    private String phoneNumber = "";
    private String walletAddress = "";
    private Context context;
    /**
     * Replaced in onCreateView by the SessionManager list, which can be null.
     */
    private List<AccountDetails> accounts = new ArrayList<>();

    public ProfileFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so context is already set here. The cast requires an
        // AppCompatActivity host. onResume later sets the status bar color to transparent.
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.white);
        AppUtils.getInstance().showBottomMenu(context);
        if (getArguments() != null) {
            fromScreen = getArguments().getString("KEY_IS_FROM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FragmentProfileBinding.inflate(inflater, container, false);
        // Each preference read returns "" when the key is absent, so the texts below can come out
        // blank but never null.
        userName = PreferenceHelper.getInstance(context).getString("USER_NAME", "");
        phoneNumber = PreferenceHelper.getInstance(context)
                .getString("PHONE_NUMBER", "");
        vpa = PreferenceHelper.getInstance(context).getString("USER_VPA", "");
        walletAddress = PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "");

        // Set the values
        binding.userNameText.setText(userName);
        // The VPA is inserted into the text_vpa format string; an empty VPA still produces the
        // surrounding text.
        binding.vpaText.setText(String.format(context.getResources().getString(R.string.text_vpa), vpa));
        binding.bankIcon.setImageDrawable(CLUtilities.getInstance().getBankIcon(context));

        // Three cases, compared ignoring case: FULL gives green with an add-account button, MIN
        // gives orange with an upgrade button, and anything else, including a missing key, gives
        // red with an upgrade button.
        if (PreferenceHelper.getInstance(context).getString(
                "KYC_COMPLETED", "").equalsIgnoreCase("FULL")) {
            binding.kycBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_profile_green_background));
            binding.actionButton.setText(context.getResources().getString(R.string.text_add_account));
            binding.kycStatusText.setText(context.getResources().getString(R.string.text_you_are_a_full_kyc_customer));
            binding.kycStatusText.setTextColor(ContextCompat.getColor(context, R.color.color_status_green));
        } else if (PreferenceHelper.getInstance(context).getString(
                "KYC_COMPLETED", "").equalsIgnoreCase("MIN")) {
            binding.kycBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_profile_orange_background));
            binding.actionButton.setText(context.getResources().getString(R.string.text_upgrade_kyc));
            binding.kycStatusText.setTextColor(ContextCompat.getColor(context, R.color.status_orange));
            binding.kycStatusText.setText(context.getResources().getString(R.string.text_you_are_a_minimum_kyc_member));
        } else {
            binding.kycBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_profile_red_background));
            binding.actionButton.setText(context.getResources().getString(R.string.text_upgrade_kyc));
            binding.kycStatusText.setText(context.getResources().getString(R.string.text_to_use_wallet_complete_kyc));
            binding.kycStatusText.setTextColor(ContextCompat.getColor(context, R.color.status_red));
        }

        // Passes the last six characters of the address, along with the full address length, to
        // maskString with "X" as the mask character.
        String maskedWalletAddress = AppUtils.getInstance().maskString(AppUtils.
                getInstance().getLastCharacters(6, walletAddress), walletAddress.length(), "X");
        // The format string resource contains HTML, so the filled-in text is parsed with
        // Html.fromHtml rather than shown raw.
        binding.walletAddressText.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.text_wallet_address_dashboard),
                maskedWalletAddress)));

        binding.userNameText.setText(userName);
        binding.actionButton.setOnClickListener(this::openWalletSetup);
        binding.pinSettingsButton.setOnClickListener(this::openPinSettings);

        // When the list is null or empty, this block is skipped and the label and recycler keep
        // the visibility set in the layout.
        accounts = SessionManager.getInstance().getAccounts();
        if (accounts != null && accounts.size() > 0) {
            binding.accountsLabel.setVisibility(View.VISIBLE);
            binding.accountsRecycler.setVisibility(View.VISIBLE);

            binding.accountsRecycler.setLayoutManager(new LinearLayoutManager(context,
                    RecyclerView.VERTICAL, false));
            BankAccountAdapter transactionAdapter = new BankAccountAdapter(this.context,
                    "UBI", accounts);
            transactionAdapter.setListener(this);
            binding.accountsRecycler.setAdapter(transactionAdapter);
        }


        // Bitwise OR keeps the existing paint flags and adds underlining.
        binding.termsText.setPaintFlags(binding.termsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.termsText.setOnClickListener(this::onTermsClicked);

        return binding.getRoot();
    }


    private void openWalletSetup(View view) {
        if (PreferenceHelper.getInstance(context).getString(
                "KYC_COMPLETED", "").equalsIgnoreCase("FULL")) {
            // This flag is set only for full-KYC users, before bank selection opens.
            AmountStore.getInstance().setBankAccountFlow(true);
            AppUtils.getInstance().replaceFragment(context, SelectBankFragment.newInstance(true),
                    "WALLET_SELECT_BANK_FRAGMENT",
                    R.id.fl_main_activity, true, true);
        } else {
            // Used for MIN, missing and any other KYC value, with "FROM_PROFILE" passed as the
            // origin.
            AppUtils.getInstance().replaceFragment(context,
                    WalletLinkOptionFragment.newInstance(true, "FROM_PROFILE"), "WALLET_LINK_OPTION_FRAGMENT",
                    R.id.fl_main_activity, true, true);
        }
    }

    private void openPinSettings(View view) {
        // Passes the host context and a count of 2 to popFragmentsAndCommit, the same call
        // PinSettingsFragment makes after a PIN success.
        AppUtils.getInstance().popFragmentsAndCommit(context, 2);
    }


    @Override
    public void onResume() {
        // Reapplies the screen chrome every time the fragment returns to the foreground, replacing
        // the white status bar set in onCreate with a transparent one.
        super.onResume();
        AppUtils.getInstance().hideTitleBar(context);
        AppUtils.getInstance().setLightStatusBar((AppCompatActivity) context, 0);
        AppUtils.getInstance().showBottomMenu(context);
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.drawable.background_gradient);
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);
    }

    @Override
    public void onFlag(int flag, boolean autoLinked) {

    }

    private void onTermsClicked(View view) {
        showTermsDialog();
    }


    private void onTermsConfirmed(AppCompatCheckBox appCompatCheckBox,
                                  BottomSheetDialog bottomSheetDialog, View view) {
        // Without the tick, an alert is shown and the sheet stays open, so the user can tick the
        // box and confirm again.
        if (appCompatCheckBox.isChecked()) {
            bottomSheetDialog.dismiss();
            // A new task is created on each confirm, because an AsyncTask instance can execute
            // only once.
            new LinkAccountTask().execute();
        } else {
            PopupDialogs alertDialog = new PopupDialogs();
            alertDialog.showOkPopup(context, context.getResources().getString(R.string.text_alert),
                    "Please confirm to proceed.");
        }

    }

    /**
     * The views are looked up after setContentView, and the listener is attached after show. Both
     * calls need the layout to contain btn_continue and cb_terms_and_conditions, or findViewById
     * returns null.
     */
    private void showTermsDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(context,
                R.style.ThemeOverlay_App_BottomSheetDialog);
        dialog.setContentView(R.layout.bottom_sheet_terms_and_conditions);
        AppCompatButton confirmButton = dialog.findViewById(R.id.btn_continue);
        AppCompatCheckBox termsBox = dialog.findViewById(R.id.cb_terms_and_conditions);
        dialog.show();
        confirmButton.setOnClickListener(view -> onTermsConfirmed(termsBox, dialog, view));

    }



    public final class LinkAccountTask extends AsyncTask<Void, Void, PaymentInfo> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
        }
        @Override
        public PaymentInfo doInBackground(Void... voids) {
            TspInteractionManager profileInteractionManager = TspInteractionManager.getInstance(
                    NetworkConstants.sessionKey,
                    NetworkConstants.defaultValue);
            // The stored name goes in as title, the phone number as subtitle, an empty code, and
            // the wallet type in the url field; each is "" if absent.
            MerchantInfo2 info = new MerchantInfo2();

            info.setTitle(PreferenceHelper.getInstance(getHostContext(ProfileFragment.this)).
                    getString("USER_NAME", ""));
            info.setSubtitle(PreferenceHelper.getInstance(getHostContext(ProfileFragment.this)).
                    getString("PHONE_NUMBER", ""));
            info.setCode("");
            info.setUrl(PreferenceHelper.getInstance(getHostContext(ProfileFragment.this)).
                    getString("WALLET_TYPE", ""));


            // A new 32-character random string is generated for each run and passed with the
            // device details.
            return profileInteractionManager.registerUser(AppUtils.getInstance().generateRandomString(32),
                    DeviceInfo.getInstance().getDeviceDetails(), info);
        }

        @Override
        public void onPostExecute(PaymentInfo info) {
            AppUtils.getInstance().dismissLoader(getHostContext(ProfileFragment.this));
            // null is checked first so getErrCode is never called on a null result. Each error
            // code is tested for null before a case-insensitive comparison.
            if (info == null || !info.isSuccess()) {
                if (info == null) {
                    PopupDialogs alertDialog = new PopupDialogs();
                    alertDialog.showOkPopup(getHostContext(ProfileFragment.this),
                            getHostContext(ProfileFragment.this).getResources().getString(R.string.title_internal_server_error),
                            getHostContext(ProfileFragment.this).getResources().getString(R.string.message_internal_server_error));
                } else if (info.getErrCode() != null && info.getErrCode().equalsIgnoreCase("ERRCRTDVIC")) {
                    PopupDialogs alertDialog = new PopupDialogs();
                    alertDialog.showOkPopup(getHostContext(ProfileFragment.this),
                            getHostContext(ProfileFragment.this).getResources().getString(R.string.title_registration_failed),
                            getHostContext(ProfileFragment.this).getResources().getString(R.string.message_error_create_device));
                } else if (info.getErrCode() != null && info.getErrCode().equalsIgnoreCase("ERRREGFAILED")) {
                    PopupDialogs alertDialog = new PopupDialogs();
                    alertDialog.showOkPopup(getHostContext(ProfileFragment.this),
                            getHostContext(ProfileFragment.this).getResources().getString(R.string.title_registration_failed),
                            getHostContext(ProfileFragment.this).getResources().getString(R.string.message_err_registration_failed));

                } else if (info.getErrCode() != null && (info.getErrCode().equalsIgnoreCase("ERRINTERSERVER") ||
                        info.getErrCode().equalsIgnoreCase("ERRNOARPC"))) {
                    // ERRINTERSERVER and ERRNOARPC get the same resource texts as a null result.
                    PopupDialogs alertDialog = new PopupDialogs();
                    alertDialog.showOkPopup(getHostContext(ProfileFragment.this),
                            getHostContext(ProfileFragment.this).getResources().getString(R.string.title_internal_server_error),
                            getHostContext(ProfileFragment.this).getResources().getString(R.string.message_internal_server_error));
                } else {
                    // Any other error code shows the server's own message under the internal-error
                    // title.
                    PopupDialogs alertDialog = new PopupDialogs();
                    alertDialog.showOkPopup(getHostContext(ProfileFragment.this),
                            getHostContext(ProfileFragment.this).getResources().getString(R.string.title_internal_server_error),
                            info.getMessage());
                }
            } else {
                PopupDialogs alertDialog = new PopupDialogs();
                // On success, both listener methods are empty, so closing the popup changes
                // nothing else on the screen.
                alertDialog.showStatusPopup(getHostContext(ProfileFragment.this),
                        ContextCompat.getDrawable(getHostContext(ProfileFragment.this), R.drawable.ic_success_wallet),
                        "Mobile Number Linked Successfully",
                        "Start receiving Digital Rupee in this wallet using mobile number",
                        getHostContext(ProfileFragment.this).getResources().getString(R.string.button_ok),
                        new StartStopListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onStop() {

                            }
                        });
            }

        }
    }

    /**
     * Lets the nested task read the private context saved in onAttach; returns null before the
     * first attach.
     */
    public static Context getHostContext(ProfileFragment profileFragment) {
        return profileFragment.context;
    }
}
