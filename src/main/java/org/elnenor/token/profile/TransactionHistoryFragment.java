/*
 * Shows the user's wallet header and transaction history, lets the user narrow the list by typed
 * search or by a type filter in a bottom sheet, and opens a status screen for a tapped
 * transaction. onCreateView builds the header from stored preferences and starts
 * TransactionHistoryTask, whose result fills the shared transactions list that every type filter
 * reads from. Tapping a row runs TransactionDetailsTask, which fetches that one transaction and
 * replaces this fragment with a status fragment chosen by its type. Both tasks use the context
 * saved in onAttach, so they expect the fragment to be attached when they run.
 */
package org.elnenor.token.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import session.SessionManager;

import app.wallet.CodeListener;

import adapters.TransactionAdapter;

import app.adapter.FilterAdapter;
import app.binding.TransactionHistoryBinding;
import app.model.FilterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import androidx.core.content.ContextCompat;

import landenex.cbdc.web.vo.OliveUtils;

import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.loadtoken.LoadTokenStatusFragment;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.receiveToken.ReceiveTokenStatusFragment;
import org.elnenor.token.receiveToken.TokenStatusFragment;
import org.elnenor.token.sendtoken.SendTokenStatusFragment;
import org.elnenor.token.unloadtoken.UnloadTokenStatusFragment;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.KeyboardHelper;
import org.elnenor.token.utils.PreferenceHelper;

import app.model.transfer.PayDetails;
import app.model.transfer.TransactionRecord;
import app.model.transfer.TxnDetail;

/**
 * Acts as the click listener for the filter label and icon, and as the CodeListener that
 * FilterAdapter calls with the index of the tapped filter row.
 */
public class TransactionHistoryFragment extends Fragment implements View.OnClickListener, CodeListener {
    /**
     * Full history from the last successful fetch, in the order the server returned it; every type
     * filter starts from this list, and onDestroyView clears it so a recreated view does not
     * append a second copy.
     */
    private List<TxnDetail> transactions;
    private TransactionHistoryBinding binding;
    /**
     * Saved in onAttach and used for resources, preferences, loaders and dialogs; the casts in
     * onResume require it to be the hosting MainActivity.
     */
    private Context context;
    private TransactionAdapter transactionAdapter;
    /**
     * Read from the IS_FROM argument in onCreate and checked in onCreateView.
     */
    private String sourceScreen;
    private FilterAdapter filterAdapter;
    /**
     * Null until showFilterSheet first runs; onCode dismisses whichever dialog was created last.
     */
    private BottomSheetDialog filterSheet;
    /**
     * Five filter rows in the fixed order All, Sent, Receive, Load, Unload; their positions are
     * the indices onCode switches on.
     */
    private List<FilterItem> filterItems = new ArrayList<>();
    private RecyclerView filterRecycler;
    /**
     * Id of the row tapped most recently; the details result handler uses it to build the
     * locked-token preference key.
     */
    private String transactionId;

    private void openTransactionDetails(TxnDetail transactionDetail) {

        // Rows with no type are ignored, so no loader or request starts for them. The id is stored
        // on the fragment before the task runs because onPostExecute reads this field, not the
        // task's own copy.
        if (transactionDetail != null && transactionDetail.getTxnType() != null) {
            transactionId = transactionDetail.getTxnId();
            new TransactionDetailsTask(transactionDetail.getTxnId()).execute();
        }
    }

    /**
     * Takes a View only so it fits the close icon's click listener as a method reference.
     */
    private void hideFilterSheet(View view) {
        filterSheet.dismiss();
    }

    /**
     * The value is stored under IS_FROM and read back in onCreate; passing
     * KEY_FRAGMENT_IS_FROM_PROFILE marks the session as entered from the profile.
     */
    public static TransactionHistoryFragment newInstance(String param1) {
        TransactionHistoryFragment fragment = new TransactionHistoryFragment();
        Bundle args = new Bundle();
        args.putString("IS_FROM", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new dialog and FilterAdapter on each opening, but over the same filterItems list,
     * so the row chosen last time still shows as selected.
     */
    private void showFilterSheet() {
        filterSheet = new BottomSheetDialog(context, R.style.ThemeOverlay_App_BottomSheetDialog);
        filterSheet.setContentView(R.layout.bottom_sheet_filter_transactions);
        AppCompatImageView ivClose;
        ivClose = filterSheet.findViewById(R.id.iv_close);
        filterRecycler = filterSheet.findViewById(R.id.rv_transaction_filter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        filterRecycler.setLayoutManager(linearLayoutManager);
        filterAdapter = new FilterAdapter(context, filterItems);
        // Row taps reach onCode through this listener.
        filterAdapter.setListener(this);
        filterRecycler.setAdapter(filterAdapter);
        ivClose.setOnClickListener(this::hideFilterSheet);

        filterSheet.show();
    }

    /**
     * Non-empty: the status text turns INVISIBLE, keeping its space, and the search box is shown.
     * Null or empty: the no-transaction message is shown and the search box is taken out of the
     * layout with GONE, since there is nothing to search.
     */
    private void updateEmptyState(List<TxnDetail> transactions) {
        if (transactions != null && !transactions.isEmpty() && transactions.size() > 0) {
            binding.tvHistoryStatus.setVisibility(View.INVISIBLE);
            binding.tvSearchHistory.setVisibility(View.VISIBLE);
        } else {
            binding.tvHistoryStatus.setVisibility(View.VISIBLE);
            binding.tvHistoryStatus.setText(
                    context.getResources().getString(R.string.text_no_transaction_displayed));
            binding.tvSearchHistory.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the whole fragment because views, dialogs and tasks all need it.
        this.context = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both controls route through onClick to the same bottom sheet.
        binding.tvTransactionFilter.setOnClickListener(this);
        binding.ivTransactionFilter.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was made through newInstance; otherwise
        // sourceScreen stays null and the profile flag is left alone.
        if (getArguments() != null) {
            sourceScreen = getArguments().getString("IS_FROM");
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // The match ignores case, and this code only ever sets the flag to true, never back to
        // false.
        if (sourceScreen != null
                && sourceScreen.equalsIgnoreCase("KEY_FRAGMENT_IS_FROM_PROFILE")) {
            SessionManager.getInstance().setFromProfile(true);
        }

        binding = TransactionHistoryBinding.inflate(inflater, container, false);

        // Runs once per view creation and appends five rows, which stays correct only because
        // onDestroyView empties the list; it also makes sure transactions is non-null before a
        // fetch result is appended to it.
        initFilterItems();

        // The stored wallet address is substituted into the string resource and the result is
        // parsed as HTML, so markup in the resource renders; a missing preference substitutes an
        // empty string.
        binding.tvAboutWalletAddress.setText(
                Html.fromHtml(
                        String.format(
                                context.getResources().getString(R.string.text_wallet_address_dashboard),
                                PreferenceHelper.getInstance(context)
                                        .getString("USER_WALLET_ADDRESS", ""))));
        binding.tvUserName.setText(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
        binding.tvAboutWalletVpa.setText(
                String.format(
                        context.getResources().getString(R.string.text_vpa),
                        PreferenceHelper.getInstance(context).getString("USER_VPA", "")));

        binding.ivDashboardBankLogo.setImageDrawable(CLUtilities.getInstance().getBankIcon(context));
        // KYC status picks the avatar background, ignoring case: FULL gives green, MIN gives
        // orange, and anything else, including the empty default when nothing is stored, gives
        // red.
        if (PreferenceHelper.getInstance(context)
                .getString("KYC_COMPLETED", "")
                .equalsIgnoreCase("FULL")) {
            binding.ivAboutWalletProfilePic.setBackground(
                    ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_profile_green_background));
        } else if (PreferenceHelper.getInstance(context)
                .getString("KYC_COMPLETED", "")
                .equalsIgnoreCase("MIN")) {
            binding.ivAboutWalletProfilePic.setBackground(
                    ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_profile_orange_background));
        } else {
            binding.ivAboutWalletProfilePic.setBackground(
                    ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_profile_red_background));
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        binding.rvHistory.setLayoutManager(layoutManager);

        // The adapter reports tapped rows to openTransactionDetails.
        transactionAdapter = new TransactionAdapter(context, true, this::openTransactionDetails);
        binding.rvHistory.setAdapter(transactionAdapter);
        binding.tvSearchHistory.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence charSequence, int i, int i1, int i2) {}

                    @Override
                    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                        // Each change passes the whole current text, not just the edited part, to
                        // the adapter's Filter.
                        transactionAdapter.getFilter().filter(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {}
                });
        // History is fetched only when a network is available; offline, a popup is shown and the
        // list stays empty until the view is created again.
        if (AppUtils.getInstance().isNetworkAvailable(context)) {
            new TransactionHistoryTask().execute();
        } else {
            PopupDialogs alertDialog = new PopupDialogs();
            alertDialog.showOkPopup(
                    context,
                    context.getString(R.string.title_no_internet),
                    context.getString(R.string.message_no_internet));
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying both lists lets the next onCreateView start clean: initFilterItems would
        // otherwise add a second set of five rows, and the next fetch would append to the old
        // history.
        if (filterItems != null) {
            filterItems.clear();
        }

        if (transactions != null) {
            transactions.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen: hides the keyboard, shows the bottom menu with the
        // history item checked, and resets the status bar colour, window background and system UI
        // flags.
        KeyboardHelper.getInstance().hideKeyboard(context);
        AppUtils.getInstance().showBottomMenu(context);
        ((MainActivity) context).checkBottomMenuItem(R.id.bnv_history);
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.drawable.background_gradient);
        AppUtils.getInstance().setSystemUiVisibility((AppCompatActivity) context, 0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_user_profile_picture) {
            AppUtils.getInstance()
                    .replaceFragment(
                            context,
                            new ProfileFragment2(),
                            "PROFILE FRAGMENT",
                            R.id.fl_main_activity,
                            true,
                            true);
        } else if (view.getId() == R.id.tv_transaction_filter
                || view.getId() == R.id.iv_transaction_filter) {
            // Opens a fresh sheet each time, whether the label or the icon was tapped.
            showFilterSheet();
        }
    }

    private void initFilterItems() {
        if (null == filterItems) {
            filterItems = new ArrayList<>();
        }
        if (null == transactions) {
            transactions = new ArrayList<>();
        }
        // Order matters: onCode reads index 0 as All, 1 as Sent (PAY), 2 as Receive (RECEIVE), 3
        // as Load (CREDIT) and 4 as Unload (DEBIT).
        filterItems.add(new FilterItem(getResources().getString(R.string.text_filter_all), true));
        filterItems.add(
                new FilterItem(getResources().getString(R.string.text_filter_sent), false));
        filterItems.add(
                new FilterItem(getResources().getString(R.string.text_filter_receive), false));
        filterItems.add(new FilterItem(getResources().getString(R.string.text_filter_load), false));
        filterItems.add(
                new FilterItem(getResources().getString(R.string.text_filter_unload), false));
    }

    /**
     * Called with the tapped row's index; it first marks exactly that row selected and refreshes
     * each row, then rebuilds the displayed list from transactions for the chosen type and closes
     * the sheet. An index outside 0 to 4 changes only the selection marks.
     */
    @Override
    public void onCode(int item) {
        List<TxnDetail> filterTransactionList = new ArrayList<>();
        for (int i = 0; i < filterItems.size(); i++) {
            filterItems.get(i).setSelected(i == item);
            filterAdapter.notifyItemChanged(i);
        }
        switch (item) {
            case 0:
                {
                    // to show all transactions
                    transactionAdapter.replaceTransactions(
                            AppUtils.reverseList((List<TxnDetail>) transactions));
                    transactionAdapter.notifyDataSetChanged();
                    // All uses the full list, so the empty state reflects the whole history.
                    updateEmptyState(transactions);
                    break;
                }
            case 1:
                {
                    // to show PAY transactions
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        filterTransactionList =
                                transactions.stream()
                                        .filter(
                                                txn -> TransactionHistoryFragment.isPay(txn))
                                        .collect(Collectors.toList());
                    } else {
                        for (int i = 0; i < transactions.size(); i++) {
                            if (transactions.get(i).getTxnType().equalsIgnoreCase("PAY")) {
                                filterTransactionList.add(transactions.get(i));
                            }
                        }
                    }
                    // The filtered list goes through AppUtils.reverseList as the full list does,
                    // and the empty state then follows only this filtered list, so a type with no
                    // entries shows the no-transaction message.
                    transactionAdapter.replaceTransactions(
                            AppUtils.reverseList(filterTransactionList));
                    transactionAdapter.notifyDataSetChanged();
                    updateEmptyState(filterTransactionList);
                    break;
                }
            case 2:
                {
                    // to show RECEIVE transactions
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        filterTransactionList =
                                transactions.stream()
                                        .filter(
                                                txn -> TransactionHistoryFragment.isReceive(txn))
                                        .collect(Collectors.toList());
                    } else {
                        for (int i = 0; i < transactions.size(); i++) {
                            if (transactions.get(i).getTxnType().equalsIgnoreCase("RECEIVE")) {
                                filterTransactionList.add(transactions.get(i));
                            }
                        }
                    }
                    transactionAdapter.replaceTransactions(
                            AppUtils.reverseList(filterTransactionList));
                    transactionAdapter.notifyDataSetChanged();
                    updateEmptyState(filterTransactionList);
                    break;
                }
            case 3:
                {
                    // to show CREDIT transactions
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        filterTransactionList =
                                transactions.stream()
                                        .filter(
                                                txn -> TransactionHistoryFragment.isCredit(txn))
                                        .collect(Collectors.toList());
                    } else {
                        for (int i = 0; i < transactions.size(); i++) {
                            if (transactions.get(i).getTxnType().equalsIgnoreCase("CREDIT")) {
                                filterTransactionList.add(transactions.get(i));
                            }
                        }
                    }
                    transactionAdapter.replaceTransactions(
                            AppUtils.reverseList(filterTransactionList));
                    transactionAdapter.notifyDataSetChanged();
                    updateEmptyState(filterTransactionList);
                    break;
                }
            case 4:
                {
                    // to show DEBIT transactions
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        filterTransactionList =
                                transactions.stream()
                                        .filter(
                                                txn -> TransactionHistoryFragment.isDebit(txn))
                                        .collect(Collectors.toList());
                    } else {
                        for (int i = 0; i < transactions.size(); i++) {
                            if (transactions.get(i).getTxnType().equalsIgnoreCase("DEBIT")) {
                                filterTransactionList.add(transactions.get(i));
                            }
                        }
                    }
                    transactionAdapter.replaceTransactions(
                            AppUtils.reverseList(filterTransactionList));
                    transactionAdapter.notifyDataSetChanged();
                    updateEmptyState(filterTransactionList);
                    break;
                }

            default:
                break;
        }
        // The sheet closes after every selection, including an out-of-range index.
        filterSheet.dismiss();
    }

    /**
     * Each predicate compares getTxnType ignoring case, so debit and DEBIT both match; onCode uses
     * them only on the stream path.
     */
    private static boolean isDebit(TxnDetail txn) {
        return txn.getTxnType().equalsIgnoreCase("DEBIT");
    }

    private static boolean isCredit(TxnDetail txn) {
        return txn.getTxnType().equalsIgnoreCase("CREDIT");
    }

    private static boolean isReceive(TxnDetail txn) {
        return txn.getTxnType().equalsIgnoreCase("RECEIVE");
    }

    private static boolean isPay(TxnDetail txn) {
        return txn.getTxnType().equalsIgnoreCase("PAY");
    }

    /**
     * Fetches one transaction by id and either opens the status screen for its type or shows a
     * popup explaining the failure.
     */
    public final class TransactionDetailsTask extends AsyncTask<Void, Void, PayDetails> {
        private TspInteractionManager manager;
        private String transactionId;

        public TransactionDetailsTask(String transactionId) {
            this.manager =
                    TspInteractionManager.getInstance(
                            NetworkConstants.sessionKey, NetworkConstants.defaultValue);
            // This id is the one sent in the request; the result handler uses the fragment's field
            // instead.
            this.transactionId = transactionId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AppUtils.getInstance()
                    .showLoader(context, context.getString(R.string.text_please_wait));
        }

        @Override
        public PayDetails doInBackground(Void... voids) {
            // Runs off the main thread and sends generateRandomString(16), the device details, the
            // stored VPA and wallet address (empty strings when absent) and the transaction id.
            return this.manager.getTxn(
                    AppUtils.getInstance().generateRandomString(16),
                    DeviceInfo.getInstance().getDeviceDetails(),
                    PreferenceHelper.getInstance(context).getString("USER_VPA", ""),
                    PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""),
                    this.transactionId);
        }

        @Override
        public void onPostExecute(PayDetails transactionDetails) {
            // Dismissed first so the screen change or popup below appears without the loader.
            AppUtils.getInstance().dismissLoader(context);
            // Routing needs a non-null, successful response whose first detail has a non-empty
            // type; the first detail is read with get(0), so a successful response must carry at
            // least one detail.
            if (transactionDetails != null
                    && transactionDetails.isSuccess()
                    && transactionDetails.getTxnDetails().get(0).getTxnType() != null
                    && !transactionDetails.getTxnDetails().get(0).getTxnType().isEmpty()) {
                // Once details arrive, the locked-token record stored under
                // PF_TOKEN_LOCKED_DETAILS joined directly with the id is removed; for id T1 the
                // key is PF_TOKEN_LOCKED_DETAILST1. A later failure for that id then gets the
                // generic message instead of the locked one.
                if (PreferenceHelper.getInstance(context)
                        .contains(
                                "PF_TOKEN_LOCKED_DETAILS"
                                        + TransactionHistoryFragment.this.transactionId)) {
                    PreferenceHelper.getInstance(context)
                            .remove(
                                    "PF_TOKEN_LOCKED_DETAILS"
                                            + TransactionHistoryFragment.this.transactionId);
                }
                // Types are matched ignoring case in the order CREDIT, PAY, RECEIVE, DEBIT,
                // PAY_COLLECT, RECEIVE_COLLECT; any other type opens nothing, though the locked
                // record above has already been removed.
                if (transactionDetails.getTxnDetails().get(0).getTxnType().equalsIgnoreCase("CREDIT")) {
                    // CREDIT copies time, amount, id and status, and payment mode and UPI
                    // reference only when present, leaving those fields unset otherwise.
                    TransactionRecord txnRecord = new TransactionRecord();
                    txnRecord.setTxnTime(transactionDetails.getTxnDetails().get(0).getTxnTime());
                    txnRecord.setTxnAmount(transactionDetails.getTxnDetails().get(0).getAmount());
                    txnRecord.setTxnId(transactionDetails.getTxnDetails().get(0).getTxnId());
                    txnRecord.setTxnStatus(transactionDetails.getTxnDetails().get(0).getStatus());
                    if (transactionDetails.getTxnDetails().get(0).getPaymentMode() != null) {
                        txnRecord.setTxnCategory(transactionDetails.getTxnDetails().get(0).getPaymentMode());
                    }
                    if (transactionDetails.getTxnDetails().get(0).getUpiRefId() != null) {
                        txnRecord.setTxnCode(transactionDetails.getTxnDetails().get(0).getUpiRefId());
                    }
                    AppUtils.getInstance()
                            .replaceFragment(
                                    context,
                                    LoadTokenStatusFragment.newInstance(
                                            txnRecord,
                                            transactionDetails.getErrCode(),
                                            transactionDetails.getAmount(),
                                            "FROM_TRANSACTION_HISTORY",
                                            transactionDetails.getLabeledValue()),
                                    "LOAD_TOKEN_STATUS_FRAGMENT",
                                    R.id.fl_main_activity,
                                    false,
                                    true);
                } else if (transactionDetails.getTxnDetails().get(0).getTxnType().equalsIgnoreCase("PAY")) {
                    // PAY adds the payee's wallet address, name and remark; its amount string must
                    // parse as a double for SendTokenStatusFragment.
                    TransactionRecord txnRecord = new TransactionRecord();
                    txnRecord.setTxnTime(transactionDetails.getTxnDetails().get(0).getTxnTime());
                    txnRecord.setTxnAmount(transactionDetails.getTxnDetails().get(0).getAmount());
                    txnRecord.setTxnId(transactionDetails.getTxnDetails().get(0).getTxnId());
                    txnRecord.setTxnStatus(transactionDetails.getTxnDetails().get(0).getStatus());
                    txnRecord.setToWalletAddress(transactionDetails.getTxnDetails().get(0).getToWalletAddress());
                    txnRecord.setToName(transactionDetails.getTxnDetails().get(0).getPayeeName());
                    txnRecord.setTxnRemark(transactionDetails.getTxnDetails().get(0).getRemarks());
                    AppUtils.getInstance()
                            .replaceFragment(
                                    context,
                                    SendTokenStatusFragment.newInstance(
                                            null,
                                            Double.parseDouble(transactionDetails.getTxnDetails().get(0).getAmount()),
                                            txnRecord,
                                            transactionDetails.getErrCode(),
                                            "FROM_TRANSACTION_HISTORY",
                                            false,
                                            transactionDetails.getAmount(),
                                            null),
                                    "SEND_TOKEN_STATUS_FRAGMENT",
                                    R.id.fl_main_activity,
                                    true,
                                    true);
                } else if (transactionDetails.getTxnDetails().get(0).getTxnType().equalsIgnoreCase("RECEIVE")) {
                    // RECEIVE carries both sender and payee sides, and its amount must also parse
                    // as a double.
                    TransactionRecord txnRecord = new TransactionRecord();
                    txnRecord.setTxnTime(transactionDetails.getTxnDetails().get(0).getTxnTime());
                    txnRecord.setTxnAmount(transactionDetails.getTxnDetails().get(0).getAmount());
                    txnRecord.setTxnId(transactionDetails.getTxnDetails().get(0).getTxnId());
                    txnRecord.setTxnStatus(transactionDetails.getTxnDetails().get(0).getStatus());
                    txnRecord.setFromWalletAddress(transactionDetails.getTxnDetails().get(0).getFromWalletAddress());
                    txnRecord.setFromName(transactionDetails.getTxnDetails().get(0).getFromName());
                    txnRecord.setToWalletAddress(transactionDetails.getTxnDetails().get(0).getToWalletAddress());
                    txnRecord.setToName(transactionDetails.getTxnDetails().get(0).getPayeeName());
                    txnRecord.setTxnRemark(transactionDetails.getTxnDetails().get(0).getRemarks());
                    AppUtils.getInstance()
                            .replaceFragment(
                                    context,
                                    TokenStatusFragment.newInstance(
                                            Double.parseDouble(transactionDetails.getTxnDetails().get(0).getAmount()),
                                            txnRecord,
                                            "FROM_TRANSACTION_HISTORY",
                                            transactionDetails.getAmount(),
                                            transactionDetails.getErrCode()),
                                    "REQUEST_TOKEN_STATUS_FRAGMENT",
                                    R.id.fl_main_activity,
                                    true,
                                    true);
                } else if (transactionDetails.getTxnDetails().get(0).getTxnType().equalsIgnoreCase("DEBIT")) {
                    // DEBIT copies only time, amount, id and status, and passes the labeled value
                    // as the CREDIT branch does.
                    TransactionRecord txnRecord = new TransactionRecord();
                    txnRecord.setTxnTime(transactionDetails.getTxnDetails().get(0).getTxnTime());
                    txnRecord.setTxnAmount(transactionDetails.getTxnDetails().get(0).getAmount());
                    txnRecord.setTxnId(transactionDetails.getTxnDetails().get(0).getTxnId());
                    txnRecord.setTxnStatus(transactionDetails.getTxnDetails().get(0).getStatus());
                    AppUtils.getInstance()
                            .replaceFragment(
                                    context,
                                    UnloadTokenStatusFragment.newInstance(
                                            txnRecord,
                                            transactionDetails.getErrCode(),
                                            transactionDetails.getAmount(),
                                            "FROM_TRANSACTION_HISTORY",
                                            transactionDetails.getLabeledValue()),
                                    "UN_LOAD_TOKEN_STATUS_FRAGMENT",
                                    R.id.fl_main_activity,
                                    true,
                                    true);
                } else if (transactionDetails.getTxnDetails().get(0).getTxnType().equalsIgnoreCase("PAY_COLLECT")) {
                    // PAY_COLLECT puts its record in the first argument with null as the second,
                    // and copies no status.
                    TransactionRecord txnRecord = new TransactionRecord();
                    txnRecord.setTxnTime(transactionDetails.getTxnDetails().get(0).getTxnTime());
                    txnRecord.setTxnAmount(transactionDetails.getTxnDetails().get(0).getAmount());
                    txnRecord.setTxnId(transactionDetails.getTxnDetails().get(0).getTxnId());
                    txnRecord.setToName(transactionDetails.getTxnDetails().get(0).getPayeeName());
                    txnRecord.setTxnRemark(transactionDetails.getTxnDetails().get(0).getRemarks());
                    AppUtils.getInstance()
                            .replaceFragment(
                                    context,
                                    ReceiveTokenStatusFragment.newInstance(txnRecord, null),
                                    "SEND_TOKEN_USER_DETAILS_FRAGMENT",
                                    R.id.fl_main_activity,
                                    true,
                                    true);
                } else if (transactionDetails.getTxnDetails().get(0).getTxnType().equalsIgnoreCase("RECEIVE_COLLECT")) {
                    // RECEIVE_COLLECT builds a TxnDetail instead and passes it as the second
                    // argument with null first, so the status screen also gets the payee VPA and
                    // name.
                    TxnDetail txnRecord = new TxnDetail();
                    txnRecord.setTxnTime(transactionDetails.getTxnDetails().get(0).getTxnTime());
                    txnRecord.setAmount(transactionDetails.getTxnDetails().get(0).getAmount());
                    txnRecord.setTxnId(transactionDetails.getTxnDetails().get(0).getTxnId());
                    txnRecord.setFromWalletAddress(transactionDetails.getTxnDetails().get(0).getFromWalletAddress());
                    txnRecord.setFromName(transactionDetails.getTxnDetails().get(0).getFromName());
                    txnRecord.setToWalletAddress(transactionDetails.getTxnDetails().get(0).getToWalletAddress());
                    txnRecord.setStatus(transactionDetails.getTxnDetails().get(0).getStatus());
                    txnRecord.setPayeeVpa(transactionDetails.getTxnDetails().get(0).getPayeeVpa());
                    txnRecord.setPayeeName(transactionDetails.getTxnDetails().get(0).getPayeeName());
                    AppUtils.getInstance()
                            .replaceFragment(
                                    context,
                                    ReceiveTokenStatusFragment.newInstance(null, txnRecord),
                                    "SEND_TOKEN_USER_DETAILS_FRAGMENT",
                                    R.id.fl_main_activity,
                                    true,
                                    true);
                }
            } else if (PreferenceHelper.getInstance(context)
                    .contains(
                            "PF_TOKEN_LOCKED_DETAILS"
                                    + TransactionHistoryFragment.this.transactionId)) {
                // On failure, a stored locked-token record for this id is parsed from JSON into a
                // map; the locked-token message appears only if the map has a key equal to the
                // transaction id, otherwise the generic failure text is shown.
                Map<String, Object> map =
                        new Gson()
                                .fromJson(
                                        PreferenceHelper.getInstance(context)
                                                .getString(
                                                        "PF_TOKEN_LOCKED_DETAILS"
                                                                + TransactionHistoryFragment.this
                                                                        .transactionId,
                                                        ""),
                                        new TypeToken<HashMap<String, Object>>() {}.getType());
                if (map.containsKey(TransactionHistoryFragment.this.transactionId)) {
                    map.get(TransactionHistoryFragment.this.transactionId);
                    new PopupDialogs()
                            .showOkPopup(
                                    context,
                                    context.getResources().getString(R.string.text_alert),
                                    context.getResources()
                                            .getString(R.string.text_token_locked_user_info));
                } else {
                    new PopupDialogs()
                            .showOkPopup(
                                    context,
                                    context.getResources().getString(R.string.text_alert),
                                    context.getResources()
                                            .getString(R.string.alert_failed_transaction_details));
                }
            } else {
                // Any other failure shows the server's message text, or the generic failure text
                // when no response came back.
                new PopupDialogs()
                        .showOkPopup(
                                context,
                                context.getResources().getString(R.string.text_alert),
                                transactionDetails != null
                                        ? transactionDetails.getMessage()
                                        : context.getResources()
                                                .getString(R.string.alert_failed_transaction_details));
            }
        }
    }

    /**
     * Fetches the user's whole history and appends it to the shared transactions list that onCode
     * filters.
     */
    public final class TransactionHistoryTask extends AsyncTask<Void, Void, PayDetails> {
        /**
         * Obtained when the task object is built, before execute is called.
         */
        private TspInteractionManager manager =
                TspInteractionManager.getInstance(
                        NetworkConstants.sessionKey, NetworkConstants.defaultValue);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the request and dismissed first thing in
            // onPostExecute.
            AppUtils.getInstance()
                    .showLoader(context, context.getString(R.string.text_please_wait));
        }

        @Override
        public PayDetails doInBackground(Void... voids) {
            // Same request fields as the details call, without a transaction id.
            return manager.getAllTxn(
                    AppUtils.getInstance().generateRandomString(16),
                    DeviceInfo.getInstance().getDeviceDetails(),
                    PreferenceHelper.getInstance(context).getString("USER_VPA", ""),
                    PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""));
        }

        @Override
        public void onPostExecute(PayDetails txnObject) {
            AppUtils.getInstance().dismissLoader(context);
            // Success with an empty list changes nothing, so the status text stays as inflated.
            // Success with entries appends them to transactions, which onDestroyView emptied
            // before this view was built, then shows them through reverseList.
            if (txnObject.isSuccess()) {
                if (txnObject.getTxnDetails().size() > 0) {
                    binding.tvSearchHistory.setVisibility(View.VISIBLE);
                    transactions.addAll(txnObject.getTxnDetails());
                    transactionAdapter.replaceTransactions(AppUtils.reverseList(transactions));
                    transactionAdapter.notifyDataSetChanged();
                    updateEmptyState(transactions);
                }
            } else if (txnObject.getErrCode().equalsIgnoreCase("401")) {
                OliveUtils.sessionTimeOut(context);
            } else {
                // Any other failure shows the empty state and the server's message under an
                // internal-server-error title.
                updateEmptyState(transactions);
                new PopupDialogs()
                        .showOkPopup(
                                context,
                                context.getResources()
                                        .getString(R.string.title_internal_server_error),
                                txnObject.getMessage());
            }
        }
    }
}
