package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.model.transfer.BankInfo;
import app.model.transfer.TransactionDetails;

import session.SessionManager;

import org.elnenor.token.R;
import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;

/*
 * Fragment that provides options wallet linking and kyc verification.
 * @see {@link Fragment}
 */
public class WalletLinkOptionScreen extends Fragment implements View.OnClickListener {

    /**
     * Lets BankDetailsTask write linkedAccount and returns the same status it stored.
     */
    public static String setLinkedAccount(WalletLinkOptionScreen walletLinkOptionScreen, String status) {
        walletLinkOptionScreen.linkedAccount = status;
        return status;
    }

    /**
     * Gives the inner task the attached context. It is null before onAttach.
     */
    public static Context getHostContext(WalletLinkOptionScreen walletLinkOptionScreen) {
        return walletLinkOptionScreen.context;
    }

    private AppCompatButton nextButton;
    private AppCompatRadioButton skipLimitedWalletRadio;
    private AppCompatRadioButton linkBankRadio;
    private AppCompatRadioButton linkAadhaarRadio;
    private RelativeLayout skipLimitedWalletLayout;
    private RelativeLayout linkBankLayout;
    private RelativeLayout linkAadhaarLayout;
    private AppCompatTextView linkBankText;
    private AppCompatTextView clickHereText;
    private View basicWalletDivider;
    private View minWalletDivider;

    private boolean fromProfile;
    private String bankName;
    private String linkedAccount = "";
    private AppCompatImageView progressStatusImage;
    private Context context;
    private TransactionDetails profile;
    private int statusCode = 0;
    private String source;


    /**
     * Setup all the views from the xml layout using the fragment's rootview.
     *
     * @param view rootview attached to this fragment.
     */
    private void bindViews(View view) {
        nextButton = view.findViewById(R.id.btn_wallet_link_option_next);
        skipLimitedWalletLayout = view.findViewById(R.id.rl_skip_limited_wallet);
        linkBankLayout = view.findViewById(R.id.rl_link_bank);
        linkAadhaarLayout = view.findViewById(R.id.rl_link_aadhaar);
        skipLimitedWalletRadio = view.findViewById(R.id.rb_skip_limited_wallet);
        linkBankRadio = view.findViewById(R.id.rb_link_bank_account);
        linkAadhaarRadio = view.findViewById(R.id.rb_link_aadhaar);
        linkBankText = view.findViewById(R.id.tvLinkBank);
        basicWalletDivider = view.findViewById(R.id.view_below_basic_wallet);
        minWalletDivider = view.findViewById(R.id.view_below_min_wallet);

        nextButton.setOnClickListener(this);
        skipLimitedWalletLayout.setOnClickListener(this);
        linkBankLayout.setOnClickListener(this);
        linkAadhaarLayout.setOnClickListener(this);
        skipLimitedWalletRadio.setOnClickListener(this);
        linkBankRadio.setOnClickListener(this);
        linkAadhaarRadio.setOnClickListener(this);

        clickHereText = view.findViewById(R.id.tv_click_here);
        clickHereText.setOnClickListener(this);


        progressStatusImage = view.findViewById(R.id.iv_progress_status_wallet_link);
        // The progress indicator is hidden when the screen is opened from the profile.
        if (fromProfile) {
            progressStatusImage.setVisibility(View.GONE);
        }

        // Set the bank name shown to the user based on the configured bank code.
        String bankCode = CLUtilities.getInstance().getBankCode();
        // bankCode must be non-null, since equalsIgnoreCase is called on it. Any unlisted code
        // falls through to Union Bank. For YES and the fallback, bankName ("YES", "UBI") differs
        // from the label shown, and bankName is what goes to WalletProfileFragment.
        if (bankCode.equalsIgnoreCase("ICICI")) {
            linkBankText.setText(String.format(context.getResources().getString(R.string.text_link_bank_account), "ICICI BANK"));
            bankName = "ICICI BANK";
        } else if (bankCode.equalsIgnoreCase("SBI")) {
            linkBankText.setText(String.format(context.getResources().getString(R.string.text_link_bank_account), "STATE BANK OF INDIA"));
            bankName = "STATE BANK OF INDIA";
        } else if (bankCode.equalsIgnoreCase("IDFC")) {
            linkBankText.setText(String.format(context.getResources().getString(R.string.text_link_bank_account), "IDFC FIRST BANK"));
            bankName = "IDFC FIRST BANK";
        } else if (bankCode.equalsIgnoreCase("BANK_A")){
            linkBankText.setText(String.format(context.getResources().getString(R.string.text_link_bank_account), "BANK_A"));
            bankName = "BANK_A";
        } else if (bankCode.equalsIgnoreCase("BANK_B")){
            linkBankText.setText(String.format(context.getResources().getString(R.string.text_link_bank_account), "BANK_B"));
            bankName = "BANK_B";
        }  else if (bankCode.equalsIgnoreCase("BANK_C")){
            linkBankText.setText(String.format(context.getResources().getString(R.string.text_link_bank_account), "BANK_C"));
            bankName = "BANK_C";
        }  else if (bankCode.equalsIgnoreCase("BANK_D")){
            linkBankText.setText(String.format(context.getResources().getString(R.string.text_link_bank_account), "BANK_D"));
            bankName = "BANK_D";
        }  else if (bankCode.equalsIgnoreCase("YES")){
            linkBankText.setText(String.format(context.getResources().getString(R.string.text_link_bank_account), "YES Bank"));
            bankName = "YES";
        } else {
            linkBankText.setText(String.format(context.getResources().getString(R.string.text_link_bank_account), "Union Bank"));
            bankName = "UBI";
        }

        // Only a stored value of "NO" hides the limited-wallet row. A missing key leaves it
        // visible.
        if (PreferenceHelper.getInstance(context).contains("KYC_COMPLETED")
                && PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "")
                .equalsIgnoreCase("NO")) {
            skipLimitedWalletLayout.setVisibility(View.GONE);
            basicWalletDivider.setVisibility(View.GONE);
        }

        // A stored "MIN" also hides the Aadhaar row and both dividers.
        if (  PreferenceHelper.getInstance(context).contains("KYC_COMPLETED")
                && PreferenceHelper.getInstance(context)
                .getString("KYC_COMPLETED", "").equalsIgnoreCase("MIN")) {
            basicWalletDivider.setVisibility(View.GONE);
            minWalletDivider.setVisibility(View.GONE);
            linkAadhaarLayout.setVisibility(View.GONE);
            skipLimitedWalletLayout.setVisibility(View.GONE);
        }


        // Request and check for bank details.
        if (AppUtils.getInstance().isNetworkAvailable(context)) {
            // Bank details are requested every time the view is built. Offline, only a popup is
            // shown and linkedAccount stays "".
            new BankDetailsTask(profile).execute();
        } else {
            new PopupDialogs().showOkPopup(context, context.getString(R.string.title_no_internet),
                    context.getString(R.string.message_no_internet));
        }

        // A null, empty or unrecognised source leaves the session source unchanged.
        if (!TextUtils.isEmpty(source) && source.equalsIgnoreCase("FROM_DASHBOARD")) {
            SessionManager.getInstance().setNavigationSource("FROM_DASHBOARD");
        } else if (!TextUtils.isEmpty(source) && source.equalsIgnoreCase("FROM_PROFILE")) {
            SessionManager.getInstance().setNavigationSource("FROM_PROFILE");
        } else if (!TextUtils.isEmpty(source) && source.equalsIgnoreCase("FROM_DE_REG_INSTRUCTION")) {
            SessionManager.getInstance().setNavigationSource("FROM_DE_REG_INSTRUCTION");
        }

        // These four calls run last and hide the same views whatever KYC_COMPLETED holds, so the
        // KYC checks above have no visible effect on them. Only the bank-link option is left on
        // screen.
        basicWalletDivider.setVisibility(View.GONE);
        minWalletDivider.setVisibility(View.GONE);
        linkAadhaarLayout.setVisibility(View.GONE);
        skipLimitedWalletLayout.setVisibility(View.GONE);

    }

    /**
     * Factory method of this {@link Fragment} class.
     * it can take parameters if required and pass it as extras bundle.
     *
     * @return the created {@link WalletLinkOptionScreen} fragment instance.
     */
    public static WalletLinkOptionScreen newInstance(boolean fromProfile, String screenName) {
        WalletLinkOptionScreen fragment = new WalletLinkOptionScreen();
        Bundle args = new Bundle();
        args.putBoolean("KEY_FRAGMENT_IS_FROM_PROFILE", fromProfile);
        // These keys must match the ones read in onCreate. The arguments bundle survives fragment
        // recreation, unlike plain fields.
        args.putString("KEY_IS_FROM", screenName);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * Attach the context of the activity to the fragment.
     * @param context current activity context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    // handle click events for all the view in the fragment.
   @Override
   public void onClick(View view) {
       if (view.getId() == R.id.btn_wallet_link_option_next) {
           if (linkBankRadio.isChecked()) {
               // linkedAccount is "" until the bank task has set it. If Next is pressed before the
               // task finishes, the profile screen receives "".
               AppUtils.getInstance().replaceFragment(context, WalletProfileFragment.newInstance(bankName, linkedAccount, fromProfile),
                       "WALLET_PROFILE_FRAGMENT", R.id.fl_main_activity, true, true);
           } else if (skipLimitedWalletRadio.isChecked()) {
               // User wants to only create limited wallet.
               PreferenceHelper.getInstance(context).putString("KYC_COMPLETED", "NO");
               AppUtils.getInstance().replaceFragment(context, DashboardFragment.newInstance(),
                       "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
               linkBankRadio.setChecked(false);
           } else if (linkAadhaarRadio.isChecked()) {
               PreferenceHelper.getInstance(context).putString("KYC_COMPLETED", "NO");
               onNoKycSelected();
           } else {
               // With no option checked, Next shows an alert and stays on this screen.
               new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert),
                       context.getResources().getString(R.string.message_select_wallet));
           }

       } else if (view.getId() == R.id.rl_skip_limited_wallet || view.getId() == R.id.rb_skip_limited_wallet) {
           skipLimitedWalletRadio.setChecked(true);
           linkBankRadio.setChecked(false);
           linkAadhaarRadio.setChecked(false);
       } else if (view.getId() == R.id.rl_link_bank || view.getId() == R.id.rb_link_bank_account) {
           skipLimitedWalletRadio.setChecked(false);
           linkBankRadio.setChecked(true);
           linkAadhaarRadio.setChecked(false);
       } else if (view.getId() == R.id.rl_link_aadhaar || view.getId() == R.id.rb_link_aadhaar) {
           skipLimitedWalletRadio.setChecked(false);
           linkBankRadio.setChecked(false);
           linkAadhaarRadio.setChecked(true);
       } else if(view.getId() == R.id.tv_click_here) {
           AppUtils.getInstance().replaceFragment(context, KycTableFragment.newInstance(),
                   "KYC_TABLE_FRAGMENT", R.id.fl_main_activity, true, true);
       }

   }

    /**
     * Callback when a user has chosen the no kyc option; currently does nothing.
     */
    private void onNoKycSelected() {
    }

    /**
     * Initialize all the bundle data.
     *
     * @param savedInstanceState previous instance saved state data.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is already set here, because onAttach runs before onCreate.
        AppUtils.getInstance().hideBottomMenu(context);
        if (getArguments() != null) {
            fromProfile = getArguments().getBoolean("KEY_FRAGMENT_IS_FROM_PROFILE");
            source = getArguments().getString("KEY_IS_FROM");
        }
    }

    /**
     * Inflate the xml resource file to create the layout UI.
     *
     * @param inflater           xml parser to get the view elements.
     * @param container          parent container of this fragment.
     * @param savedInstanceState previous instance saved state data.
     * @return rootview attached to this fragment.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_link_option, container, false);
    }

    /**
     * Callback when after fragment all the data has been set up and view layout is ready.
     * Update the title and status bar color theme for the activity and user interaction. Populate
     * all the views and setup any data which can be updated on the UI.
     *
     * @param view               rootview attached to this fragment.
     * @param savedInstanceState previous instance saved state data.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppUtils.getInstance().setTitleText(context, context.getString(R.string.title_kyc_process));
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.primary_color);
        // profile must be set before bindViews, because bindViews starts BankDetailsTask with it.
        profile = DeviceInfo.getInstance().getDeviceDetails();
        bindViews(view);
    }

    /**
     * Fetches the bank details for the user's phone number and stores the linked account.
     */
    public final class BankDetailsTask extends AsyncTask<Void, Void, BankInfo> {
        private TspInteractionManager interactionManager;
        private TransactionDetails profile;

        public BankDetailsTask(TransactionDetails profile) {
            this.profile = profile;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(getHostContext(WalletLinkOptionScreen.this),
                    getHostContext(WalletLinkOptionScreen.this).getResources().getString(R.string.text_please_wait));
            // The interaction manager is fetched on the main thread before doInBackground uses it.
            interactionManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey,
                    NetworkConstants.defaultValue);
        }

        @Override
        public BankInfo doInBackground(Void... voids) {
            // Each request gets a new 16-character random transaction id.
            String transactionId = AppUtils.getInstance().generateRandomString(16);
            // If no phone number is stored, an empty string is sent.
            return interactionManager.getBankList(transactionId, profile, PreferenceHelper.getInstance(getHostContext(WalletLinkOptionScreen.this)).getString("PHONE_NUMBER", ""));
        }

        @Override
        public void onPostExecute(BankInfo bankInfo) {
            // The loader is dismissed before the result is checked, so it closes on success and on
            // failure.
            AppUtils.getInstance().dismissLoader(getHostContext(WalletLinkOptionScreen.this));
            if (bankInfo != null && bankInfo.isSuccess()) {
                // On a successful response with a null or empty list, linkedAccount keeps its
                // earlier value, "" on first load. Entries with a null or empty bank name or
                // mobile number are skipped and change nothing.
                if (bankInfo.getBanks() != null && bankInfo.getBanks().size() > 0) {
                    for (int i = 0; i < bankInfo.getBanks().size(); i++) {
                        // Check if correct data is received from the bank.
                        if (bankInfo.getBanks().get(i) != null && bankInfo.getBanks().get(i).getBankName() != null && !bankInfo.getBanks().get(i).getBankName().isEmpty()
                                && bankInfo.getBanks().get(i).getMobileNumber() != null && !bankInfo.getBanks().get(i).getMobileNumber().isEmpty()) {

                            // The mobile number field is compared with the literal "true" as a
                            // flag. The first bank whose value matches, ignoring case, supplies
                            // its bank name as linkedAccount.
                            if (bankInfo.getBanks().get(i).getMobileNumber().equalsIgnoreCase("true")) {
                                WalletLinkOptionScreen.setLinkedAccount(WalletLinkOptionScreen.this, bankInfo.getBanks().get(i).getBankName());
                                // Returning here makes the first match final, so later entries
                                // cannot overwrite it with "1".
                                return;
                            } else {
                                // A non-matching entry sets "1", but a later matching entry still
                                // replaces it.
                                WalletLinkOptionScreen.setLinkedAccount(WalletLinkOptionScreen.this, "1");
                            }
                        }
                    }
                }
            } else {
                // A null or unsuccessful response marks the account as "1".
                WalletLinkOptionScreen.setLinkedAccount(WalletLinkOptionScreen.this, "1");
            }
        }
    }
}
