/*
 * Shows the user's linked bank accounts with a header of user name, VPA, wallet address and KYC
 * status, and lets the user add a bank, make an account the default, or unlink one. The account
 * list comes from AppUtils.fetchAccountDetails, whose callback copies SessionManager's accounts
 * into the shared accounts field and hands the same list to the adapter. A row tap arrives in
 * onCodeMessage, which records selectedPosition; the unlink button later reads that position. Both
 * AsyncTasks show a loader first, dismiss it when done, and refetch the list on success. Setup
 * depends on lifecycle order: context is set in onAttach, the binding and adapter in onCreateView,
 * and click listeners in onViewCreated.
 */
package org.elnenor.token.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.LinkedAccountAdapter;
import androidx.core.content.ContextCompat;
import databinding.FragmentFactory;
import app.wallet.CodeMessageListener;
import app.wallet.StartStopListener;
import app.model.transfer.AccountInfo;
import app.model.transfer.AddressInfo;
import app.model.transfer.CustomerProfile;
import app.model.transfer.TransactionDetails;

import session.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.onboarding.SelectBankFragment;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;

/**
 * Implements CodeMessageListener so the adapter can report row events back through onCodeMessage.
 */
public class BankAccountsFragment extends Fragment implements CodeMessageListener {

    private Context context;
    private FragmentFactory binding;

    /**
     * Held by both this fragment and the adapter; each place that replaces this list also assigns
     * the new list to adapter.accounts so the two stay on one object.
     */
    private List<AccountDetails> accounts;
    private LinkedAccountAdapter adapter;

    /**
     * Device details captured once in onCreate and passed to both network tasks.
     */
    private TransactionDetails accountRequest;
    private String userName = "";
    private String vpa = "";
    /**
     * Index of the last tapped row, set in onCodeMessage and read by the unlink flow; it starts at
     * 0, so unlinking before any tap acts on the first row.
     */
    private int selectedPosition = 0;
    private String selectedAccountId = "";
    private String pendingText = "";
    private String pendingToken;
    /**
     * Read from preferences in onCreateView; shown in the header and also sent as the city field
     * of the unlink request.
     */
    private String walletAddress = "";
    private String selectedAccountRef = "";
    private AccountDetails selectedAccount;

    // Called once the account details have been fetched
    private void onAccountsFetched(Void result) {
        accounts = SessionManager.getInstance().getAccounts();
        ensureAccountList();
        // Reassigning the adapter's field keeps the adapter on the same list object as this
        // fragment before it is told to redraw.
        adapter.accounts = accounts;
        adapter.notifyDataSetChanged();

        refreshView();
    }

    /**
     * Marks the bank-account flow in AmountStore before replacing the main container with
     * SelectBankFragment under the tag WALLET_SELECT_BANK_FRAGMENT.
     */
    private void openBankSelection(View v) {
        AmountStore.getInstance().setBankAccountFlow(true);
        AppUtils.getInstance().replaceFragment(context, SelectBankFragment.newInstance(true), "WALLET_SELECT_BANK_FRAGMENT", R.id.fl_main_activity, true, true);
    }

    /**
     * Unlinks the account at selectedPosition. If the bank name derived from the account's status
     * equals the one derived from the literal "UBI" and its transaction-limit field reads "TRUE"
     * in any case, deletion is refused with a popup; otherwise a No/Yes confirmation is shown.
     */
    private void onUnlinkClicked(View v) {
        // get throws on an empty list or an out-of-range position; refreshView hides the unlink
        // button when the list is empty.
        AccountDetails acc = accounts.get(selectedPosition);
        if (AppUtils.getInstance().getBankNameFromVpa("UBI".toLowerCase(Locale.ROOT)).equalsIgnoreCase(AppUtils.getInstance().getBankNameFromVpa(acc.getStatus().toLowerCase(Locale.ROOT))) && acc.getTransactionLimit().equalsIgnoreCase("TRUE")) {
            new PopupDialogs().showOkPopup(context, getString(R.string.text_could_not_delete), getString(R.string.message_could_not_delete_bank));
            // Clears the row's primary flag and swaps the buttons so the row no longer shows as
            // selected after the refusal.
            accounts.get(selectedPosition).setPrimary(false);
            binding.deLinkButton.setVisibility(View.GONE);
            binding.addBankButton.setVisibility(View.VISIBLE);
            adapter.notifyItemChanged(selectedPosition);
        } else {
            // onStart of the listener only resets the selection and buttons; onStop checks the
            // captured account and starts UnlinkAccountTask.
            new PopupDialogs().showOkCancelPopup(context, context.getResources().getString(R.string.button_no), context.getResources().getString(R.string.button_yes), context.getResources().getString(R.string.message_de_link_account), true, new StartStopListener() {
                @Override
                public void onStart() {
                    accounts.get(selectedPosition).setPrimary(false);
                    binding.deLinkButton.setVisibility(View.GONE);
                    binding.addBankButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStop() {
                    // Uses acc, captured before the popup opened, so the account unlinked is the
                    // one selected when the button was pressed even if selectedPosition changes
                    // while the popup is open.
                    AccountDetails account = acc;
                    if (account != null) {
                        if (account.getAccountNumber() == null || TextUtils.isEmpty(account.getAccountNumber())) {
                            new PopupDialogs().showOkPopup(context, getString(R.string.message_generic_error), "");
                        } else {
                            if (AppUtils.getInstance().isNetworkAvailable(context)) {
                                // Returning here skips the reset below, because UnlinkAccountTask
                                // updates the list itself when it finishes.
                                new UnlinkAccountTask(accountRequest, account.getAccountNumber()).execute();
                                return;
                            } else {
                                new PopupDialogs().showOkPopup(context, getString(R.string.title_no_internet), getString(R.string.message_no_internet));
                            }
                        }
                    } else {
                        new PopupDialogs().showOkPopup(context, getString(R.string.message_generic_error), "");
                    }
                    // Reached on every path that does not start the task: the row is deselected
                    // and the add button shown again.
                    accounts.get(selectedPosition).setPrimary(false);
                    binding.addBankButton.setVisibility(View.VISIBLE);
                    adapter.notifyItemChanged(selectedPosition);
                }
            });
        }
    }

    private void onOpenScreenClicked(View v) {
        // Pops two back-stack entries through popFragmentsAndCommit.
        AppUtils.getInstance().popFragmentsAndCommit(context, 2);
    }

    /**
     * The empty-list case shows the no-accounts text and hides both the list and the unlink
     * button. The add-bank button is first made visible and then hidden again only when
     * KYC_COMPLETED is neither FULL nor MIN, so the KYC state has the last word on it.
     */
    private void refreshView() {
        binding.headerLayout.setVisibility(View.VISIBLE);
        binding.accountsLayout.setVisibility(View.VISIBLE);

        if (accounts.size() == 0) {
            binding.noAccountsText.setVisibility(View.VISIBLE);
            binding.accountsRecyclerView.setVisibility(View.GONE);
            binding.deLinkButton.setVisibility(View.GONE);
        } else {
            binding.noAccountsText.setVisibility(View.GONE);
            binding.accountsRecyclerView.setVisibility(View.VISIBLE);
            binding.deLinkButton.setVisibility(View.VISIBLE);
        }

        binding.addBankButton.setVisibility(View.VISIBLE);

        binding.vpaText.setText(String.format(context.getResources().getString(R.string.text_vpa), vpa));
        binding.bankLogo.setImageDrawable(CLUtilities.getInstance().getBankIcon(context));

        // KYC_COMPLETED is compared ignoring case; a missing key reads as "" and falls to the last
        // branch, giving the red background and a hidden add button.
        if (PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "").equalsIgnoreCase("FULL")) {
            binding.addBankButton.setVisibility(View.VISIBLE);
            binding.profileBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_profile_green_background));
            binding.kycStatusText.setText(context.getResources().getString(R.string.text_you_are_a_full_kyc_customer));
            binding.kycStatusText.setTextColor(ContextCompat.getColor(context, R.color.color_status_green));
        } else if (PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "").equalsIgnoreCase("MIN")) {
            binding.addBankButton.setVisibility(View.VISIBLE);
            binding.profileBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_profile_orange_background));
            binding.kycStatusText.setTextColor(ContextCompat.getColor(context, R.color.status_orange));
            binding.kycStatusText.setText(context.getResources().getString(R.string.text_you_are_a_minimum_kyc_member));
        } else {
            binding.addBankButton.setVisibility(View.GONE);
            binding.profileBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_profile_red_background));
            binding.kycStatusText.setText(context.getResources().getString(R.string.text_to_use_wallet_complete_kyc));
            binding.kycStatusText.setTextColor(ContextCompat.getColor(context, R.color.status_red));
        }
        // fromHtml parses the formatted resource as HTML, so markup in the string renders, with
        // walletAddress inserted at the format placeholder.
        binding.walletAddressText.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.text_wallet_address_dashboard), walletAddress)));
        binding.userNameText.setText(userName);
        binding.vpaText.setText(String.format(context.getResources().getString(R.string.text_vpa), vpa));
    }

    /**
     * Callers check for a network first; the result arrives in onAccountsFetched, which replaces
     * the list and calls refreshView.
     */
    private void loadAccounts() {
        AppUtils.getInstance().fetchAccountDetails(context, this::onAccountsFetched);
    }

    private void ensureAccountList() {
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
    }

    private void setupRecyclerView() {
        // Must run after the binding is inflated. The adapter gets this fragment as its listener,
        // so row events reach onCodeMessage.
        binding.accountsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new LinkedAccountAdapter(context, accounts);
        adapter.setListener(this);
        binding.accountsRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onCodeMessage(int position, String message) {
        selectedPosition = position;
        selectedAccountId = accounts.get(position).getAccountNumber();
        selectedAccountRef = accounts.get(position).getStatus();

        if (message.equalsIgnoreCase("status")) {
            binding.deLinkButton.setVisibility(View.GONE);
            if (AppUtils.getInstance().isNetworkAvailable(context)) {
                new FetchAccountsTask(selectedAccountId).execute();
            } else {
                new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_no_internet), context.getResources().getString(R.string.message_no_internet));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);
        accountRequest = DeviceInfo.getInstance().getDeviceDetails();
        AppUtils.getInstance().hideTitleBar(context);
        AppUtils.getInstance().hideBottomMenu(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        binding = FragmentFactory.inflate(inflater, container, false);
        userName = PreferenceHelper.getInstance(context).getString("USER_NAME", "");
        vpa = PreferenceHelper.getInstance(context).getString("USER_VPA", "");
        walletAddress = PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "");
        ensureAccountList();
        setupRecyclerView();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppUtils.getInstance().isNetworkAvailable(context)) {
            loadAccounts();
        } else {
            new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_no_internet), context.getResources().getString(R.string.message_no_internet));
        }
        AppUtils.getInstance().hideTitleBar(context);
        AppUtils.getInstance().setLightStatusBar((AppCompatActivity) context, 0);
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.white);
        AppUtils.getInstance().showBottomMenu(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.addBankButton.setOnClickListener(this::openBankSelection);
        binding.deLinkButton.setOnClickListener(this::onUnlinkClicked);

        binding.backButton.setOnClickListener(this::onOpenScreenClicked);
    }

    /**
     * Makes one account the default through updateDefaultAccount and reloads the list on success.
     */
    public final class FetchAccountsTask extends AsyncTask<Void, Void, AccountInfo> {
        private String accountId;
        private TspInteractionManager tspInteractionManager;

        public FetchAccountsTask(String accNo) {
            this.accountId = accNo;
            tspInteractionManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        }

        @Override
        public AccountInfo doInBackground(Void... params) {
            // A new request id is built for each call: the literal "001" followed by the result of
            // generateRandomString(32).
            String mRequestAmountID = "001" + AppUtils.getInstance().generateRandomString(32);
            return tspInteractionManager.updateDefaultAccount(mRequestAmountID, accountRequest, "", accountId);
        }

        @Override
        public void onPostExecute(AccountInfo result) {
            AppUtils.getInstance().dismissLoader(context);
            if (result.isSuccess()) {
                accounts = new ArrayList<>();
                adapter.accounts = accounts;
                adapter.notifyDataSetChanged();
                if (AppUtils.getInstance().isNetworkAvailable(context)) {
                    loadAccounts();
                } else {
                    new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_no_internet), context.getResources().getString(R.string.message_no_internet));
                }
            } else {
                new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_failed_to_link_bank), result.getMessage());
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loader shown here before the background work is dismissed at the start of
            // onPostExecute.
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
        }
    }

    /**
     * Keeps its own reference to the request passed in, rather than the fragment's field, along
     * with the account number to unlink.
     */
    public final class UnlinkAccountTask extends AsyncTask<Void, Void, CustomerProfile> {
        private String accountId;
        private TransactionDetails accountRequest;
        private TspInteractionManager tspInteractionManager;

        public UnlinkAccountTask(TransactionDetails request, String accNo) {
            this.accountId = accNo;
            accountRequest = request;
            tspInteractionManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        }

        @Override
        public CustomerProfile doInBackground(Void... params) {
            String mRegistrationReqMsgID = "001" + AppUtils.getInstance().generateRandomString(32);
            AddressInfo address = new AddressInfo();
            address.setLine1(PreferenceHelper.getInstance(context).getString("USER_ID", ""));
            address.setPinCode(accountId);
            address.setCity(walletAddress);
            return tspInteractionManager.deLinkAccount(mRegistrationReqMsgID, this.accountRequest, address);
        }

        @Override
        public void onPostExecute(CustomerProfile result) {
            AppUtils.getInstance().dismissLoader(context);
            if (result.isSuccess()) {
                // The row is found by the account number this task was started with.
                for (int i = 0; i < accounts.size(); i++) {
                    if (accountId.equals(accounts.get(i).getAccountNumber())) {
                        accounts.remove(i);
                        adapter.notifyItemRemoved(i);
                        break;
                    }
                }
                binding.deLinkButton.setVisibility(View.GONE);
                refreshView();
                loadAccounts();
            } else {
                new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_failed_to_link_bank), result.getMessage());
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Uses the fragment's getString; the loader stays up until onPostExecute dismisses it.
            AppUtils.getInstance().showLoader(context, getString(R.string.text_please_wait));
        }
    }
}
