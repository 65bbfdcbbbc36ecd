package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import ui.adapter.WalletAccountAdapter;
import app.binding.WalletListBinding;
import app.wallet.FlagListener;
import session.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.network.model.WalletAccount;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.PreferenceHelper;

public class AccountSelectFragment extends Fragment implements FlagListener {

    private Context         context;
    private WalletListBinding binding;

    private WalletAccountAdapter adapter;
    private int                  selectedPosition = -1;
    private List<WalletAccount> accounts;

    public static AccountSelectFragment newInstance() {
        final AccountSelectFragment fragment = new AccountSelectFragment();
        return fragment;
    }
    /**
     * Creates the fragment with the accounts to choose from
     *
     * @param providers : list of accounts passed from the previous screen
     * @return : returns the instance of the
     * {@link AccountSelectFragment}
     */
    public static AccountSelectFragment newInstanceWithAccounts(final ArrayList<WalletAccount> providers) {
        final AccountSelectFragment fragment = new AccountSelectFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("KEY_FRAGMENT_DATA", providers);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Use to setup the wallet accounts list
     */
    private void setupRecycler() {
        binding.accountsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new WalletAccountAdapter(context, accounts);
        adapter.setListener(this);
        binding.accountsRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Use to handle the next button click action
     * @param view passed view
     */
    private void onNextClicked(final View view) {
        if (selectedPosition != -1) {
            if (accounts != null
                    && accounts.get(selectedPosition) != null
                    && accounts.get(selectedPosition).getKycStatus() != null
                    && accounts.get(selectedPosition).getAccountName() != null
                    && accounts.get(selectedPosition).getWalletAddress() != null) {
                PreferenceHelper.getInstance(context).putString("USER_NAME", accounts.get(selectedPosition).getAccountName());
                PreferenceHelper.getInstance(context).putString("USER_WALLET_ADDRESS", accounts.get(selectedPosition).getWalletAddress());
                PreferenceHelper.getInstance(context).putString("KYC_COMPLETED", accounts.get(selectedPosition).getKycStatus());
                if (AppUtils.getInstance().isNetworkAvailable(context)) {
                    SessionManager.getInstance().setSelectedAccount(accounts.get(selectedPosition));
                    AppUtils.getInstance().replaceFragment(context,
                            WalletPinSuccessFragment.newInstance(true),
                            "WALLET_CREATE_WALLET_PIN_SUCCESS_FRAGMENT",
                            R.id.fl_main_activity,
                            false,
                            true);
                } else {
                    new PopupDialogs().showOkPopup(context,
                            context.getResources().getString(R.string.title_no_internet),
                            context.getResources().getString(R.string.message_no_internet));
                }
            } else {
                new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.alert_select_wallet), "");
            }
        }
    }

    @Override
    public void onFlag(final int position,final boolean isSelected) {
        if (position != selectedPosition) {
            accounts.get(position).setSelected(true);
            if (selectedPosition != -1)  {
                accounts.get(selectedPosition).setSelected(false);
            }
            selectedPosition = position;
            adapter.notifyDataSetChanged();
        }
        selectedPosition = position;
    }

    //Functions of Fragment Lifecycle

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.getInstance().updateStatusBarColor((androidx.appcompat.app.b_2) context, 0);
        AppUtils.getInstance().hideTitleBar(context);
        AppUtils.getInstance().hideBottomMenu(context);
        if (getArguments() != null) {
            accounts = getArguments().getParcelableArrayList("KEY_FRAGMENT_DATA");
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = WalletListBinding.inflate(inflater, container, false);
        binding.titleText.setText(context.getResources().getString(R.string.title_select_wallet));
        binding.subtitleText.setVisibility(View.GONE);
        binding.infoText.setVisibility(View.GONE);
        setupRecycler();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (AppUtils.getInstance().loadingDialog != null && AppUtils.getInstance().loadingDialog.isShowing()) {
            AppUtils.getInstance().dismissLoader(context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.getInstance().hideTitleBar(context);
    }

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.nextButton.setOnClickListener(v -> onNextClicked(v));
    }
}
