/*
 * Onboarding screen that loads the user's accounts at the chosen bank, lets them pick one and link
 * it for full KYC, or choose a limited wallet and go on. onViewCreated starts FetchBankListTask;
 * its result either fills the account list or shows a no-account layout chosen by the stored
 * "KYC_COMPLETED" value ("NO", "MIN" or "FULL"). The account button calls startAccountLinking,
 * whose credential callback runs LinkBankTask; on success that stores the new KYC status and
 * navigates away. The inner tasks read the fragment's fields through the static accessors.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.adapter.AccountListAdapter;
import token.TokenDetails;
import app.wallet.OnboardingStep;
import app.model.transfer.AccountInfo;
import app.model.transfer.BankGroup;
import app.model.transfer.CredentialBlock;
import app.model.transfer.DataItem;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.TransactionDetails;
import app.model.transfer.WalletInfo;
import account.AccountDetail;
import session.SessionManager;

import java.util.List;
import java.util.Locale;

import org.elnenor.token.R;
import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;

public class WalletProfileFragment extends Fragment implements View.OnClickListener {
    private AppCompatButton selectAccountButton;
    private AppCompatButton nextButton;
    private AppCompatTextView accountNotFoundText;
    private AppCompatTextView walletAddressText;
    private AppCompatTextView mobileNumberText;
    private AppCompatImageView progressStatusImage;
    private RelativeLayout skipWalletLayout;
    private AppCompatRadioButton skipWalletRadio;
    private RelativeLayout linkAadhaarLayout;
    private AppCompatRadioButton linkAadhaarRadio;
    /**
     * Device and session details from DeviceInfo, loaded in onViewCreated.
     */
    private TransactionDetails userSession;
    private RecyclerView accountRecyclerView;
    private AccountListAdapter accountAdapter;
    private AppCompatTextView walletUserNameText;
    private AppCompatTextView benefitsText;
    private AppCompatTextView minKycMessageText;
    private RadioGroup optionsGroup;
    private LinearLayoutCompat linkedAccountsLayout;
    private LinearLayoutCompat noAccountLayout;
    /**
     * When true, bindViews hides the progress image.
     */
    private boolean fromProfile;

    private String bankName;
    /**
     * Empty until onCreate reads the arguments; FetchBankListTask sends it as the bank id.
     */
    private String bankId = "";

    private String selectedAccountNumber;
    /**
     * Starts as an empty object rather than null, so the account-button check can call
     * getAccountNumber before the user has chosen an account.
     */
    private AccountDetails selectedAccount = new AccountDetails();

    /**
     * Set in onAttach and used for resources, preferences, dialogs and navigation, including from
     * the tasks' callbacks.
     */
    private Context hostContext;

    /**
     * The bundle keys written here are the ones onCreate reads back. setArguments keeps them when
     * the framework recreates the fragment.
     */
    public static WalletProfileFragment newInstance(String selectedBankName, String bankId, Boolean fromProfile) {
        Bundle args = new Bundle();
        args.putString("KEY_FRAGMENT_BANK_SELECTED", selectedBankName);
        args.putString("KEY_BANK_ID", bankId);
        args.putBoolean("KEY_FRAGMENT_IS_FROM_PROFILE",fromProfile);
        WalletProfileFragment fragment = new WalletProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }



    /**
     * Handles every click this fragment listens to, dispatching on the view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_next) {
            // The button's label picks the mode. renderAccounts and FetchBankListTask change it to
            // "go to home" when no accounts came back and KYC is already MIN or FULL.
            if (nextButton.getText().toString().equalsIgnoreCase(hostContext.getResources().getString(R.string.button_go_to_home))) {
                // Even in home mode, a stored "NO" status blocks the dashboard and shows the
                // complete-KYC alert.
                if (PreferenceHelper.getInstance(hostContext).getString("KYC_COMPLETED", "").equalsIgnoreCase("NO")) {
                    new PopupDialogs().showOkPopup(hostContext,
                            hostContext.getResources().getString(R.string._alert), hostContext.getResources().getString(R.string.message_complete_kyc));
                } else {
                    AppUtils.getInstance().replaceFragment(hostContext, DashboardFragment.newInstance(),
                            "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
                }
            } else {
                // Skipping records "NO" as the KYC status before opening the dashboard, so later
                // checks on this screen see the limited wallet.
                if (skipWalletRadio.isChecked()) {
                    PreferenceHelper.getInstance(hostContext).putString("KYC_COMPLETED", "NO");
                    AppUtils.getInstance().replaceFragment(hostContext, DashboardFragment.newInstance(),
                            "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
                    linkAadhaarRadio.setChecked(false);
                } else if (linkAadhaarRadio.isChecked()) {
                    loadUserSession();
                } else if (!PreferenceHelper.getInstance(hostContext).contains("KYC_COMPLETED") || PreferenceHelper.getInstance(hostContext).getString("KYC_COMPLETED", "").equalsIgnoreCase("NO")) {
                    new PopupDialogs().showOkPopup(hostContext,
                            hostContext.getResources().getString(R.string._alert), hostContext.getResources().getString(R.string.message_complete_kyc));
                } else {
                    AppUtils.getInstance().replaceFragment(hostContext, DashboardFragment.newInstance(),
                            "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
                }
            }
        } else if (view.getId() == R.id.btn_wallet_profile_bank_account_selected) {
            // Linking needs an account number, which only the adapter callback through
            // setSelectedAccount supplies.
            if (selectedAccount != null && selectedAccount.getAccountNumber() != null) {
                startAccountLinking(OnboardingStep.FULL_KYC);
            } else {
                new PopupDialogs().showOkPopup(hostContext, getString(R.string._alert),
                        getString(R.string.text_please_select_account));
            }
        } else if (view.getId() == R.id.tv_benefits_of_min_kyc) {
            AppUtils.getInstance().replaceFragment(hostContext, KycTableFragment.newInstance(),
                    "KYC_TABLE_FRAGMENT", R.id.fl_main_activity, true, true);
        } else if (view.getId() == R.id.rl_skip_limited_wallet || view.getId() == R.id.rb_skip_limited_wallet) {
            skipWalletRadio.setChecked(true);
            linkAadhaarRadio.setChecked(false);
        }else if(view.getId() == R.id.rl_link_aadhaar|| view.getId() == R.id.rb_link_aadhaar){
            skipWalletRadio.setChecked(false);
            linkAadhaarRadio.setChecked(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, bankName and fromProfile keep their defaults. bankName then stays
        // null, which renderAccounts and bindViews do not expect.
        if (getArguments() != null) {
            bankName = getArguments().getString("KEY_FRAGMENT_BANK_SELECTED");
            bankId = getArguments().getString("KEY_BANK_ID");
            fromProfile = getArguments().getBoolean("KEY_FRAGMENT_IS_FROM_PROFILE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_profile, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any earlier selection each time the fragment resumes, so the user must pick an
        // account again before linking.
        selectedAccount = new AccountDetails();
        if (accountAdapter != null) {
            accountAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the session before the task starts so it can be handed to the task.
        userSession = DeviceInfo.getInstance().getDeviceDetails();
        // AsyncTask delivers onPostExecute later on the main thread, after bindViews below has
        // finished, so the views it touches already exist.
        new FetchBankListTask(userSession).execute();
        bindViews(view);
    }

    /**
     * Shows the list when there are accounts. Otherwise the no-account layout is shown in every
     * case, and a stored "MIN" or "FULL" status also hides the KYC options and turns the next
     * button into "go to home".
     */
    private void renderAccounts(List<AccountDetails> accountsList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostContext,
                LinearLayoutManager.VERTICAL, false);

        if (accountsList != null && accountsList.size() > 0) {
            linkedAccountsLayout.setVisibility(View.VISIBLE);
            // bankName is lower-cased for the adapter and must not be null here. Tapping a row
            // calls setSelectedAccount.
            accountAdapter = new AccountListAdapter(hostContext, bankName.toLowerCase(Locale.ROOT), accountsList, accountDetails -> setSelectedAccount(accountDetails));
            accountRecyclerView.setLayoutManager(layoutManager);
            accountRecyclerView.setAdapter(accountAdapter);
        } else {
            if (PreferenceHelper.getInstance(hostContext).contains("KYC_COMPLETED") && PreferenceHelper.getInstance(hostContext).getString("KYC_COMPLETED", "").equalsIgnoreCase("MIN")) {
                noAccountLayout.setVisibility(View.VISIBLE);
                benefitsText.setVisibility(View.GONE);
                minKycMessageText.setVisibility(View.GONE);
                optionsGroup.setVisibility(View.GONE);
                nextButton.setText(hostContext.getResources().getString(R.string.button_go_to_home));
            } else if (PreferenceHelper.getInstance(hostContext).contains("KYC_COMPLETED") && PreferenceHelper.getInstance(hostContext).getString("KYC_COMPLETED", "").equalsIgnoreCase("FULL")) {
                linkedAccountsLayout.setVisibility(View.GONE);
                benefitsText.setVisibility(View.GONE);
                minKycMessageText.setVisibility(View.GONE);
                optionsGroup.setVisibility(View.GONE);
                nextButton.setText(hostContext.getResources().getString(R.string.button_go_to_home));
            } else {
                linkedAccountsLayout.setVisibility(View.GONE);
            }
            noAccountLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setSelectedAccount(AccountDetails accountDetails) {
        selectedAccount = accountDetails;
        selectedAccountNumber = selectedAccount.getAccountNumber();
    }

    /**
     * Fetches the user's accounts at bankId in the background and hands them to the fragment, with
     * a loader shown meanwhile.
     */
    public final class FetchBankListTask extends AsyncTask<Void, Void, AccountInfo> {
        private TspInteractionManager interactionManager;
        private TransactionDetails userSession;

        public FetchBankListTask(TransactionDetails userSession) {
            super();
            this.userSession = userSession;

        }

        /**
         * Builds a credential block from the stored phone number and VPA plus bankId, and tags the
         * request with a random 32-character message id.
         */
        @Override
        public AccountInfo doInBackground(Void... Void) {
            String messageId = AppUtils.getInstance().generateRandomString(32);
            CredentialBlock credentialBlock = new CredentialBlock();
            credentialBlock.setMobileNumber(PreferenceHelper.getInstance(hostContext).getString("PHONE_NUMBER", ""));
            credentialBlock.setMobileNumber(PreferenceHelper.getInstance(hostContext).getString("PHONE_NUMBER", ""));
            credentialBlock.setVpa(PreferenceHelper.getInstance(hostContext).getString("USER_VPA", ""));
            credentialBlock.setBankId(bankId);
            // Replaces the session the constructor received with a fresh read, so the value sent
            // is the one current at request time.
            userSession = DeviceInfo.getInstance().getDeviceDetails();

            // interactionManager is set in onPreExecute, which AsyncTask runs before this method.
            return interactionManager.getBankAccounts(messageId, userSession,
                    PreferenceHelper.getInstance(hostContext).getString("PHONE_NUMBER", ""), credentialBlock);
        }

        @Override
        public void onPostExecute(AccountInfo accounts) {
            // The loader is dismissed first, whatever the result.
            AppUtils.getInstance().dismissLoader(hostContext);
            // Success needs a non-null result that reports success and has at least one account.
            // Anything else, including a failed request that returns null, falls to the no-account
            // layouts.
            if (accounts != null && accounts.isSuccess() && accounts.getAccounts()!= null && accounts.getAccounts().size() > 0) {
                applyAccounts(WalletProfileFragment.this, accounts.getAccounts());
            } else {
                // Same branches as the empty case in renderAccounts, reached through the static
                // accessors.
                if (PreferenceHelper.getInstance(hostContext).contains("KYC_COMPLETED") && PreferenceHelper.getInstance(hostContext).getString("KYC_COMPLETED", "").equalsIgnoreCase("MIN")) {
                    getNoAccountLayout(WalletProfileFragment.this).setVisibility(View.VISIBLE);
                    getBenefitsText(WalletProfileFragment.this).setVisibility(View.GONE);
                    getMinKycMessageText(WalletProfileFragment.this).setVisibility(View.GONE);
                    getOptionsGroup(WalletProfileFragment.this).setVisibility(View.GONE);
                    getNextButton(WalletProfileFragment.this).setText(getHostContext(WalletProfileFragment.this).getResources().getString(R.string.button_go_to_home));
                } else if (PreferenceHelper.getInstance(hostContext).contains("KYC_COMPLETED") && PreferenceHelper.getInstance(hostContext).getString("KYC_COMPLETED", "").equalsIgnoreCase("FULL")) {
                    getLinkedAccountsLayout(WalletProfileFragment.this).setVisibility(View.GONE);
                    getBenefitsText(WalletProfileFragment.this).setVisibility(View.GONE);
                    getMinKycMessageText(WalletProfileFragment.this).setVisibility(View.GONE);
                    getOptionsGroup(WalletProfileFragment.this).setVisibility(View.GONE);
                    getNextButton(WalletProfileFragment.this).setText(getHostContext(WalletProfileFragment.this).getResources().getString(R.string.button_go_to_home));
                } else {
                    getLinkedAccountsLayout(WalletProfileFragment.this).setVisibility(View.GONE);
                }
                getNoAccountLayout(WalletProfileFragment.this).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the thread that called execute, before the background work starts.
            AppUtils.getInstance().showLoader(hostContext,
                    hostContext.getResources().getString(R.string.text_message_fetch_bank_list));
            interactionManager = TspInteractionManager
                    .getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        }
    }


    /**
     * Asks CLUtilities for the user's credentials for the given step, with a fresh request id. The
     * callback continues the linking once the data items arrive.
     */
    private void startAccountLinking(OnboardingStep step) {
        String messageId = AppUtils.getInstance().generateRequestId();

        CLUtilities.ResultCallback callback =null;
        // Only FULL_KYC gets a callback; any other step passes null.
        if (step == OnboardingStep.FULL_KYC) {
            callback = new CLUtilities.ResultCallback(messageId) {
                @Override
                public void onResult(List<DataItem> dataItemList) {
                    // A null or empty credential list ends the flow with a server-error popup.
                    if (dataItemList == null || dataItemList.size() == 0) {
                        new PopupDialogs().showOkPopup(getHostContext(WalletProfileFragment.this),
                                getHostContext(WalletProfileFragment.this).getResources().getString(R.string.title_internal_server_error),
                                getHostContext(WalletProfileFragment.this).getResources().getString(R.string.message_generic_error));
                    } else {
                        // Links the account chosen at click time as a "KYC" call and marks the
                        // result as "FULL".
                        new LinkBankTask(dataItemList, value, "KYC", getSelectedAccount(WalletProfileFragment.this).getAccountNumber(), "FULL").execute();
                    }
                }
            };
        }

        // Any exception while requesting credentials shows a linking-failed popup, and no task
        // starts.
        try {
            TokenDetails tokenInfo = new TokenDetails();
            String token = CLUtilities.getInstance().getCurrentTimestamp();

            CLUtilities.getInstance().requestCredential(hostContext, messageId,
                    PreferenceHelper.getInstance(getContext()).getString("PHONE_NUMBER", ""),
                    "",
                    step,
                    "", "", tokenInfo, callback, token);
        } catch (Exception e) {
            new PopupDialogs().showOkPopup(hostContext,
                    hostContext.getResources().getString(R.string.title_account_linking_failed),
                    "Something went wrong, please try again later.");
        }
    }

    /**
     * Finds the views, wires their click listeners and fills them from stored preferences. Casting
     * hostContext to AppCompatActivity requires the host activity to be one.
     */
    private void bindViews(View view) {
        AppUtils.getInstance().setTitleText(hostContext, hostContext.getString(R.string.title_account_linking));
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) hostContext, R.color.primary_color);
        selectAccountButton = view.findViewById(R.id.btn_wallet_profile_bank_account_selected);
        selectAccountButton.setOnClickListener(this);
        walletAddressText = view.findViewById(R.id.tv_wallet_profile_address);
        mobileNumberText = view.findViewById(R.id.tv_wallet_profile_mobile_no);
        progressStatusImage = view.findViewById(R.id.iv_progress_status_wallet_profile);
        benefitsText = view.findViewById(R.id.tv_benefits_of_min_kyc);
        minKycMessageText = view.findViewById(R.id.tv_minimum_kyc_message);
        optionsGroup = view.findViewById(R.id.rg_options);
        benefitsText.setOnClickListener(this);
        skipWalletLayout = view.findViewById(R.id.rl_skip_limited_wallet);
        linkAadhaarLayout = view.findViewById(R.id.rl_link_aadhaar);
        skipWalletRadio = view.findViewById(R.id.rb_skip_limited_wallet);
        linkAadhaarRadio = view.findViewById(R.id.rb_link_aadhaar);
        skipWalletLayout.setOnClickListener(this);
        linkAadhaarLayout.setOnClickListener(this);
        skipWalletRadio.setOnClickListener(this);
        linkAadhaarRadio.setOnClickListener(this);

        accountNotFoundText = view.findViewById(R.id.tv_account_not_found);
        // The not-found message is formatted with the bank name and the stored phone number, in
        // that order.
        accountNotFoundText.setText(String.format(hostContext.getResources().getString(R.string.text_no_linked_account_found), bankName,
                PreferenceHelper.getInstance(hostContext).getString("PHONE_NUMBER", "")));

        nextButton = view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        walletAddressText.setText(PreferenceHelper.getInstance(hostContext).getString("USER_WALLET_ADDRESS", ""));
        mobileNumberText.setText(PreferenceHelper.getInstance(hostContext).getString("PHONE_NUMBER", ""));

        if(fromProfile){
            progressStatusImage.setVisibility(View.GONE);
        }
        walletUserNameText = view.findViewById(R.id.tv_wallet_user_name);
        walletUserNameText.setText(PreferenceHelper.getInstance(hostContext).getString("USER_NAME", ""));

        accountRecyclerView = view.findViewById(R.id.rv_user_linked_bank_account);
        linkedAccountsLayout = view.findViewById(R.id.ll_linked_account_found);
        noAccountLayout = view.findViewById(R.id.ll_linked_account_not_found);
    }

    private void loadUserSession() {
        new StringBuilder().append("001").append(AppUtils.getInstance().generateRandomString(32));
        userSession = DeviceInfo.getInstance().getDeviceDetails();
    }

    /**
     * Registers the chosen account for the wallet in the background, then stores the KYC status
     * and moves on to either wallet recovery or the dashboard.
     */
    public final class LinkBankTask extends AsyncTask<Void, Void, WalletInfo> {
        public List<DataItem> dataItemList;
        public String msgId;
        public String linkBankCallType;
        public String selectedAccountNumber;
        public String kycStatus;

        public LinkBankTask(List<DataItem> dataItemList, String msgId, String linkCallType, String accountNumber, String kycStatus) {
            this.dataItemList = dataItemList;
            this.msgId = msgId;
            this.linkBankCallType = linkCallType;
            this.selectedAccountNumber = accountNumber;
            this.kycStatus = kycStatus;
        }

        /**
         * Builds the request envelope from device details, the stored VPA and name, fixed code,
         * version and type values, and kycStatus. A "WALLET" group carries the wallet address, the
         * version code under TSPID, the wallet type and the account number.
         */
        @Override
        public WalletInfo doInBackground(Void... voids) {

            TspInteractionManager interactionManager = TspInteractionManager
                    .getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
            ResponseEnvelope responseEnvelope = new ResponseEnvelope();
            TransactionDetails userSessionDetails = DeviceInfo.getInstance().getDeviceDetails();
            responseEnvelope.setTransactionDetails(userSessionDetails);
            PreferenceHelper.getInstance(getContext())
                    .getString("PHONE_NUMBER", "");
            responseEnvelope.setVpa(PreferenceHelper.getInstance(getHostContext(WalletProfileFragment.this)).getString("USER_VPA", ""));
            responseEnvelope.setName(PreferenceHelper.getInstance(getHostContext(WalletProfileFragment.this)).getString("USER_NAME", ""));
            responseEnvelope.setCode("0000");
            responseEnvelope.setVersion("1");
            responseEnvelope.setType("PERSON");
            responseEnvelope.setKycStatus(kycStatus);
            BankGroup bankGroup = new BankGroup();
            bankGroup.setGroupId("WALLET");
            bankGroup.addBank(new AccountDetail("WALLETADDRESS", PreferenceHelper.getInstance(getHostContext(WalletProfileFragment.this)).getString("USER_WALLET_ADDRESS", "")));
            bankGroup.addBank(new AccountDetail("TSPID", CLUtilities.getInstance().getVersionCode()));
            bankGroup.addBank(new AccountDetail("TYPE", PreferenceHelper.getInstance(getHostContext(WalletProfileFragment.this)).getString("WALLET_TYPE", "")));
            bankGroup.addBank(new AccountDetail("ACNUM", selectedAccountNumber));
            responseEnvelope.addBankGroup(bankGroup);
            // Sends the envelope together with the credential data items, the call type and "set",
            // keyed by msgId and the stored phone number.
            return interactionManager.registerMobile(msgId, PreferenceHelper.getInstance(getHostContext(WalletProfileFragment.this)).getString("PHONE_NUMBER", ""),
                    responseEnvelope, dataItemList, linkBankCallType, "set");
        }


        @Override
        public void onPostExecute(WalletInfo walletInfo) {
            AppUtils.getInstance().dismissLoader(getHostContext(WalletProfileFragment.this));
            // On failure the server's message is shown when a response exists; a null response
            // gets the generic error text.
            if (walletInfo == null || !walletInfo.isSuccess()) {
                new PopupDialogs().showOkPopup(getHostContext(WalletProfileFragment.this),
                        getHostContext(WalletProfileFragment.this).getResources().getString(R.string.text_failed_to_link_bank),
                        walletInfo != null ? walletInfo.getMessage()
                                : getHostContext(WalletProfileFragment.this).getResources().getString(R.string.message_generic_error));
            } else {
                // The status is saved before navigating, so the "KYC_COMPLETED" checks elsewhere
                // on this screen see the new value.
                PreferenceHelper.getInstance(getHostContext(WalletProfileFragment.this))
                        .putString("KYC_COMPLETED", kycStatus);
                // In recovery mode, the PIN success screen opens only when user details with a
                // user id exist, and those details get the new KYC status first.
                if (SessionManager.getInstance().isWalletRecovery()) {

                    getNextButton(WalletProfileFragment.this).setText("Recover Your Wallet");
                    if (SessionManager.getInstance().getUserDetails() != null && SessionManager.getInstance().getUserDetails().getUserId() != null) {
                        SessionManager.getInstance().getUserDetails().setKycStatus(kycStatus);
                        AppUtils.getInstance().replaceFragment(getHostContext(WalletProfileFragment.this), WalletPinSuccessFragment.newInstance(true),
                                "WALLET_CREATE_WALLET_PIN_SUCCESS_FRAGMENT", R.id.fl_main_activity, false, true);
                    } else {
                        new PopupDialogs().showOkPopup(getHostContext(WalletProfileFragment.this),
                                getHostContext(WalletProfileFragment.this).getResources().getString(R.string._alert),
                                getHostContext(WalletProfileFragment.this).getResources().getString(R.string.message_generic_error));
                    }
                } else {
                    AppUtils.getInstance().replaceFragment(getHostContext(WalletProfileFragment.this), DashboardFragment.newInstance(),
                            "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);

                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(getHostContext(WalletProfileFragment.this),
                    getHostContext(WalletProfileFragment.this).getResources().getString(R.string.text_please_wait));
        }
    }

    /**
     * The static accessors below let the inner task classes reach the fragment's fields. Each
     * returns the field as it is, so a view field stays null until bindViews has run.
     */
    public static Context getHostContext(WalletProfileFragment walletProfileFragment) {
        return walletProfileFragment.hostContext;
    }

    public static String getBankId(WalletProfileFragment walletProfileFragment) {
        return walletProfileFragment.bankId;
    }

    /**
     * Takes a raw List and passes it straight to renderAccounts.
     */
    public static void applyAccounts(WalletProfileFragment walletProfileFragment, List accounts) {
        walletProfileFragment.renderAccounts(accounts);
    }

    public static LinearLayoutCompat getNoAccountLayout(WalletProfileFragment walletProfileFragment) {
        return walletProfileFragment.noAccountLayout;
    }

    public static AppCompatTextView getBenefitsText(WalletProfileFragment walletProfileFragment) {
        return walletProfileFragment.benefitsText;
    }

    public static AppCompatTextView getMinKycMessageText(WalletProfileFragment walletProfileFragment) {
        return walletProfileFragment.minKycMessageText;
    }

    public static RadioGroup getOptionsGroup(WalletProfileFragment walletProfileFragment) {
        return walletProfileFragment.optionsGroup;

    }

    public static AppCompatButton getNextButton(WalletProfileFragment walletProfileFragment) {
        return walletProfileFragment.nextButton;
    }

    public static LinearLayoutCompat getLinkedAccountsLayout(WalletProfileFragment walletProfileFragment) {
        return walletProfileFragment.linkedAccountsLayout;
    }

    public static AccountDetails getSelectedAccount(WalletProfileFragment walletProfileFragment) {
        return walletProfileFragment.selectedAccount;
    }
}
