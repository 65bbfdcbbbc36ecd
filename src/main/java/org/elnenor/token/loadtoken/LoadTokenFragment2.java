/*
 * Lets the user load tokens by typing an amount or by picking note and coin tokens in two tabs,
 * then choosing how to pay in a bottom sheet. The tab pages share the token selection with this
 * screen through SessionManager's token map and send running totals back through
 * BalanceViewModel's event bus, which setAmountText writes into the amount field. A valid amount
 * opens the payment sheet, whose radio and list callbacks record the choice in selectedOption, and
 * confirming replaces this screen with LoadTokenFragment. The session token map and balance are
 * reset on view creation, on every resume and on destroy, so each visit starts with an empty
 * selection.
 */
package org.elnenor.token.loadtoken;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.elnenor.token.R;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AmountInputFilter;
import org.elnenor.token.utils.model.Token;
import org.elnenor.token.utils.KeyboardHelper;
import org.elnenor.token.utils.AppUtils;

import adapter.TokenListAdapter;

import app.bank.BankListAdapter;

import app.coins.TabPagerAdapter;

import session.SessionManager;
import session.TokenEntry;

import viewmodel.BalanceViewModel;

/**
 * This fragment provides the UI of showing the notes and coins related to an allotted token and show it to end user.
 */
public class LoadTokenFragment2 extends Fragment implements View.OnClickListener, TextWatcher {
    private AppCompatImageView mBackButton;
    private Context context;
    private AmountInputFilter mAmountInputFilter;                      //input filter for amount
    private AppCompatButton mLoadTokenButton;                             //confirm button
    private AppCompatEditText mAmountEditText;                            //edit text field for amount
    private BalanceViewModel mBalanceViewModel;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<AccountDetails> mAccounts;
    private double mAmount;                                             //amount typed by the user
    /**
     * Set to true only when the user presses the keyboard Done action on a non-empty field;
     * onResume sets it back to false, and isAmountMismatch reports a mismatch whenever it is true.
     */
    private boolean isTypedAmount;
    /**
     * Encodes the payment choice: -1 means none, 0 to 999 is the index of a bank account in the
     * sheet list, 1000 means another payment app and 2000 means e-pay; onConfirmPayment dispatches
     * on these ranges.
     */
    private int selectedOption = -1;                                    //to set the selected option for payment
    private AccountDetails mSelectedAccount;
    /**
     * Index of the account last marked primary by selectAccount, used to clear that flag when
     * another option is picked; starts at 0.
     */
    private int selectedIndex = 0;
    private BankListAdapter mAccountAdapter;

    public LoadTokenFragment2() {
    }

    public static LoadTokenFragment2 newInstance() {
        LoadTokenFragment2 fragment = new LoadTokenFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static accessor so the anonymous tab listener in setupTabs can reach this instance's pager.
     */
    public static ViewPager getViewPager(LoadTokenFragment2 loadTokenFragment2) {

        return loadTokenFragment2.viewPager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load_token_parent, container, false);

        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host context stored in onAttach must be an AppCompatActivity, or this cast throws
        // ClassCastException; the view model is scoped to the activity, so it is shared with the
        // tab pages.
        mBalanceViewModel = new ViewModelProvider((AppCompatActivity) context).get(BalanceViewModel.class);
        if (mAccounts == null) {
            mAccounts = new ArrayList<>();
        }
        //initialize the variables
        initViews(view);

        // Each value posted by the tab pages becomes the field text; the observer is bound to the
        // view lifecycle, so it stops when the view is destroyed.
        mBalanceViewModel
                .getEventBus()
                .observe(getViewLifecycleOwner(), data -> setAmountText(data));
        // load the linked accounts from the session
        if ((mAccounts = SessionManager.getInstance().getAccounts()) == null) {
            mAccounts = new ArrayList<>();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts over: the typed-amount flag, the session token map, the session
        // balance and the field text are all reset, so a selection made earlier is not carried
        // over.
        isTypedAmount = false;
        AppUtils.getInstance().hideTitleBar(context);
        AppUtils.getInstance().hideBottomMenu(context);
        SessionManager.getInstance().setTokenMap(new HashMap<>());
        SessionManager.getInstance().setBalance(0.00);
        mAmountEditText.setText("");
        mAmountEditText.setHint("0.00");
        mBalanceViewModel.getEventBus().removeObservers(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAmountInputFilter = new AmountInputFilter();

    }

    private void initViews(View view) {

        // Resets the session balance and token map before the tab pages are created, so they start
        // from an empty selection.
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.primary_color);
        SessionManager.getInstance().setBalance(Double.parseDouble("0.00"));
        SessionManager.getInstance().setTokenMap(new HashMap<>());
        mBackButton = view.findViewById(R.id.iv_load_token_back_press);
        mAmountEditText = view.findViewById(R.id.et_amount_load_token);
        mLoadTokenButton = view.findViewById(R.id.btn_load_token);

        mAmountEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the Done action is consumed; any other action returns false and keeps the
                // default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (!TextUtils.isEmpty(mAmountEditText.getText().toString())) {
                        // A typed amount takes over from token picking, so the session token map
                        // is emptied; isAmountMismatch will then report a mismatch for this
                        // amount.
                        isTypedAmount = true;
                        SessionManager.getInstance().setTokenMap(new HashMap<>());
                    } else {
                        isTypedAmount = false;
                    }
                    KeyboardHelper
                            .getInstance()
                            .hideKeyboard(context);
                    handled = true;
                }
                return handled;
            }
        });

        mLoadTokenButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        tabLayout = view.findViewById(R.id.tl_send_token);
        viewPager = view.findViewById(R.id.vp_load_token);
        // Input is capped at 12 characters by the length filter, and the text is then passed
        // through the custom amount filter.
        mAmountEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12), mAmountInputFilter});
        AppCompatTextView tv_token = view.findViewById(R.id.tv_load_token_view_selected_token);
        tv_token.setOnClickListener(this);
        setupTabs();
    }

    private void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.text_notes)));
        tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.text_coins)));
        // The adapter receives the tab count, which is 2 here (notes and coins).
        final TabPagerAdapter adapter = new TabPagerAdapter(context, getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // This listener moves the tab indicator when the pager is swiped, and the tab listener
        // below moves the pager when a tab is tapped, keeping the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.
                addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LoadTokenFragment2.getViewPager(LoadTokenFragment2.this).setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * @param view - on any component click callback will be called
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_load_token) {
            // Validates in steps: non-empty text, then the currency symbol removed, then not a
            // lone ".", then not empty after removal, then a parsed value above zero, each failure
            // showing its own popup.
            if (!TextUtils.isEmpty(mAmountEditText.getText().toString())) {
                String amount = mAmountEditText.getText().toString().trim();
                // Only the currency symbol string resource is stripped; any other non-numeric text
                // makes Double.parseDouble below throw NumberFormatException.
                if (amount.contains(context.getString(R.string.icon_e_rupee)))
                    amount = amount.replace(context.getString(R.string.icon_e_rupee), "");
                if (!amount.equalsIgnoreCase(".")) {
                    if (!TextUtils.isEmpty(amount)) {
                        if (Double.parseDouble(amount) > 0) {
                            // Only decimal input goes through AppUtils.roundToNearestHalf; a whole
                            // number such as "200" is parsed straight to 200.0.
                            if (amount.contains(".")) {
                                mAmount = AppUtils.getInstance().roundToNearestHalf(Double.parseDouble(amount));
                            } else {
                                mAmount = Double.parseDouble(amount);
                            }
                            // checking for amount greater than 0.25
                            if (!(mAmount <= 0.25)) {
                                showPaymentGatewayDialog();
                            } else {
                                new PopupDialogs().showOkPopup(context,getString(R.string.message_not_valid_amount), "");
                            }
                        } else {
                            new PopupDialogs().showOkPopup(context,context.getString(R.string.message_not_valid_amount), "");
                        }
                    } else {
                        new PopupDialogs().showOkPopup(context,context.getString(R.string.message_not_valid_amount), "");
                    }
                } else {
                    new PopupDialogs().showOkPopup(context,getString(R.string.message_not_valid_amount), "");
                }

            } else {
                new PopupDialogs().showOkPopup(context,context.getString(R.string.message_enter_amount), "");
            }

        } else if (view.getId() == R.id.iv_load_token_back_press) {
            // The back arrow passes a count of 2 to AppUtils.popFragmentsAndCommit.
            AppUtils.getInstance().popFragmentsAndCommit(context, 2);
        } else if (view.getId() == R.id.tv_load_token_view_selected_token) {
            showTokenListDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the session token map when the fragment is destroyed.
        SessionManager.getInstance().setTokenMap(new HashMap<>());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Zeroes the shared balance in the activity-scoped view model as the view goes away.
        mBalanceViewModel.setBalance(Double.parseDouble("0.00"));
        mBalanceViewModel.getEventBus().removeObservers(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mBalanceViewModel.getEventBus().removeObservers(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBalanceViewModel.getEventBus().removeObservers(this);
    }


    /**
     * Shows the bottom sheet for choosing how to pay: a linked bank account, another UPI app or e-pay.
     */
    private void showPaymentGatewayDialog() {

        final BottomSheetDialog dialogOptions = new BottomSheetDialog(context, R.style.ThemeOverlay_App_BottomSheetDialog);
        dialogOptions.setContentView(R.layout.bottom_sheet_confirm_payment_gateway);
        AppCompatImageView iv_close = dialogOptions.findViewById(R.id.iv_close);
        AppCompatButton btn_confirm = dialogOptions.findViewById(R.id.btn_confirm);

        LinearLayoutCompat ll_divider = dialogOptions.findViewById(R.id.ll_divider);
        CardView cv_other_upi = dialogOptions.findViewById(R.id.cv_other_upi);
        CardView cv_sbi_epay = dialogOptions.findViewById(R.id.cv_sbi_epay);
        cv_other_upi.setVisibility(View.VISIBLE);
        // The divider is hidden only when the account list is empty; a null list shows it.
        if (mAccounts != null && mAccounts.size() == 0) {
            ll_divider.setVisibility(View.GONE);
        } else {
            ll_divider.setVisibility(View.VISIBLE);
        }


        final AppCompatRadioButton rb_other_upi = dialogOptions.findViewById(R.id.rb_other_upi);
        final AppCompatRadioButton rb_epay = dialogOptions.findViewById(R.id.rb_epay);
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        RecyclerView rv_bank_details = dialogOptions.findViewById(R.id.rv_bank_details);

        // The sheet works on a copy of the list, but the AccountDetails objects are the same ones
        // held in mAccounts, so primary flags set here also change the entries in mAccounts.
        List<AccountDetails> bankDetailsList = new ArrayList<>(mAccounts);
        LinearLayout ll_bank_list = dialogOptions.findViewById(R.id.ll_bank_list);
        ViewGroup.LayoutParams layoutParams = ll_bank_list.getLayoutParams();
        // The list height changes only for more than one account: more than 5 gives a fixed 250
        // pixels (for example with 7 accounts), 2 to 5 wrap their content, and 0 or 1 keep the
        // layout's own height.
        if (mAccounts.size() > 1) {
            if (mAccounts.size() > 5) {
                layoutParams.height = 250;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        ll_bank_list.setLayoutParams(layoutParams);
        // A tap on row n calls selectAccount with position n.
        mAccountAdapter = new BankListAdapter(context, bankDetailsList, position -> selectAccount(bankDetailsList, rb_other_upi, rb_epay, position));

        rv_bank_details.setLayoutManager(llm);
        rv_bank_details.setAdapter(mAccountAdapter);

        rb_other_upi.setOnClickListener(view -> selectOtherUpi(bankDetailsList, rb_other_upi, rb_epay, view));
        rb_epay.setOnClickListener(view -> selectEpay(bankDetailsList, rb_epay, rb_other_upi, view));
        iv_close.setOnClickListener(view -> dismissDialog(dialogOptions, view));
        // Closing the sheet with the close icon leaves selectedOption as it is; only the confirm
        // paths and the token list close set it back to -1.
        btn_confirm.setOnClickListener(view -> onConfirmPayment(dialogOptions, bankDetailsList, view));
        dialogOptions.show();
    }

    /**
     * Marks the tapped account as the only primary one and clears both radio buttons. For a list
     * of 3 and position 1, entries 0 and 2 get primary false and entry 1 gets true, with
     * selectedOption and selectedIndex both set to 1.
     */
    private void selectAccount(List<AccountDetails> accounts, AppCompatRadioButton radioOtherUpi, AppCompatRadioButton radioEpay, int position) {
        for (int t = 0; t < accounts.size(); t++) {
            if (t == position) {
                if (radioOtherUpi.isChecked())
                    radioOtherUpi.setChecked(false);
                if (radioEpay.isChecked())
                    radioEpay.setChecked(false);
                mSelectedAccount = accounts.get(t);
                accounts.get(t).setPrimary(true);
                selectedOption = position;
                selectedIndex = position;
            } else {
                accounts.get(t).setPrimary(false);
            }

        }
    }

    /**
     * Clears the primary flag only at selectedIndex; since selectAccount leaves a single primary
     * entry, that clears the account selection. mSelectedAccount keeps the last picked account.
     */
    private void selectOtherUpi(List<AccountDetails> accounts, AppCompatRadioButton radioOtherUpi, AppCompatRadioButton radioEpay, View view) {
        if (accounts != null && accounts.size() > 0) {
            if (accounts.get(selectedIndex) != null && accounts.get(selectedIndex).isPrimary())
                accounts.get(selectedIndex).setPrimary(false);
        }

        radioOtherUpi.setChecked(true);
        if (radioEpay.isChecked())
            radioEpay.setChecked(false);
        // 1000 marks the other-app choice; notifyDataSetChanged makes the list redraw with no
        // primary entry.
        selectedOption = 1000;
        mAccountAdapter.notifyDataSetChanged();
    }

    /**
     * Mirrors selectOtherUpi with the two radio buttons swapped, recording 2000 for e-pay.
     */
    private void selectEpay(List<AccountDetails> accounts, AppCompatRadioButton radioEpay, AppCompatRadioButton radioOtherUpi, View view) {
        if (accounts != null && accounts.size() > 0) {
            if (accounts.get(selectedIndex) != null && accounts.get(selectedIndex).isPrimary())
                accounts.get(selectedIndex).setPrimary(false);
        }

        radioEpay.setChecked(true);
        if (radioOtherUpi.isChecked())
            radioOtherUpi.setChecked(false);

        selectedOption = 2000;
        mAccountAdapter.notifyDataSetChanged();
    }


    private static void dismissDialog(BottomSheetDialog dialogOptions, View view) {
        dialogOptions.dismiss();
    }

    /**
     * With selectedOption at -1 no branch runs, so the sheet stays open until an option is picked.
     */
    private void onConfirmPayment(BottomSheetDialog dialogOptions, List<AccountDetails> accounts, View view) {
        // Account branch: the primary flag is cleared before moving on, so reopening the sheet
        // shows no preselected account, and isAmountMismatch is evaluated at confirm time.
        if (selectedOption >= 0 && selectedOption < 1000) {
            dialogOptions.dismiss();
            selectedOption = -1;
            if (accounts != null && accounts.size() > 0) {
                if (accounts.get(selectedIndex) != null && accounts.get(selectedIndex).isPrimary())
                    accounts.get(selectedIndex).setPrimary(false);
            }

            AppUtils.getInstance().replaceFragment(context, LoadTokenFragment.newInstance(mAmount, mSelectedAccount, isAmountMismatch(), false), "LOAD_TOKEN_CONFIRMATION_FRAGMENT", R.id.fl_main_activity, true, true);
        } else if (selectedOption == 1000) {
            dialogOptions.dismiss();
            selectedOption = -1;
            Toast.makeText(context, context.getResources().getString(R.string.message_redirection_to_other_app), Toast.LENGTH_SHORT).show();
            AppUtils.getInstance().replaceFragment(context, LoadTokenFragment.newInstance(mAmount, mSelectedAccount, isAmountMismatch(), true), "LOAD_TOKEN_CONFIRMATION_FRAGMENT", R.id.fl_main_activity, true, true);
        } else if (selectedOption == 2000) {
            dialogOptions.dismiss();
            selectedOption = -1;
            new PopupDialogs().showOkPopup(context,context.getResources().getString(R.string.text_alert), context.getResources().getString(R.string.title_under_construction));
        }

    }

    private void dismissTokenList(BottomSheetDialog dialogMerchantBottom, View view) {
        dialogMerchantBottom.dismiss();
        selectedOption = -1;
    }


    /**
     * Method called onClick of view token list, it shows the tokens currently selected in the session
     */
    private void showTokenListDialog() {
        // The sheet shows whatever the tab pages have stored in the session token map at the
        // moment of the tap.
        final BottomSheetDialog dialogMerchantBottom = new BottomSheetDialog(context, R.style.ThemeOverlay_App_BottomSheetDialog);
        dialogMerchantBottom.setContentView(R.layout.bottom_sheet_token_list_layout);

        AppCompatImageView onsResultBack = dialogMerchantBottom.findViewById(R.id.iv_Back);
        RecyclerView tokenList = dialogMerchantBottom.findViewById(R.id.rv_send_token_list);
        AppCompatTextView tv_token_list = dialogMerchantBottom.findViewById(R.id.tv_no_token_selected);
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        tokenList.setLayoutManager(llm);
        List<Token> mTokens = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, TokenEntry> entry : SessionManager.getInstance().getTokenMap().entrySet()) {
            TokenEntry tokenEntry = entry.getValue();
            // Each map entry becomes one Token of denomination and count; the order follows the
            // map's iteration order.
            mTokens.add(i, new Token(tokenEntry.getDenomination(), tokenEntry.getCount()));
            i++;
        }
        // With no entries, the list is hidden and a no-token message is shown in its place.
        if (mTokens.size() > 0) {
            tokenList.setVisibility(View.VISIBLE);
            tv_token_list.setVisibility(View.GONE);
            tokenList.setAdapter(new TokenListAdapter(context, mTokens));
        } else {
            tokenList.setVisibility(View.GONE);
            tv_token_list.setVisibility(View.VISIBLE);
            tv_token_list.setText(context.getResources().getString(R.string.message_no_token_selected));
        }

        onsResultBack.setOnClickListener(view -> dismissTokenList(dialogMerchantBottom, view));
        dialogMerchantBottom.show();
    }

    /**
     * Returns true at once when the amount was typed. Otherwise it compares the field value with
     * the sum of denomination times count over the session tokens: tokens 100 x 2 and 50 x 1 total
     * 250, so a field reading "250" gives false and "300" gives true.
     */
    private boolean isAmountMismatch() {
        // true when the amount was typed or differs from the total of the selected tokens
        String amt = "";
        if (mAmountEditText.getText().toString() == null || mAmountEditText.getText().toString().isEmpty()) {
            amt = "";
        } else {
            amt = mAmountEditText.getText().toString();
        }
        List<Token> mTokens = new ArrayList<Token>();
        int i = 0;
        for (Map.Entry<String, TokenEntry> entry : SessionManager.getInstance().getTokenMap().entrySet()) {
            TokenEntry tokenEntry = entry.getValue();
            mTokens.add(i, new Token(tokenEntry.getDenomination(), tokenEntry.getCount()));
            i++;
        }
        double totalAmount = 0.0;
        for (Token token : mTokens) {
            // The sum is in double arithmetic, and the comparison below uses exact equality with
            // the parsed text.
            totalAmount += token.getDenomination() * token.getCount();
        }
        if (isTypedAmount) {
            return true;
        } else if (Double.parseDouble(amt) != totalAmount) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Remove the listener first before changing the text
        mAmountEditText.removeTextChangedListener(this);
        try {
            // Calculate the text
            String userInput = s.toString();
            // Commas from an earlier formatting pass are removed so Double.parseDouble can read
            // the value.
            if (userInput.contains(",")) {
                userInput = userInput.replaceAll(",", "");
            }
            double value = Double.parseDouble(userInput);
            DecimalFormat mFormat = (DecimalFormat) NumberFormat.getInstance(Locale.ROOT);

            // Locale.ROOT keeps the grouping separator a comma on every device, and the pattern
            // has no fraction digits, so 1234567 becomes "1,234,567" and any fraction is rounded
            // away.
            mFormat.applyPattern("#,###,###,###");
            String formatted = mFormat.format(value);
            mAmountEditText.setText(formatted);
            // Puts the cursor after the last character, since setText would otherwise place it at
            // the start.
            mAmountEditText.setSelection(mAmountEditText.getText().length());

        } catch (NumberFormatException nfe) {
            // Ignore parse error.
        }
        mAmountEditText.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    /**
     * Receives totals from the event bus: a positive total is written in two-decimal form, zero
     * clears the field and restores the "0.00" hint, and a negative total leaves the field
     * unchanged.
     */
    private void setAmountText(Double data) {
        String amount = data.toString();

        if (amount.contains(","))
            amount = amount.replaceAll(",", "");
        if (Double.parseDouble(amount) != 0 || Double.parseDouble(amount) != 0.0 || Double.parseDouble(amount) != 0.0) {
            if (Double.parseDouble(amount) > 0) {
                mAmountEditText.setText(AppUtils.getInstance().formatTwoDecimals(Double.parseDouble(amount)));
            }
        } else {
            mAmountEditText.setText("");
            mAmountEditText.setHint("0.00");

        }
    }

}
