package org.elnenor.token.receiveToken;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.model.transfer.Amount;
import app.model.transfer.CustomerInfo;
import app.model.transfer.PayResponse;
import app.model.transfer.TransactionDetails;
import app.model.transfer.TxnDetails;

import java.util.HashMap;

import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AmountInputFilter;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;

/**
 * Takes the amount to request from the payer described by validateResponse, and sends a collect
 * request for it.
 */
public class ReceiveTokenAmountFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private AppCompatEditText amountInput;
    private String amountText = "";
    private double amount = 0;
    private TxnDetails validateResponse;

    /**
     * The payer details travel as a Serializable argument so they survive fragment recreation.
     */
    public static ReceiveTokenAmountFragment newInstance(TxnDetails validateResponse) {
        ReceiveTokenAmountFragment fragment = new ReceiveTokenAmountFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_FRAGMENT_VALIDATE_RESPONSE", validateResponse);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            validateResponse = (TxnDetails) getArguments().getSerializable("KEY_FRAGMENT_VALIDATE_RESPONSE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receive_token_enter_amount, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.getInstance().hideBottomMenu(context);
        // The amount is cleared every time the fragment returns to the foreground, including when
        // coming back from the status screen.
        amountInput.setText("");
    }

    private void setupViews(View view) {
        AppUtils.getInstance().hideTitleBar(context);
        // The cast requires the host to be an AppCompatActivity.
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.primary_color);

        AppCompatTextView userName = view.findViewById(R.id.tv_receive_token_user_name);
        AppCompatTextView vpa = view.findViewById(R.id.tv_receive_token_user_vpa);

        amountInput = view.findViewById(R.id.et_receive_token_enter_amount);
        amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12), new AmountInputFilter()});

        AppCompatButton enterAmountBtn = view.findViewById(R.id.btn_enter_amount_proceed);
        enterAmountBtn.setOnClickListener(this);

        AppCompatImageView backIcon = view.findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);

        AppCompatImageView bankIcon = view.findViewById(R.id.iv_bank_icon);
        bankIcon.setImageDrawable(CLUtilities.getInstance().getBankIcon(context));

        if (validateResponse != null && validateResponse.getName() != null) {
            userName.setText(validateResponse.getName());
        }

        if (this.validateResponse != null && this.validateResponse.getVpa() != null
                && !this.validateResponse.getVpa().isEmpty()) {
            vpa.setText(String.format(context.getResources().getString(R.string.text_vpa), this.validateResponse.getVpa()));

        }

        // The keyboard's Done action takes the same path as the proceed button. Returning true
        // consumes the action so no default handling follows.
        amountInput.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                if (AppUtils.getInstance().isNetworkAvailable(context)) {
                    validateAndProceed();
                } else {
                    new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_no_internet), context.getResources().getString(R.string.message_no_internet));
                }


                return true;
            }
            return false;
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            // Pops two back-stack entries, not just this fragment.
            AppUtils.getInstance().popFragmentsAndCommit(context, 2);
        } else if (view.getId() == R.id.btn_enter_amount_proceed) {
            if (AppUtils.getInstance().isNetworkAvailable(context)) {
                validateAndProceed();
            } else {
                new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_no_internet), context.getResources().getString(R.string.message_no_internet));
            }
        }
    }

    private void validateAndProceed() {
        if (!TextUtils.isEmpty(amountInput.getText().toString())) {
            //check for e-rupee icon.
            String amountTxt = amountInput.getText().toString().trim();
            if (amountTxt.contains(context.getString(R.string.icon_e_rupee))) {
                amountTxt = amountTxt.replace(context.getString(R.string.icon_e_rupee), "");
            }

            // A lone "." is rejected before parsing, because Double.parseDouble(".") throws
            // NumberFormatException.
            if (!amountTxt.equalsIgnoreCase(".")) {

                // Input made only of the e-rupee symbol is empty after stripping and is rejected
                // here.
                if (!TextUtils.isEmpty(amountTxt)) {
                    if (Double.parseDouble(amountTxt) > 0) {

                        // amountText keeps the text as typed and is sent alongside the rounded
                        // numeric amount.
                        amountText = amountTxt;

                        amount = amountTxt.contains(".") ? AppUtils.getInstance().roundToNearestHalf(Double.parseDouble(amountTxt)) : Double.parseDouble(amountTxt);

                        // Amounts of 0.25 or less after rounding are rejected.
                        if (!(amount <= 0.25)) {

                            // The return skips any further validation popups once the request has
                            // started.
                            new ReceiveTokenAmountFragment.SendCollectRequestTask(DeviceInfo.getInstance().getDeviceDetails()).execute();
                            return;

                        } else {
                            new PopupDialogs().showOkPopup(context, getString(R.string.message_not_valid_amount), "");
                        }
                    } else {
                        new PopupDialogs().showOkPopup(context, context.getString(R.string.message_not_valid_amount), "");
                    }
                } else {
                    new PopupDialogs().showOkPopup(context, context.getString(R.string.message_not_valid_amount), "");

                }
            } else {
                new PopupDialogs().showOkPopup(context, getString(R.string.message_not_valid_amount), "");
            }
        } else {
            new PopupDialogs().showOkPopup(context, context.getString(R.string.message_enter_amount), "");

        }
    }

    public final class SendCollectRequestTask extends AsyncTask<Void, Void, PayResponse> {

        private HashMap<Integer, Integer> codeMap;
        private TspInteractionManager networkManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        private TransactionDetails requestConfig;

        public SendCollectRequestTask(TransactionDetails details) {
            requestConfig = details;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();


            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));


        }

        @Override
        public PayResponse doInBackground(Void... p1) {

            // The transaction ID is "001" followed by 32 random digits, 35 characters in all.
            String transactionId = "001" + AppUtils.getInstance().generateRandomString(32);
            CustomerInfo customer = new CustomerInfo();
            customer.setUserId("mRegistrationResponse.getUserid()");
            customer.setName(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
            customer.setAmount("" + AppUtils.getInstance().formatTwoDecimals(amount));
            customer.setAmountText(amountText);
            customer.setWalletAddress("mRegistrationResponse.getWalletAddress()");
            customer.setVpa("mRegistrationResponse.getVpa()");

            Amount amount = new Amount();
            // The local Amount variable shadows the field, so the numeric value must be read
            // through the outer instance.
            amount.setAmount("" + AppUtils.getInstance().formatTwoDecimals(ReceiveTokenAmountFragment.this.amount));
            amount.setCurrency("INR");

            CustomerInfo payer = new CustomerInfo();
            payer.setUserId("");
            // Requires a non-null validateResponse, unlike setupViews, which tolerates a null one.
            payer.setName(validateResponse.getName());
            payer.setAmount("" + AppUtils.getInstance().formatTwoDecimals(ReceiveTokenAmountFragment.this.amount));
            payer.setAmountText(amountText);
            payer.setVpa(validateResponse.getVpa());
            payer.setWalletAddress(validateResponse.getWalletAddress());

            return networkManager.payViaAccount(transactionId, requestConfig, payer, amount, requestConfig, customer);
        }

        @Override
        public void onPostExecute(PayResponse payResponse) {
            AppUtils.getInstance().dismissLoader(context);
            // Expects a non-null response. Success moves to the status screen keyed by the request
            // ID. Failure shows the server's message.
            if (payResponse.isSuccess()) {
                String txnRefId = payResponse.getRequestId();
                AppUtils.getInstance().replaceFragment(context, ReceiveTokenStatusFragment.newInstance(txnRefId, null), "RECEIVE_TOKEN_REQUEST_SEND_TOKEN_STATUS_FRAGMENT", R.id.fl_main_activity, true, true);
            } else {
                new PopupDialogs().showOkPopup(context, getString(R.string.error_collect_request_failed), payResponse.getMessage());
            }
        }
    }
}
