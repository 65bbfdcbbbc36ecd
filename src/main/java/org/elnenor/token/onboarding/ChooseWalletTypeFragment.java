/*
 * Lets the user choose between two wallet kinds, shown as a pair of tappable cards that behave
 * like radio buttons, and stores the choice under "WALLET_TYPE". Tapping a card or its checkbox
 * goes through the shared onClick, which checks one box, unchecks the other and swaps the border
 * drawables. The proceed button reads only the checkbox state. The recoverable choice stores
 * "custodian" and starts CreateWalletTask, the other stores "userHeld", and with neither checked
 * an alert pops up. The task builds a create request from stored profile values off the UI thread
 * and, on success, saves the returned wallet address and moves to the PIN success screen.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.model.transfer.BankGroup;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.WalletInfo;

import account.AccountDetail;

import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;

public class ChooseWalletTypeFragment extends Fragment implements View.OnClickListener {

    /**
     * Host context captured in onAttach; bindViews, onClick and the task all read it, so they rely
     * on attachment having happened first, which holds because onViewCreated runs after onAttach.
     */
    private Context context;
    /**
     * The checkbox states are the only record of the selection that the proceed button consults;
     * the layouts only carry the highlight border.
     */
    private AppCompatCheckBox recoverableCheckBox, nonRecoverableCheckBox;
    private LinearLayoutCompat recoverableLayout, nonRecoverableLayout;
    /**
     * Set on proceed to the same value that is written to preferences under "WALLET_TYPE".
     */
    public String walletType;

    /**
     * Each option's layout and checkbox share this fragment as listener, so a tap anywhere on a
     * card selects it; runs from onViewCreated once the inflated views exist.
     */
    private void bindViews(View view) {
        AppCompatButton btnProceed = view.findViewById(R.id.btn_choose_wallet_proceed);

        recoverableLayout = view.findViewById(R.id.ll_recoverable);
        nonRecoverableLayout = view.findViewById(R.id.ll_non_recoverable);
        recoverableCheckBox = view.findViewById(R.id.cb_recoverable);
        nonRecoverableCheckBox = view.findViewById(R.id.cb_non_recoverable);

        recoverableLayout.setOnClickListener(this);
        nonRecoverableLayout.setOnClickListener(this);
        btnProceed.setOnClickListener(this);

        recoverableCheckBox.setOnClickListener(this);
        nonRecoverableCheckBox.setOnClickListener(this);

        AppUtils.getInstance().setTitleText(context, context.getString(R.string.title_wallet_type));
    }

    /**
     * Arguments bundle is empty; the fragment needs no input.
     */
    public static ChooseWalletTypeFragment newInstance() {
        Bundle args = new Bundle();
        ChooseWalletTypeFragment fragment = new ChooseWalletTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Recoverable is tested first, but onClick keeps at most one box checked, so the order
        // only decides which branch runs, never a conflict.
        if (view.getId() == R.id.btn_choose_wallet_proceed) {
            if (recoverableCheckBox.isChecked()) {
                walletType = "custodian";
                PreferenceHelper.getInstance(context).putString("WALLET_TYPE", "custodian");
                //create-wallet call
                new CreateWalletTask().execute();
            } else if (nonRecoverableCheckBox.isChecked()) {
                walletType = "userHeld";
                PreferenceHelper.getInstance(context).putString("WALLET_TYPE", "userHeld");
            } else {
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert), context.getResources().getString(R.string.message_select_wallet));
            }
        } else if (view.getId() == R.id.cb_recoverable || view.getId() == R.id.ll_recoverable) {
            // A checkbox toggles itself before its click listener runs, so tapping an already
            // checked box unchecks it; setChecked(true) here restores it, keeping the option
            // selected and the other cleared.
            recoverableLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_rectangle_green_border));
            recoverableCheckBox.setChecked(true);
            nonRecoverableLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_rectangle_gray_border));
            nonRecoverableCheckBox.setChecked(false);
        } else if (view.getId() == R.id.cb_non_recoverable || view.getId() == R.id.ll_non_recoverable) {
            // Mirror of the branch above: gray border and unchecked for recoverable, orange border
            // and checked for the other option.
            recoverableLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_rectangle_gray_border));
            recoverableCheckBox.setChecked(false);
            nonRecoverableLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_reactangle_orange_border));
            nonRecoverableCheckBox.setChecked(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_wallet_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    public final class CreateWalletTask extends AsyncTask<Void, Void, WalletInfo> {

        /**
         * Obtained in onPreExecute on the UI thread, before doInBackground uses it.
         */
        private TspInteractionManager tspManager;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader is dismissed in onPostExecute on both the success and failure paths.
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
            tspManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        }

        @Override
        protected WalletInfo doInBackground(Void... params) {
            // A fresh request id is generated for every create call.
            String xInput = AppUtils.getInstance().generateRequestId();
            // The stored phone number is passed as the upi argument; it is an empty string if none
            // was saved.
            String upi = PreferenceHelper.getInstance(getContext()).getString("PHONE_NUMBER", "");
            ResponseEnvelope env = new ResponseEnvelope();
            env.setTransactionDetails(DeviceInfo.getInstance().getDeviceDetails());
            // USER_NAME is the trimmed name written by WalletProfileNameFragment; the KYC flag
            // falls back to "NO" when it is absent.
            env.setVpa(PreferenceHelper.getInstance(context).getString("USER_VPA", ""));
            env.setName(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
            env.setCode("0000");
            env.setVersion("1");
            env.setType("PERSON");
            env.setKycStatus(PreferenceHelper.getInstance(getContext()).getString("KYC_COMPLETED", "NO"));

            // The request carries one bank group, "WALLET", holding a single AccountDetail built
            // from "TSPID" and the configured version code.
            BankGroup bankGroup = new BankGroup();
            bankGroup.setGroupId("WALLET");
            bankGroup.addBank(new AccountDetail("TSPID", CLUtilities.getInstance().getVersionCode()));
            env.addBankGroup(bankGroup);

            // Sends the envelope with the "CREATE" action and returns the parsed WalletInfo to
            // onPostExecute.
            return tspManager.listAccounts(xInput, DeviceInfo.getInstance().getDeviceDetails(), upi, env, "CREATE");
        }

        @Override
        protected void onPostExecute(WalletInfo values) {
            AppUtils.getInstance().dismissLoader(context);
            // Success needs a non-null result, isSuccess, a non-empty account list and a non-null
            // address on the first account. With two accounts returned, only index 0 is stored.
            if (values != null && values.isSuccess()) {

                if (!values.getAccounts().isEmpty() && values.getAccounts().get(0).getWalletAddress() != null) {
                    PreferenceHelper.getInstance(context).putString("USER_WALLET_ADDRESS", values.getAccounts().get(0).getWalletAddress());
                    AppUtils.getInstance().replaceFragment(context, WalletPinSuccessFragment.newInstance(false), "WALLET_CREATE_WALLET_PIN_SUCCESS_FRAGMENT", R.id.fl_main_activity, false, true);
                } else {
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(context, "Failed to Create Wallet", context.getResources().getString(R.string.message_generic_error));
                }

            } else {
                // The same generic failure popup is shown as in the missing-address case.
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkPopup(context, "Failed to Create Wallet", context.getResources().getString(R.string.message_generic_error));
            }
        }
    }
}
