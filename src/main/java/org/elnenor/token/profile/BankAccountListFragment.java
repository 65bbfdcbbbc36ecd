/*
 * Shows the accounts a bank returns for the current user and lets the user pick one to link.
 * onCreate reads the bank arguments, the session's linked accounts and the stored user
 * identifiers, and onCreateView builds the list and, when online, runs FetchAccountsTask, which
 * merges the fetched accounts into the shared accounts list and refreshes the adapter. A row tap
 * arrives through onFlag, which checks the account against linkedAccounts and, after a confirm
 * dialog, may start LinkBankTask. On success that task starts SetDefaultBankTask only when the
 * bank codes match and shouldLinkAccount is set, and otherwise pops two fragments; all three tasks
 * read and write the fragment's fields from their callbacks.
 */
package org.elnenor.token.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.BankAccountAdapter;
import binding.BankAccountListBinding;
import app.model.transfer.AccountInfo;
import app.model.transfer.ChallengeInfo;
import app.model.transfer.ContactDetails;
import app.model.transfer.CredentialBlock;
import app.model.transfer.CustomerProfile;
import app.model.transfer.TransactionDetails;
import app.wallet.FlagListener;
import app.wallet.StartStopListener;

import session.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.network.model.BankDetails;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.KeyboardHelper;
import org.elnenor.token.utils.PreferenceHelper;

/**
 * Registered as the adapter's listener in setupRecyclerView, so row selections in the list are
 * delivered to onFlag.
 */
public class BankAccountListFragment extends Fragment implements FlagListener {

  /**
   * Created in onCreateView; it is null before that, so anything touching views must run after
   * inflation.
   */
  private BankAccountListBinding binding;
  /**
   * Captured in onAttach and used for every dialog, loader and resource lookup, including the ones
   * in the async task callbacks.
   */
  private Context context;
  private BankDetails bankDetails;
  private TransactionDetails customer;
  private String bankName;

  private int selectedPosition = 0;

  private BankAccountAdapter adapter;
  /**
   * The adapter is given this same list instance, so additions made by FetchAccountsTask show up
   * after notifyDataSetChanged without copying.
   */
  private List<AccountDetails> accounts = new ArrayList<>();
  private String selectedAccountId;
  /**
   * Replaced by an empty list when the session has none, so the duplicate check in onFlag can
   * iterate without a null check on the session value.
   */
  private List<AccountDetails> linkedAccounts;

  private String userId;
  private String walletAddress;
  private String phoneNumber;
  private AccountDetails selectedAccount;

  private String userVpa;
  /**
   * Set in onFlag and read by LinkBankTask.onPostExecute to compare bank codes; it starts empty
   * rather than null so toLowerCase cannot fail before a row is chosen.
   */
  private String displayName = "";


  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Keys must match the ones written by newInstance; without arguments bankDetails and
      // bankName stay null.
      bankDetails = getArguments().getParcelable("KEY_BANK_DETAILS");
      bankName = getArguments().getString("KEY_BANK_NAME");

    }
    linkedAccounts = SessionManager.getInstance().getAccounts();
    if (null == linkedAccounts) {
      linkedAccounts = new ArrayList<>();
    }

    AppUtils.getInstance().setTitleText(context, getString(R.string.title_bank_account_list));
    // The cast requires the host to be an AppCompatActivity; any other host throws
    // ClassCastException here.
    AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.primary_color);
    AppUtils.getInstance().hideBottomMenu(context);

    // Each identifier defaults to an empty string when not stored, and the same values are later
    // sent in the fetch and link requests.
    userId = PreferenceHelper.getInstance(context).getString("USER_ID", "");
    userVpa = PreferenceHelper.getInstance(context).getString("USER_VPA", "");
    walletAddress = PreferenceHelper.getInstance(context)
        .getString("USER_WALLET_ADDRESS", "");
    phoneNumber = PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", "");

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    binding = BankAccountListBinding.inflate(inflater, container, false);

    /* get customer */
    customer = DeviceInfo.getInstance().getDeviceDetails();
    // The adapter must exist before fetchAccounts runs, because FetchAccountsTask.onPostExecute
    // assigns to it and calls notifyDataSetChanged.
    setupRecyclerView();
    if (AppUtils.getInstance().isNetworkAvailable(context)) {
      fetchAccounts();
    } else {
      new PopupDialogs().showOkPopup(context,
          context.getResources().getString(R.string.title_no_internet),
          context.getResources().getString(R.string.message_no_internet));
    }
    return binding.getRoot();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Clears the selection each time the fragment returns to the foreground; onFlag sets it again
    // from the tapped row.
    selectedAccountId = "";
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  private void setupRecyclerView() {
    // Stays an empty string when no bank name was passed, so the adapter is created with an empty
    // code instead of a lookup on null.
    String bankCode = "";
    if (bankName != null && !bankName.isEmpty()) {
      bankCode = AppUtils.getInstance().getBankCode(bankName);
    }
    binding.recyclerViewAccounts
        .setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

    adapter = new BankAccountAdapter(context, bankCode, accounts);
    adapter.setListener(this);

    binding.recyclerViewAccounts.setAdapter(adapter);
  }

  /**
   * Creates the fragment for the given bank name and bank details.
   */
  public static BankAccountListFragment newInstance(String bankName, BankDetails bankDetails) {
    Bundle args = new Bundle();
    args.putParcelable("KEY_BANK_DETAILS", bankDetails);
    args.putString("KEY_BANK_NAME", bankName);
    BankAccountListFragment fragment = new BankAccountListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void fetchAccounts() {
    // The loader shown here is dismissed in FetchAccountsTask.onPostExecute, whether the request
    // succeeded or not.
    AppUtils.getInstance().showLoader(context, getString(R.string.text_please_wait));
    FetchAccountsTask task = new FetchAccountsTask(customer);
    task.execute();
  }

  /**
   * Shows an alert and hides the list if there are no accounts.
   */
  private void updateAccountsView() {
    // Runs after every fetch, so a failed request that leaves the list empty also shows this alert
    // and hides both views.
    if (accounts.size() == 0) {
      PopupDialogs.getInstance().showOkPopupWithCallback(context,
          context.getResources().getString(R.string.text_alert),
          context.getResources().getString(R.string.message_no_account_details_available),
          new KeyboardHelper.PopupActionListener() {
            @Override
            public void onAction() {
              // Confirming the alert pops two fragments off the back stack.
              AppUtils.getInstance().popFragmentsAndCommit(context, 2);
            }

            @Override
            public void onDismiss() {
            }
          });
      binding.recyclerViewAccounts.setVisibility(View.GONE);
      binding.accountsLayout.setVisibility(View.GONE);
    } else {
      binding.accountsLayout.setVisibility(View.VISIBLE);
      binding.recyclerViewAccounts.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onFlag(int position, boolean flagState) {
    // selectedAccount is kept as a field because SetDefaultBankTask reads it later to overwrite
    // bankName.
    selectedPosition = position;
    selectedAccount = accounts.get(position);
    final AccountDetails account = accounts.get(selectedPosition);
    selectedAccountId = accounts.get(position).getAccountNumber();
    // Uses the account's trimmed status when present, otherwise the bank code looked up from
    // bankName; for example a status of "  X  " gives "X", while a null or empty status falls back
    // to the lookup.
    displayName =
        accounts != null && accounts.get(position).getStatus() != null && !accounts.get(position)
            .getStatus().isEmpty() ? accounts.get(position).getStatus().trim()
            : AppUtils.getInstance().getBankCode(bankName);

    boolean alreadyLinked = false;

    // Account numbers are compared ignoring case, so "ab12" and "AB12" count as the same account;
    // the loop keeps scanning after a match but the result is unchanged.
    if (linkedAccounts != null && linkedAccounts.size() > 0) {
      for (int i = 0; i < linkedAccounts.size(); i++) {
        if (selectedAccountId.equalsIgnoreCase(linkedAccounts.get(i).getAccountNumber())) {
          alreadyLinked = true;
        }
      }
    }

    if (alreadyLinked) {
      new PopupDialogs().showOkPopup(context,
          context.getResources().getString(R.string.text_bank_already_linked), "");
    } else {
      // The linking flow only runs from onStart of the confirm dialog's listener; onStop does
      // nothing.
      new PopupDialogs().showOkCancelPopup(context,
          context.getResources().getString(R.string.button_yes), getString(R.string.button_no),
          context.getResources().getString(R.string.message_link_bank_account), true,
          new StartStopListener() {
            @Override
            public void onStart() {
              // An account with no number skips all linking and falls through to the generic error
              // alert below.
              if (null != account && !TextUtils.isEmpty(account.getAccountNumber())) {
                if (!AppUtils.getInstance().isNetworkAvailable(context)) {
                  // With no network the dialog's onCancel refetches the account list and onConfirm
                  // pops two fragments.
                  AppUtils.getInstance().showOkCancelPopup(context,
                      context.getResources().getString(R.string.title_no_internet),
                      context.getResources().getString(R.string.message_no_internet),
                      context.getResources().getString(R.string.button_ok),
                      context.getResources().getString(R.string.button_try_again), false,
                      new AppUtils.DialogActionListener() {
                        @Override
                        public void onCancel() {
                          fetchAccounts();
                        }

                        @Override
                        public void onConfirm() {
                          AppUtils.getInstance().popFragmentsAndCommit(context, 2);
                        }
                      });
                } else if (account.getDeviceId() != null && !account.getDeviceId().isEmpty()
                    && account.getDeviceId().equalsIgnoreCase("TRUE")) {
                  // A device id equal to "TRUE" in any letter case goes to selectBank instead of a
                  // network call.
                  selectBank(selectedAccountId);
                } else if (AppUtils.getInstance().isNetworkAvailable(context)
                    && account.getDeviceId() != null && !account.getDeviceId().isEmpty()
                    && account.getDeviceId().equalsIgnoreCase("FALSE")) {
                  // A device id of "FALSE" links with an empty pin and shouldLinkAccount false, so
                  // a successful link pops two fragments instead of setting a default bank.
                  new LinkBankTask(customer, selectedAccountId, "", false).execute();
                } else if (account.getDeviceId() == null) {
                  // A missing device id takes the same link path as "FALSE"; any other value,
                  // including an empty string, reaches the generic error alert.
                  new LinkBankTask(customer, selectedAccountId, "", false).execute();
                } else {
                  new PopupDialogs().showOkPopupWithCallback(context,
                      context.getResources().getString(R.string.text_alert),
                      context.getResources().getString(R.string.message_generic_error),
                      new KeyboardHelper.PopupActionListener() {
                        @Override
                        public void onAction() {
                          AppUtils.getInstance().popFragmentsAndCommit(context, 2);
                        }

                        @Override
                        public void onDismiss() {

                        }
                      });
                }
              } else {
                new PopupDialogs().showOkPopupWithCallback(context,
                    context.getResources().getString(R.string.text_alert),
                    getString(R.string.message_generic_error),
                    new KeyboardHelper.PopupActionListener() {
                      @Override
                      public void onAction() {
                        AppUtils.getInstance().popFragmentsAndCommit(context, 2);
                      }

                      @Override
                      public void onDismiss() {

                      }
                    });
              }
            }

            @Override
            public void onStop() {

            }
          });
    }

  }

  // Currently does nothing.
  private void selectBank(String accountId) {
  }

  /**
   * Loads the bank's accounts off the main thread and merges them into the fragment's list on the
   * main thread.
   */
  public final class FetchAccountsTask extends AsyncTask<Void, Void, AccountInfo> {

    private TransactionDetails customer;
    private TspInteractionManager interactionManager;

    public FetchAccountsTask(TransactionDetails transactionDetails) {
      // The stored value is not read; doInBackground passes the fragment's customer through
      // BankAccountListFragment.this.
      this.customer = transactionDetails;
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
      // The interaction manager is fetched on the main thread before the background call uses it.
      interactionManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey,
          NetworkConstants.defaultValue);

    }

    @Override
    public AccountInfo doInBackground(Void... params) {
      // Each fetch sends a fresh 32-character random request id.
      String requestId = AppUtils.getInstance().generateRandomString(32);
      ChallengeInfo challengeInfo = new ChallengeInfo();
      challengeInfo.setPhoneNumber(phoneNumber);
      challengeInfo.setUserId(userId);
      challengeInfo.setUserVpa(userVpa);
      challengeInfo.setWalletAddress(walletAddress);

      CredentialBlock credentialBlock = new CredentialBlock();
      credentialBlock.setUserId(userId);
      credentialBlock.setMobileNumber(phoneNumber);
      credentialBlock.setVpa(userVpa);
      // Requires bankDetails to have been supplied through newInstance, since its branch name is
      // sent as the bank id.
      credentialBlock.setBankId(bankDetails.getBranchName());

      return interactionManager
          .getBankAccounts(requestId, BankAccountListFragment.this.customer, phoneNumber,
              credentialBlock);

    }

    @Override
    public void onPostExecute(AccountInfo accountInfo) {
      AppUtils.getInstance().dismissLoader(context);
      // Only successful responses add accounts; the adapter refresh and empty check below run in
      // every case.
      if (accountInfo.isSuccess()) {
        for (int i = 0; i < accountInfo.getAccounts().size(); i++) {
          AccountDetails account = accountInfo.getAccounts().get(i);
          boolean alreadyAdded = false;
          for (int j = 0; j < accounts.size(); j++) {
            // An account is skipped if its number exactly equals one already in the list, so
            // repeated fetches do not add duplicates.
            if (account.getAccountNumber().equals(accounts.get(j).getAccountNumber())) {
              alreadyAdded = true;
            }
          }
          if (!alreadyAdded) {
            // Each newly added account is marked unverified before it is shown.
            account.setVerified(false);
            accounts.add(account);
          }
        }
      }
      adapter.accounts = accounts;
      adapter.notifyDataSetChanged();
      updateAccountsView();
    }
  }

  /**
   * Sends the link request for the chosen account and, on success, either chains
   * SetDefaultBankTask or leaves the screen.
   */
  public final class LinkBankTask extends AsyncTask<Void, Void, CustomerProfile> {
    private TspInteractionManager interactionManager;
    private TransactionDetails customer;
    private String accountId;
    private String pin;
    private boolean shouldLinkAccount;

    public LinkBankTask(TransactionDetails transactionDetails, String accountId, String pin,
        boolean shouldLinkAccount) {
      this.customer = transactionDetails;
      this.accountId = accountId;
      this.pin = pin;
      this.shouldLinkAccount = shouldLinkAccount;
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
      interactionManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey,
          NetworkConstants.defaultValue);
      // This loader is dismissed at the start of onPostExecute.
      AppUtils.getInstance().showLoader(context, getString(R.string.text_please_wait));

    }

    @Override
    public CustomerProfile doInBackground(Void... params) {
      // The id is "001" followed by 32 random characters, 35 characters in all.
      String requestId = "001" + AppUtils.getInstance().generateRandomString(32);
      // ContactDetails is filled from the stored user values and the chosen account number.
      ContactDetails contactDetails = new ContactDetails();
      contactDetails.setEmail(phoneNumber);
      contactDetails.setIssuer(userId);
      contactDetails.setBankCode(userVpa);
      contactDetails.setAadhaar(walletAddress);
      contactDetails.setMobile(accountId);
      // Obtains the manager with the no-argument getInstance, not the field set in onPreExecute.
      return TspInteractionManager.getInstance().linkAccount(requestId,
          BankAccountListFragment.this.customer, contactDetails, pin);
    }

    @Override
    public void onPostExecute(CustomerProfile response) {
      AppUtils.getInstance().dismissLoader(context);
      if (response.isSuccess()) {
        // The non-short-circuit & evaluates both bank-code lookups even when shouldLinkAccount is
        // false, so bankName must be non-null here; a default is set only when both lower-cased
        // names map to the same code, ignoring case.
        if ((AppUtils.getInstance().getBankCode(bankName.toLowerCase(Locale.ROOT))
            .equalsIgnoreCase(AppUtils.getInstance()
                .getBankCode(displayName.toLowerCase(Locale.ROOT)))) & shouldLinkAccount) {
          SetDefaultBankTask task = new SetDefaultBankTask(accountId);
          task.execute();
        } else {
          AppUtils.getInstance().popTwoFragments(context);
        }
      } else {
        // On failure the server's message is shown and the fragment stays open.
        new PopupDialogs()
            .showOkPopup(context, getString(R.string.text_failed_to_link_bank),
                response.getMessage());
      }
    }
  }

  /**
   * Marks the linked account as the user's default and then leaves the screen.
   */
  public final class SetDefaultBankTask extends AsyncTask<Void, Void, AccountInfo> {

    private TspInteractionManager interactionManager;
    private String accountId;

    public SetDefaultBankTask(String accountId) {
      this.accountId = accountId;
      // The manager is fetched in the constructor, so on the thread that creates the task.
      interactionManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey,
          NetworkConstants.defaultValue);
    }

    @Override
    public AccountInfo doInBackground(Void... params) {

      // Uses the same "001" prefix plus 32 random characters as LinkBankTask.
      String requestId = "001" + AppUtils.getInstance().generateRandomString(32);

      // customer here is the fragment's field, as this task has none of its own.
      return interactionManager
          .updateDefaultAccount(requestId, customer, userId, accountId);
    }

    @Override
    public void onPostExecute(AccountInfo result) {
      AppUtils.getInstance().dismissLoader(context);
      // KYC status and the session flag are updated before the result is checked, so they change
      // even when the update fails.
      PreferenceHelper.getInstance(context).putString("KYC_COMPLETED", "FULL");
      SessionManager.getInstance().setAccountsChanged(false);

      if (selectedAccount != null && selectedAccount.getStatus() != null && !selectedAccount
          .getStatus().isEmpty()) {
        // Replaces bankName with the selected account's status when it has one.
        bankName = selectedAccount.getStatus();
      }
      List<AccountDetails> linkedAccounts = new ArrayList<>();
      linkedAccounts.add(selectedAccount);

      // Success pops two fragments at once; failure pops them only after the alert is
      // acknowledged.
      if (result.isSuccess()) {
        AppUtils.getInstance().popTwoFragments(context);
      } else {
        new PopupDialogs()
            .showOkPopupWithCallback(context,
                context.getResources().getString(R.string.text_failed_to_update_default_bank),
                result.getMessage(), new KeyboardHelper.PopupActionListener() {
                  @Override
                  public void onAction() {
                    AppUtils.getInstance().popTwoFragments(context);
                  }

                  @Override
                  public void onDismiss() {

                  }
                });
      }
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
      // The loader shown here is dismissed at the start of onPostExecute.
      AppUtils.getInstance().showLoader(context,
          context.getResources().getString(R.string.text_please_wait));

    }
  }

}
