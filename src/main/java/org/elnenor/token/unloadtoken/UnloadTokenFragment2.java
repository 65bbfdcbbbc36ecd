/*
 * Lets the user enter an amount to unload, pick a bank account in a bottom sheet, and then opens
 * the unload confirmation screen. onViewCreated gets the BalanceViewModel, and initViews resets
 * the session balance and token map. initViews then builds two tabs, notes and coins, backed by a
 * TokenPagerAdapter in a ViewPager. Amounts pushed through the view model's event bus are
 * formatted into the amount field. The unload button validates that amount and opens the bank
 * sheet, whose taps set selectedOption, selectedPosition and selectedBankAccount before confirm
 * reads them. A second sheet lists the tokens held in the SessionManager token map, sorted by
 * denomination.
 */
package org.elnenor.token.unloadtoken;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import session.SessionManager;
import session.TokenEntry;
import org.elnenor.token.R;
import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.model.Token;
import adapter.TokenListAdapter;
import app.coins2.TokenPagerAdapter;
import viewmodel.BalanceViewModel;
import app.bank.BankListAdapter;

public class UnloadTokenFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used for resources, dialogs and navigation; several calls cast it to
     * AppCompatActivity, so the host must be one.
     */
    private Context context;

    private BankListAdapter bankAccountAdapter;
    /**
     * Index in the sheet's bank list of the last tapped account; it starts at 0, so selectOtherUpi
     * and onConfirmClicked use the first entry until an account is tapped.
     */
    private int selectedPosition;
    private AppCompatTextView tv_token_view_selected_token;

    /**
     * Static accessor used by the tab listener to reach this instance's pager.
     */
    public static ViewPager getViewPager(UnloadTokenFragment2 instance) {
        return instance.viewPager;
    }


    private AppCompatImageView iv_unload_token_back_press;
    private TabLayout tl_send_token;
    private ViewPager viewPager;
    private AppCompatEditText et_amount_unload_token;
    private AppCompatButton btn_unload_token;
    private BalanceViewModel viewModel;
    /**
     * Locale.US symbols keep a dot as the decimal separator, so the text written to the amount
     * field can be read back by Double.parseDouble in onClick; 12.5 becomes "12.50".
     */
    private final DecimalFormat currencyFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    private TokenPagerAdapter tokenPagerAdapter;
    /**
     * -1 means nothing chosen, 0 to n-1 is a bank row index, and 1000 marks the other UPI option.
     */
    private int selectedOption = -1;
    private List<AccountDetails> accountList;
    private AccountDetails selectedBankAccount;
    /**
     * Captured from the amount field when unload is pressed and passed on to the confirmation
     * fragment.
     */
    private double unloadAmount;

    public UnloadTokenFragment2() {
        // Required empty public constructor
    }

    public static UnloadTokenFragment2 newInstance() {
        UnloadTokenFragment2 fragment = new UnloadTokenFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unload_token_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The provider's owner is the host activity, so this view model instance is scoped to the
        // activity rather than to this fragment.
        viewModel = new ViewModelProvider((AppCompatActivity) context).get(BalanceViewModel.class);
        initViews(view);


        // A null account list is replaced with an empty one, so onClick takes its "bank not
        // available" branch instead of failing.
        accountList = SessionManager.getInstance().getAccounts();

        if (accountList == null) {
            accountList = new ArrayList<>();
        }
        SessionManager.getInstance().setTokenMap(new HashMap<String, TokenEntry>());
        UnloadTokenFragment2 that = this; // to refer to by 'that'
        // Registered against the view lifecycle; each event overwrites whatever amount is in the
        // field.
        viewModel.getEventBus().observe(getViewLifecycleOwner(), it -> {
            that.refreshUnloadAmountUI(it);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        viewModel.getEventBus().removeObservers(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title bar and bottom menu stay hidden each time this screen
        // comes back.
        AppUtils.getInstance().hideTitleBar(context);
        AppUtils.getInstance().hideBottomMenu(context);
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.getEventBus().removeObservers(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Zeroes the shared balance when the view is torn down.
        viewModel.setBalance(Double.parseDouble("0.00"));
        viewModel.getEventBus().removeObservers(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the session token map so no selection carries over once the fragment is
        // destroyed.
        SessionManager.getInstance().setTokenMap(new HashMap<String, TokenEntry>());
    }

    /**
     * The value is turned into text and parsed back, then formatted to two decimals; 3.456 is
     * shown as "3.46".
     */
    private void refreshUnloadAmountUI(final Double value) {
        double amountDoubleValue = Double.parseDouble(value.toString());
        String amountValueString = currencyFormat.format(amountDoubleValue);
        et_amount_unload_token.setText(amountValueString);
    }

    private void initViews(View view) {
        AppUtils.getInstance().setStatusBarColorRes(((AppCompatActivity) context), R.color.primary_color);
        // Clears the session balance and token map before the views are wired, so the screen
        // starts with no selected tokens.
        SessionManager.getInstance().setBalance(Double.parseDouble("0.00"));
        SessionManager.getInstance().setTokenMap(new HashMap<String, TokenEntry>());

        iv_unload_token_back_press = view.findViewById(R.id.iv_unload_token_back_press);
        et_amount_unload_token = view.findViewById(R.id.et_amount_unload_token);
        btn_unload_token = view.findViewById(R.id.btn_unload_token);
        btn_unload_token.setOnClickListener(this);
        iv_unload_token_back_press.setOnClickListener(this);

        tl_send_token = view.findViewById(R.id.tl_send_token);
        viewPager = view.findViewById(R.id.vp_unload_token);

        // Tapping this label opens the sheet of tokens currently held in the session token map.
        tv_token_view_selected_token = view.findViewById(R.id.tv_unload_token_view_selected_token);
        tv_token_view_selected_token.setOnClickListener(this);

        setupTabs();

    }

    private void setupTabs() {
        // Notes become tab 0 and coins tab 1; the tab count is then given to the pager adapter so
        // pages match tabs.
        tl_send_token.addTab(tl_send_token.newTab().setText(context.getString(R.string.text_notes)));
        tl_send_token.addTab(tl_send_token.newTab().setText(context.getString(R.string.text_coins)));

        tokenPagerAdapter = new TokenPagerAdapter(context, getChildFragmentManager(), tl_send_token.getTabCount());
        viewPager.setAdapter(tokenPagerAdapter);

        // Moves the tab indicator when the user swipes pages; the tab listener below handles the
        // opposite direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tl_send_token));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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


        tl_send_token.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tapped tab selects the page at the same position.
                getViewPager(UnloadTokenFragment2.this).setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_unload_token) {
            // Both checks must pass: an empty field or a value such as "0.00" shows the invalid
            // amount popup.
            if (!TextUtils.isEmpty(et_amount_unload_token.getText().toString())
                    && Double.parseDouble(et_amount_unload_token.getText().toString())>0) {
                unloadAmount = Double.parseDouble(et_amount_unload_token.getText().toString());
                // The bank sheet opens only when at least one account is stored; otherwise the
                // user sees a notice that no bank is available.
                if (accountList != null && accountList.size() > 0) {
                    showBottomSheetDialog();
                } else {
                    PopupDialogs popupDialogs = new PopupDialogs();
                    popupDialogs.showOkPopup(context, getString(R.string.message_currently_bank_is_not_available),
                            getString(R.string.text_currently_bank_is_not_available));
                }
            } else {
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkPopup(context, context.getResources().getString(R.string.title_invalid_amount)
                        , context.getResources().getString(R.string.message_invalid_amount));
            }
        } else if (v.getId() == R.id.iv_unload_token_back_press) {
            // Back arrow returns to the dashboard in the main container under the
            // "DASHBOARD_FRAGMENT" tag.
            AppUtils.getInstance().replaceFragment(context,
                    DashboardFragment.newInstance(), "DASHBOARD_FRAGMENT",
                    R.id.fl_main_activity, false,
                    true);
        } else if (v.getId() == R.id.tv_unload_token_view_selected_token) {
            showBottomSheetDialog2();
        }
    }

    private void showBottomSheetDialog2() {
        final BottomSheetDialog dialog = new BottomSheetDialog(context,
                R.style.ThemeOverlay_App_BottomSheetDialog);
        dialog.setContentView(R.layout.bottom_sheet_token_list_layout);

        ImageView iv_Back = dialog.findViewById(R.id.iv_Back);
        RecyclerView rv_send_token_list = dialog.findViewById(R.id.rv_send_token_list);
        TextView tv_no_token_selected = dialog.findViewById(R.id.tv_no_token_selected);
        rv_send_token_list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        List<Token> tokenList = new ArrayList<>();
        int i = 0;
        // i always equals the list size here, so add(i, token) appends one Token per map entry.
        for (Map.Entry<String, TokenEntry> entry : SessionManager.getInstance().getTokenMap().entrySet()) {
            TokenEntry tokenModel = entry.getValue();

            Token token = new Token(tokenModel.getDenomination(), tokenModel.getCount());
            tokenList.add(i, token);
            i++;
        }

        if (tokenList.size() > 0) {
            // Sorted ascending by denomination compared as Double values, so 5, 10, 50 keep
            // numeric order rather than text order.
            Collections.sort(tokenList, (o1, o2) -> Double.valueOf(o1.getDenomination())
                    .compareTo(Double.valueOf(o2.getDenomination())));

            rv_send_token_list.setVisibility(View.VISIBLE);
            tv_no_token_selected.setVisibility(View.GONE);
            TokenListAdapter tokenListAdapter = new TokenListAdapter(context, tokenList);
            rv_send_token_list.setAdapter(tokenListAdapter);
        } else {
            // With no tokens in the map, the list is hidden and a message shown instead.
            rv_send_token_list.setVisibility(View.GONE);
            tv_no_token_selected.setVisibility(View.VISIBLE);
            tv_no_token_selected.setText(context.getResources().getString(R.string.message_no_token_selected));
        }

        iv_Back.setOnClickListener(v -> dismissTokenList(dialog, v));
        dialog.show();
    }

    private void showBottomSheetDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(context,
                R.style.ThemeOverlay_App_BottomSheetDialog);
        dialog.setContentView(R.layout.bottom_sheet_confirm_payment_gateway);

        ImageView iv_close = dialog.findViewById(R.id.iv_close);
        AppCompatButton btn_confirm = dialog.findViewById(R.id.btn_confirm);
        AppCompatRadioButton rb_other_upi = dialog.findViewById(R.id.rb_other_upi);
        RecyclerView.LayoutManager bankLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        RecyclerView rv_bank_details = dialog.findViewById(R.id.rv_bank_details);

        // The list is new, but its elements are the same AccountDetails objects as accountList, so
        // primary flags set in this sheet also show through accountList.
        List<AccountDetails> bankList = new ArrayList<>();

        bankList.addAll(accountList);

        LinearLayout ll_bank_list = dialog.findViewById(R.id.ll_bank_list);
        ViewGroup.LayoutParams paramsAdd = ll_bank_list.getLayoutParams();

            // changes the height to the specified *pixels*
           if(accountList.size()>1){
               // The height is in pixels: six or more accounts cap the list at 250 px, two to five
               // wrap their content, and a single account keeps the layout's own height.
               paramsAdd.height = accountList.size() > 5 ? 250 : ViewGroup.LayoutParams.WRAP_CONTENT;
           }

        ll_bank_list.setLayoutParams(paramsAdd);

        // The adapter callback passes the tapped row position as an int.
        bankAccountAdapter = new BankListAdapter(context, bankList, v -> selectBankAccount(bankList, rb_other_upi, v));
        rv_bank_details.setLayoutManager(bankLayoutManager);
        rv_bank_details.setAdapter(bankAccountAdapter);

        rb_other_upi.setOnClickListener(v -> selectOtherUpi(bankList, rb_other_upi, v));
        iv_close.setOnClickListener(v -> dismissBankList(dialog, v));
        btn_confirm.setOnClickListener(v -> onConfirmClicked(dialog, bankList, v));
        dialog.show();
    }

    /**
     * Only the row at position v is marked primary and all others are cleared; tapping row 2 of 4
     * sets selectedOption and selectedPosition to 2 and unchecks the other UPI option.
     */
    private void selectBankAccount(List<AccountDetails> bankList, AppCompatRadioButton rb_other_upi, int v) {
        for (int outer = 0; outer < bankList.size(); outer++) {
            if (outer == v) {
                if (rb_other_upi.isChecked()) {
                    rb_other_upi.setChecked(false);
                }

                selectedBankAccount = bankList.get(outer);
                bankList.get(outer).setPrimary(true);
                selectedOption = v;
                selectedPosition = v;
            } else {
                bankList.get(outer).setPrimary(false);
            }
        }
    }

    /**
     * Clears the primary flag at selectedPosition, sets the 1000 sentinel and redraws the rows so
     * no bank stays highlighted.
     */
    private void selectOtherUpi(List<AccountDetails> bankList, AppCompatRadioButton rb_other_upi, View v) {
        if (bankList.get(selectedPosition).isPrimary()) {
            bankList.get(selectedPosition).setPrimary(false);
        }
        rb_other_upi.setChecked(true);
        selectedOption = 1000;
        bankAccountAdapter.notifyDataSetChanged();
    }

    private static void dismissBankList(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissTokenList(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * A bank index opens the confirmation screen, 1000 shows a notice, and -1 shows an alert while
     * keeping the sheet open.
     */
    private void onConfirmClicked(BottomSheetDialog dialog, List<AccountDetails> bankList, View v) {
        if (selectedOption >= 0 && selectedOption < 1000) {
            dialog.dismiss();
            // Reset so the next time the sheet opens, a fresh choice is required.
            selectedOption = -1;

            // Clears the primary flag before leaving so the list does not carry it over.
            if (bankList != null && bankList.size() > 0 && bankList.get(selectedPosition).isPrimary()) {
                bankList.get(selectedPosition).setPrimary(false);
            }

            // Hands the captured amount and chosen account to the confirmation fragment under its
            // tag.
            AppUtils.getInstance().replaceFragment(context,
                    UnloadTokenFragment.newInstance(unloadAmount, selectedBankAccount), "UN_LOAD_TOKEN_CONFIRMATION_FRAGMENT",
                    R.id.fl_main_activity, true,
                    true);
        } else if (selectedOption == 1000) {
            // The other UPI option closes the sheet and shows the under construction message.
            dialog.dismiss();
            selectedOption = -1;
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkPopup(context, "", context.getResources().getString(R.string.title_under_construction));
        } else {
            // Confirm without any selection only warns; the dialog stays open.
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkPopup(context, getString(R.string._alert), getString(R.string.alert_select_bank_account));
        }
    }
}
