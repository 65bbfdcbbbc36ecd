/*
 * Lets the user pick a bank from a searchable list and then opens the next screen. setupViews
 * shows the bank list cached in SessionManager when it is not empty. Otherwise it starts
 * FetchBanksTask when the network is available, or shows a no-internet popup and the empty state.
 * Tapping a bank stores it through the adapter listener, and Next passes the selection to
 * BankAccountListFragment or WalletProfileFragment depending on AmountStore. Lifecycle order
 * matters: onAttach stores the context, onCreate reads fromProfile, onViewCreated loads
 * profileData before setupViews, and onResume clears the selected name.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.BankDetails;
import org.elnenor.token.profile.BankAccountListFragment;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.KeyboardHelper;
import org.elnenor.token.utils.PreferenceHelper;

import app.model.transfer.BankInfo;
import app.model.transfer.TransactionDetails;
import session.SessionManager;
import ui.adapter.BankListAdapter;

/**
 * A fragment to select bank.
 */
public class SelectBankFragment extends Fragment implements View.OnClickListener, KeyboardHelper.PopupActionListener {
    /**
     * Assigned in onAttach and used by every view helper, every popup and every FetchBanksTask
     * callback.
     */
    private Context context;
    /**
     * Read from the arguments in onCreate. When true, the status image is hidden, and the flag is
     * passed on to WalletProfileFragment.
     */
    private boolean fromProfile;
    private AppCompatTextView noDataText, bankLabelText, bankNameText;
    private AppCompatImageView statusImage;
    /**
     * An empty selectedBankId means no bank is chosen, and onClick will not go on while it is
     * empty.
     */
    private String selectedBankId = "", selectedCode ="";
    private AppCompatButton nextButton;
    private AppCompatAutoCompleteTextView searchInput;
    /**
     * Filled only by FetchBanksTask. It is cleared before each refill, so a repeated fetch does
     * not duplicate entries.
     */
    private List<BankDetails> banks = new ArrayList<>();
    private RecyclerView recyclerView;
    private TransactionDetails profileData;
    /**
     * Replaced on each showBanks call. The search text watcher reads this field, so it filters
     * whichever adapter is attached at that moment.
     */
    private BankListAdapter adapter;
    private BankDetails selectedBank;
    /**
     * The flag goes into the arguments bundle, which the fragment framework keeps across
     * recreation. onCreate reads it back with the same key.
     */
    public static SelectBankFragment newInstance(boolean fromProfile) {
        SelectBankFragment fragment = new SelectBankFragment();
        Bundle args = new Bundle();
        args.putBoolean("KEY_FRAGMENT_IS_FROM_PROFILE", fromProfile);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new adapter around the given list and attaches it with a vertical layout manager.
     * The caller must have looked up recyclerView first.
     */
    private void showBanks(List<BankDetails> banks){
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        adapter = new BankListAdapter(context);
        adapter.setBanks(banks);
        adapter.setListener(new BankListAdapter.BankSelectListener() {
            @Override
            public void onBankSelected(BankDetails bankDetails) {
                // The whole BankDetails is kept for the bank account flow. selectedBankId takes
                // the bank's name, which both next screens take first, and selectedCode the bank's
                // id (getBranchName), which the wallet profile sends as the bank id.
                selectedBank = bankDetails;
                selectedBankId = bankDetails.getBankName();
                selectedCode = bankDetails.getBranchName();
                KeyboardHelper.getInstance().hideKeyboard(context);
            }

            @Override
            public void onFilterCleared() {
                // Clearing the filter drops the selection, so Next shows the no-bank popup again
                // until another bank is picked.
                selectedBank = null;
                selectedBankId = "";
                selectedCode = "";
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setupViews(View view) {
        AppUtils.getInstance().setTitleText(context, getString(R.string.title_select_your_bank));
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.primary_color);
        AppUtils.getInstance().hideBottomMenu(context);
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.primary_color);
        bankLabelText = view.findViewById(R.id.tv_select_bank_label);
        searchInput = view.findViewById(R.id.tv_search_bank);
        // Each edit reruns the adapter's filter with the full current text.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s.toString());;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        recyclerView = view.findViewById(R.id.rvBankList);
        nextButton = view.findViewById(R.id.btn_wallet_bank_select_next);
        noDataText = view.findViewById(R.id.tv_select_bank_no_data_found);
        nextButton.setOnClickListener(this);
        statusImage = view.findViewById(R.id.iv_select_bank_status);
        bankNameText = view.findViewById(R.id.tv_bank_name);
        // Only a cached list that is not empty skips the network. A missing SessionManager, a null
        // list or an empty list all go to the fetch path or the offline path.
        if (SessionManager.getInstance() != null && SessionManager.getInstance().getBanks() != null && SessionManager.getInstance().getBanks().size() > 0) {
            showBanks(SessionManager.getInstance().getBanks());
            bankLabelText.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            searchInput.setVisibility(View.VISIBLE);
        } else {
            if (AppUtils.getInstance().isNetworkAvailable(context)) {
                // The task reads profileData, which onViewCreated sets before it calls setupViews.
                new FetchBanksTask(profileData).execute();
            } else {
                PopupDialogs popupDialogs = new PopupDialogs();
                // This fragment is the listener, so pressing OK runs onAction below.
                popupDialogs.showOkPopupWithCallback(context,
                        getString(R.string.title_no_internet),
                        getString(R.string.message_no_internet), this);
                // Shows the empty state by hiding the list, the search box, the label and the Next
                // button.
                noDataText.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                bankLabelText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                searchInput.setVisibility(View.GONE);
            }
        }
        if (fromProfile) {
            statusImage.setVisibility(View.GONE);
        }
    }

    /**
     * Setting null text fires the text watcher, which refilters the adapter with an empty string.
     */
    private void clearSearchOnUnfocus(View view, boolean isFocused) { if (!isFocused) searchInput.setText(null); }

    @Override
    public void onAction() {
        // Called from the no-internet popup's OK button, and passes a count of 2 to
        // popFragmentsAndCommit.
        AppUtils.getInstance().popFragmentsAndCommit(context, 2);
    }

    @Override
    public void onDismiss() {
        //do nothing
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_wallet_bank_select_next:
                // Blocks Next when no bank is selected. This also covers the state right after
                // onResume, which clears selectedBankId.
                if (selectedBankId.isEmpty()) {
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(context,
                            context.getResources().getString(R.string.error_no_bank_selected),
                            context.getResources().getString(R.string.error_please_select_bank));
                    return;
                }
                // AmountStore picks the next screen. The bank account flow gets the name and the
                // BankDetails, and the wallet profile gets the name, the id and fromProfile.
                if (AmountStore.getInstance().isBankAccountFlow()) {
                    AppUtils.getInstance().replaceFragment(
                            context, BankAccountListFragment.newInstance(selectedBankId, selectedBank),
                            "BANK_LIST", R.id.fl_main_activity, true, true);
                } else{
                    AppUtils.getInstance().replaceFragment(
                            context, WalletProfileFragment.newInstance(selectedBankId, selectedCode, fromProfile),
                            "WALLET_PROFILE_FRAGMENT", R.id.fl_main_activity, true, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            fromProfile = getArguments().getBoolean("KEY_FRAGMENT_IS_FROM_PROFILE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_select_bank, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the name is cleared here. selectedCode and selectedBank keep their last values, but
        // Next stays blocked until a bank is picked again.
        selectedBankId = "";
        searchInput.clearFocus();
        // Registered on each resume. Losing focus empties the search box and so resets the filter.
        searchInput.setOnFocusChangeListener((view, isFocused) -> clearSearchOnUnfocus(view, isFocused));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setupViews, because the fetch task is built from profileData.
        profileData = DeviceInfo.getInstance().getDeviceDetails();
        setupViews(view);
    }

    /**
     * Non-static inner task that reads the fragment's context, views and banks list and calls
     * showBanks, so it needs the fragment's views in place when it finishes. onPreExecute runs on
     * the main thread before doInBackground, which is why networkManager can be set there.
     */
    public final class FetchBanksTask extends AsyncTask<Void, Void, BankInfo> implements AppUtils.DialogActionListener {
        private TspInteractionManager networkManager;
        private TransactionDetails profileData;

        public FetchBanksTask(TransactionDetails profileData) {
            this.profileData = profileData;
        }

        @Override
        public BankInfo doInBackground(Void... v) {
            // Builds a new 16-character transaction id for each request.
            String txnId = AppUtils.getInstance().generateRandomString(16);
            // The phone number comes from preferences under PHONE_NUMBER, with an empty string
            // when none is stored.
            return networkManager.getBankList(txnId,
                    profileData,  PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""));
        }

        @Override
        public void onPostExecute(BankInfo bankInfo) {
            // The loader from onPreExecute is closed first, so it goes away on every result
            // branch.
            AppUtils.getInstance().dismissLoader(context);
            if (bankInfo.isSuccess()) {
                // A success with no bank list shows a one-button popup with this task as the
                // listener, so OK reaches onConfirm. The early return leaves the views as
                // setupViews left them.
                if(bankInfo.getBanks()==null){
                    AppUtils.getInstance().showOkCancelPopup(context,
                            context.getResources().getString(R.string.title_fetch_bank_failed),
                            context.getResources().getString(R.string.message_no_bank_alert), context.getResources().getString(R.string.button_ok), null, false,this);
                    return;
                }

                banks.clear();
                // A success with an empty list skips this block and falls through to the
                // empty-state code at the end, with no popup.
                if(bankInfo.getBanks().size() != 0){
                    banks.addAll(bankInfo.getBanks());
                    noDataText.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    bankLabelText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    searchInput.setVisibility(View.VISIBLE);
                    // Caching the list here lets the next visit to this screen take the cached
                    // path in setupViews.
                    SessionManager.getInstance().setBanks(banks);
                    showBanks(banks);
                    adapter.notifyDataSetChanged();
                    return;
                }


            } else {
                // The error code picks the popup text. ERRINTERSERVER is matched case-sensitively,
                // the other two codes ignore case, and any other code shows the server's own
                // message. In every case, OK calls popFragmentsAndCommit with a count of 2.
                if(bankInfo.getErrCode().equals("ERRINTERSERVER")) {
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopupWithCallback(context,
                            context.getResources().
                                    getString(R.string.title_internal_server_error),
                            context.getResources().
                                    getString(R.string.message_internal_server_error) ,new KeyboardHelper.PopupActionListener() {
                                @Override
                                public void onAction() {
                                    AppUtils.getInstance().popFragmentsAndCommit(context, 2);
                                }
                                @Override
                                public void onDismiss() {
                                }
                            } );
                }
                else if(bankInfo.getErrCode().equalsIgnoreCase("ERRCRTDVIC")){
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopupWithCallback(context,
                            context.getResources().
                                    getString(R.string.title_fetch_bank_failed),
                            context.getResources().
                                    getString(R.string.message_error_create_device) ,new KeyboardHelper.PopupActionListener() {
                                @Override
                                public void onAction() {
                                    AppUtils.getInstance().popFragmentsAndCommit(context, 2);
                                }
                                @Override
                                public void onDismiss() {
                                }
                            } );
                }
                else if(bankInfo.getErrCode().equalsIgnoreCase("ERRNOBANK")) {
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopupWithCallback(context,
                            context.getResources().
                                    getString(R.string.title_fetch_bank_failed),
                            context.getResources().
                                    getString(R.string.message_no_bank_alert) ,new KeyboardHelper.PopupActionListener() {
                                @Override
                                public void onAction() {
                                    AppUtils.getInstance().popFragmentsAndCommit(context, 2);
                                }
                                @Override
                                public void onDismiss() {
                                }
                            } );
                }
                else {
                    PopupDialogs popupDialogs = new PopupDialogs();
                    // If the server message is null or empty, showOkPopupWithCallback hides the
                    // message view and only the title shows.
                    popupDialogs.showOkPopupWithCallback(context,
                            context.getResources().
                                    getString(R.string.title_internal_server_error),
                                    bankInfo.getMessage(), new KeyboardHelper.PopupActionListener() {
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
            // Reached by every failure and by a success with an empty list. The screen switches to
            // the no-data state.
            noDataText.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            bankLabelText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            searchInput.setVisibility(View.GONE);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
            // Obtained here, before doInBackground runs, so the background call has a manager to
            // use.
            networkManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        }

        /**
         * Pressing OK on the popup from the null-list branch lands here.
         */
        @Override
        public void onConfirm() {
            AppUtils.getInstance().popFragmentsAndCommit(context, 2);
        }

        @Override
        public void onCancel() {
            // do nothing
        }
    }

}
