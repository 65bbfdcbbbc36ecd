/*
 * Fetches the list of account providers, lets the user pick one, and saves the pick as JSON before
 * moving to AccountSelectFragment. onCreateView inflates the binding, creates an empty list and
 * the adapter, then starts FetchTspListTask when the network is available, or shows a no-internet
 * popup instead. The task filters the returned items down to those whose TSP id equals the
 * configured version code and gives that list to the adapter. The adapter reports taps through
 * onFlag, which keeps a single record selected and tracks its position in selectedIndex. The next
 * button reads that index. tspList, adapter and selectedIndex are the state these steps share.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;

import app.binding.WalletListBinding;
import app.model.transfer.OptionGroup;
import app.model.transfer.TransactionDetails;
import app.model.transfer.TspRecord;
import app.wallet.FlagListener;

import java.util.ArrayList;
import java.util.List;

import ui.adapter.BankAdapter;

import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;

public class TspSelectFragment extends Fragment implements FlagListener {

    /**
     * Device details captured in onCreate.
     */
    private TransactionDetails session;
    private Context context;
    /**
     * Filled from arguments only when the fragment is built with newInstanceWithAccounts;
     * otherwise it stays null.
     */
    private List<AccountDetails> linkedAccounts;
    private BankAdapter adapter;
    private List<TspRecord> tspList;
    private WalletListBinding binding;
    /**
     * -1 means nothing is chosen yet; the next button refuses to proceed in that state.
     */
    private int selectedIndex = -1;

    /**
     * The loader shown here is dismissed in the task's onPostExecute.
     */
    private void loadTspList() {
        AppUtils.getInstance().showLoader(context, getString(R.string.text_please_wait));
        TransactionDetails session = DeviceInfo.getInstance().getDeviceDetails();
        new FetchTspListTask(session).execute();
    }

    /**
     * Gives the adapter a non-null list to bind before any network data arrives.
     */
    private void ensureTspList() {
        if (tspList == null) {
            tspList = new ArrayList<>();
        }
    }

    private void setupRecyclerView() {
        binding.recyclerView
                .setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The adapter is built on the current tspList; the task later installs a new list through
        // adapter.banks, so the two references are updated together.
        adapter = new BankAdapter(context, tspList, false);
        adapter.setListener(this);
        binding.recyclerView.setAdapter(adapter);
    }

    public static TspSelectFragment newInstance() {
        TspSelectFragment fragment = new TspSelectFragment();
        return fragment;
    }

    /**
     * The cast needs the caller to pass an ArrayList at runtime; any other List implementation
     * throws ClassCastException.
     */
    public static TspSelectFragment newInstanceWithAccounts(List<AccountDetails> linkedAccPvdResponse) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("KEY_LINKED_ACC_PVDS", (ArrayList<? extends Parcelable>) linkedAccPvdResponse);
        TspSelectFragment fragment = new TspSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFlag(int pos, boolean isActive) {
        // Example: with index 2 selected, tapping row 0 selects 0, deselects 2 and stores 0.
        // Tapping the already selected row changes nothing, so a tap cannot clear the choice.
        if (pos != selectedIndex) {
            tspList.get(pos).setSelected(true); // Select new account
            if (selectedIndex != -1) {
                tspList.get(selectedIndex).setSelected(false); // Deselect previous account
            }
            selectedIndex = pos; // Update the selected account index
            // A full refresh redraws both the newly selected and the deselected rows.
            adapter.notifyDataSetChanged();
        }
    }

    private void setTitleText() {
        String pageTitle = "Select Wallet Account";
        binding.title.setText(pageTitle);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = DeviceInfo.getInstance().getDeviceDetails();

        if (getArguments() != null) {
            this.linkedAccounts = getArguments().getParcelableArrayList("KEY_LINKED_ACC_PVDS");
        }

        // Casting to AppCompatActivity requires that kind of host; context is set here because
        // onAttach precedes onCreate.
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);
        AppUtils.getInstance().hideTitleBar(context);
        AppUtils.getInstance().hideBottomMenu(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = WalletListBinding.inflate(inflater, container, false);
        binding.title.setText("Select Wallet Account");
        // Starts with the progress bar visible and the empty and error views hidden.
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.emptyState.setVisibility(View.INVISIBLE);
        binding.errorState.setVisibility(View.INVISIBLE);

        // Must run before setupRecyclerView, which hands this list to the adapter.
        ensureTspList();
        setupRecyclerView();

        // Without a network only the popup appears; no fetch starts and the list stays empty.
        if (!AppUtils.getInstance().isNetworkAvailable(this.context)) {
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkPopup(this.context, this.context.getResources().getString(R.string.title_no_internet),
                    this.context.getResources().getString(R.string.message_no_internet));
        } else {
            loadTspList();
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the status bar to white with light styling after onCreate made it transparent.
        AppUtils.getInstance().hideTitleBar(context);
        AppUtils.getInstance().setLightStatusBar((AppCompatActivity) context, 0);
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.white);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex != -1) {
                    // The selected record is stored as Gson JSON under "PF_SELECTED_TSP" before
                    // the screen is replaced.
                    PreferenceHelper.getInstance(context).putString("PF_SELECTED_TSP", new Gson().toJson(tspList.get(selectedIndex)));
                    AppUtils.getInstance().replaceFragment(context, AccountSelectFragment.newInstance(), "WALLET_PROFILE_NAME_FRAGMENT", R.id.fl_main_activity, true, true);
                } else {
                    Toast.makeText(context, "Please select TSP", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public final class FetchTspListTask extends AsyncTask<Void, Void, OptionGroup> {
        private TransactionDetails session;
        private TspInteractionManager tspManager;

        public FetchTspListTask(TransactionDetails session) {
            this.session = session;
        }

        @Override
        protected OptionGroup doInBackground(Void... voids) {
            String xInput = AppUtils.getInstance().generateRequestId();
            // Uses the manager obtained in onPreExecute and a freshly generated request id.
            return tspManager.listAccountProviders(xInput);
        }

        @Override
        protected void onPostExecute(OptionGroup values) {
            AppUtils.getInstance().dismissLoader(context);
            // A new list on each result keeps repeated fetches from piling up; if the response
            // failed or had no items, it stays empty.
            tspList = new ArrayList<>();
            if (values.isSuccess() && values.getItems() != null && values.getItems().size() > 0) {
                // Keep only the records whose TSP id matches the configured one
                for (int i = 0; i < values.getItems().size(); i++) {
                    // Example: items with ids A, B, A and a configured code A keep two records, in
                    // response order.
                    if (values.getItems().get(i).getTspId().equals(CLUtilities.getInstance().getVersionCode())) {
                        // Cleared so that no row shows as chosen before the user taps.
                        values.getItems().get(i).setSelected(false);
                        tspList.add(values.getItems().get(i));
                    }
                }
            }

            // The adapter now shares the same list object as tspList, so selection changes made in
            // onFlag show up in the rows.
            adapter.banks = tspList;
            adapter.notifyDataSetChanged();
            setTitleText();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Acquired on the UI thread before doInBackground needs it.
            this.tspManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        }
    }
}
