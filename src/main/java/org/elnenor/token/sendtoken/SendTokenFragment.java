/*
 * Screen for sending tokens to a payee. onCreate reads the payee details from the arguments, and
 * onCreateView fills the header and builds a two-tab pager. While the fragment is resumed, it
 * observes the shared BalanceViewModel event bus and writes each emitted amount into the amount
 * field. The token list lives on the hosting MainActivity: this fragment clears it on each view
 * creation, then reads it to sum denominations and to fill the bottom-sheet list. Pressing the
 * notes button checks the amount against the AmountStore balance and, if it passes, hands the
 * amount and payee to SendTokenUserDetailsFragment.
 */
package org.elnenor.token.sendtoken;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import session.SessionManager;
import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AmountInputFilter;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.model.Token;

import app.carousel2.SendTokenPagerAdapter;
import adapter.TokenListAdapter;

import viewmodel.BalanceViewModel;

import app.model.transfer.TxnDetails;

public class SendTokenFragment extends Fragment implements View.OnClickListener {

    private TabLayout tabLayout;
    private AppCompatImageView backButton;
    private ViewPager viewPager;
    private AppCompatEditText amountEditText;
    /**
     * Amount set by onClick just before navigation, after optional rounding; the local variable of
     * the same name in onClick shadows it.
     */
    private double amount = 0.0;
    private AppCompatButton notesButton;
    /**
     * Set in onAttach and cast to MainActivity and AppCompatActivity throughout, so the host
     * activity must be a MainActivity.
     */
    private Context context;
    private AppCompatImageView profileImage;
    /**
     * Read from the arguments in onCreate; if null, the header keeps its layout text and a send
     * attempt shows the invalid-VPA alert instead of navigating.
     */
    private TxnDetails payeeDetails;
    private AppCompatTextView usernameText;
    private AppCompatTextView walletAddressText;
    private AppCompatTextView selectedTokenText;
    private BalanceViewModel viewModel;
    private List<Token> tokens;

    /**
     * Bundle key shared by newInstance for writing and onCreate for reading.
     */
    private static final String KEY_PAYEE_DETAILS = "KEY_PAYEE_DETAILS";

    public SendTokenFragment() {
        // Required empty public constructor
    }

    /**
     * Static accessor the tab listener uses to reach the pager of the enclosing instance.
     */
    public static ViewPager getViewPager(SendTokenFragment sendTokenFragment) {
        return sendTokenFragment.viewPager;
    }

    /**
     * Lists the activity's tokens in a bottom sheet; onClick only opens it when that list is
     * non-empty.
     */
    private void showTokenListDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.ThemeOverlay_App_BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_token_list_layout);

        AppCompatImageView backPress = bottomSheetDialog.findViewById(R.id.iv_Back);
        RecyclerView tokenList = bottomSheetDialog.findViewById(R.id.rv_send_token_list);
        tokenList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        tokenList.setAdapter(new TokenListAdapter(context, ((MainActivity) context).tokens));

        backPress.setOnClickListener(view -> dismissDialog(bottomSheetDialog, view));

        bottomSheetDialog.show();
    }

    /**
     * Starts every new view from an empty activity token list and a zero session balance, then
     * binds the views, hides the title bar and bottom menu, and builds the tabs.
     */
    private void initViews(View view) {
        ((MainActivity) context).tokens = new ArrayList<Token>();
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.primary_color);
        SessionManager.getInstance().setBalance(Double.parseDouble("0.00"));
        backButton = view.findViewById(R.id.iv_send_token_back_press);
        backButton.setOnClickListener(this);
        profileImage = view.findViewById(R.id.iv_send_token_profile_pic);
        usernameText = view.findViewById(R.id.tv_send_token_username);
        walletAddressText = view.findViewById(R.id.tv_send_token_wallet_address);
        selectedTokenText = view.findViewById(R.id.tv_send_token_view_selected_token);
        amountEditText = view.findViewById(R.id.et_amount_send_token);
        // The length filter caps input at 12 characters before AmountInputFilter applies its own
        // rules.
        amountEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12), new AmountInputFilter()});
        tabLayout = view.findViewById(R.id.tl_send_token);
        viewPager = view.findViewById(R.id.vp_send_token);
        notesButton = view.findViewById(R.id.btn_notes_send_token);
        notesButton.setOnClickListener(this);
        selectedTokenText.setOnClickListener(this);
        AppUtils.getInstance().hideTitleBar(context);
        AppUtils.getInstance().hideBottomMenu(context);
        // Must run after the views above are found, since it writes to usernameText,
        // walletAddressText, tabLayout and viewPager.
        setupTabs();
    }

    private void setupTabs() {
        if (payeeDetails != null) {
            if (payeeDetails.getName() != null) {
                // The name line is only set when a name exists, while the wallet address is set
                // whenever payee details are present.
                usernameText.setText("Sending to " + payeeDetails.getName());
            }

            walletAddressText.setText(payeeDetails.getWalletAddress());
        }

        tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.text_notes)));
        tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.text_coins)));
        // Passing the tab count (two here) keeps the page count equal to the tab count, and the
        // child fragment manager ties the pages to this fragment.
        SendTokenPagerAdapter sendTokenPagerAdapter = new SendTokenPagerAdapter(context, getChildFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(sendTokenPagerAdapter);
        // Together with the tab listener below, this keeps both widgets in step: swiping moves the
        // tab indicator, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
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
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getViewPager(SendTokenFragment.this).setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private static void dismissDialog(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
    }

    /**
     * Formats an amount from the event bus for display. For example, 12.5 becomes "12.5", contains
     * no comma, is parsed back to 12.5 and is handed to formatTwoDecimals.
     */
    private void setAmountText(Double amount) {
        String value = amount.toString();
        if (value.contains(",")) {
            value = value.replaceAll(",", "");
        }
        amountEditText.setText(AppUtils.getInstance().formatTwoDecimals(Double.parseDouble(value)));
    }

    /**
     * Stores the payee in the arguments bundle so that onCreate can read it back whenever the
     * fragment is created.
     */
    public static SendTokenFragment newInstance(TxnDetails payeeDetails) {
        SendTokenFragment fragment = new SendTokenFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PAYEE_DETAILS, payeeDetails);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Strips the rupee icon from the field, sums denomination times count over the activity's
     * tokens, and reports whether the two values differ exactly. For example, tokens 2×10 and 1×5
     * sum to 25, so a field of "25" gives false and "30" gives true. onClick only calls this after
     * its non-empty and positive checks have passed.
     */
    private boolean isAmountNotEqualToTokens() {
        String amountValue = "";
        if (amountEditText.getText().toString() != null && !amountEditText.getText().toString().isEmpty()) {
            amountValue = amountEditText.getText().toString().replace(context.getString(R.string.icon_e_rupee), "");
        }

        double totalAmount = 0.0;

        for (Token token: ((MainActivity) context).tokens) {
            double value = token.getDenomination() * token.getCount();
            totalAmount = totalAmount + value;
        }

        return Double.parseDouble(amountValue) != totalAmount;
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        this.context = mContext;
    }

    @Override
    public void onClick(View view) {
        // The checks run in this order and each one returns early with a popup: empty or "0.00"
        // text, empty after stripping the icon, not positive, missing balance, above balance, at
        // most 0.25, and finally missing payee.
        if (view.getId() == R.id.btn_notes_send_token) {
            if (TextUtils.isEmpty(amountEditText.getText().toString()) || amountEditText.getText().toString().equalsIgnoreCase("0.00")) {
                new PopupDialogs().showOkPopup(context,
                        context.getString(R.string.message_please_swipe_token_to_send_token), "");
                return;
            }

            String amount = amountEditText.getText().toString();
            if (amount.contains(context.getString(R.string.icon_e_rupee))) {
                amount = amount.replace(context.getString(R.string.icon_e_rupee), "");
            }
            if (TextUtils.isEmpty(amount)) {
                new PopupDialogs().showOkPopup(context,
                        context.getString(R.string.message_please_swipe_token_to_send_token),"");
                return;
            }

            // The negated comparison also rejects NaN, which a plain "<= 0" test would let
            // through.
            if (!(Double.parseDouble(amount) > 0.0)) {
                new PopupDialogs().showOkPopup(context,
                        context.getString(R.string.message_please_swipe_token_to_send_token),"");
                return;
            }

            // Only amounts containing a decimal point go through roundToNearestHalf; whole numbers
            // are parsed unchanged.
            if (amount.contains(".")) {
                amount = String.valueOf(AppUtils.getInstance().roundToNearestHalf(Double.parseDouble(amount)));
                this.amount = Double.parseDouble(amount);
            } else {
                this.amount = Double.parseDouble(amount);
            }

            // Validate the amount against the available balance
            if (AmountStore.getInstance().getBalance() == null || TextUtils.isEmpty(AmountStore.getInstance().getBalance())) {
                new PopupDialogs().showOkPopup(context,
                        context.getString(R.string.message_invalid_amount), "");
                return;
            }
            // The balance is kept as a string and parsed here; an amount equal to the balance is
            // allowed.
            if (!(this.amount <= Double.parseDouble(AmountStore.getInstance().getBalance()))) {
                new PopupDialogs().showOkPopup(context,
                        context.getString(R.string.message_invalid_amount), context.getString(R.string.message_amount_less_than_balance));
                return;
            }

            // Runs after rounding, so the limit applies to the rounded value; amounts up to and
            // including 0.25 are rejected.
            if (this.amount <= 0.25) {
                new PopupDialogs().showOkPopup(context,
                        getString(R.string.message_not_valid_amount), "");
                return;
            }

            if (payeeDetails != null) {
                // The payee is saved in the session before navigating, so that later screens can
                // read it from there.
                SessionManager.getInstance().setPayeeDetails(payeeDetails);
                // The final flag tells the next screen whether the typed amount differs from the
                // value of the collected tokens.
                AppUtils.getInstance().replaceFragment(context, SendTokenUserDetailsFragment.newInstance(this.amount, payeeDetails,
                        isAmountNotEqualToTokens()), "SEND_TOKEN_USER_DETAILS_FRAGMENT", R.id.fl_main_activity, false, true);
            } else {
                new PopupDialogs().showOkPopup(context, context.getString(R.string.alert_enter_valid_vpa), "");
            }

        } else if (view.getId() == R.id.tv_send_token_view_selected_token) {
            // An empty token list shows the swipe prompt instead of an empty sheet.
            if (((MainActivity) context).tokens.size() > 0) {
                showTokenListDialog();
            } else {
                new PopupDialogs().showOkPopup(context,
                        context.getString(R.string.message_please_swipe_token_to_send_token),"");
            }
        } else if (view.getId() == R.id.iv_send_token_back_press) {
            // Back press replaces this screen with the dashboard in the main container.
            AppUtils.getInstance().replaceFragment(context, DashboardFragment.newInstance(), "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The cast relies on newInstance having stored a TxnDetails under this key.
            payeeDetails = (TxnDetails) getArguments().getSerializable(KEY_PAYEE_DETAILS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewpager_parent, container, false);
        // Scoping the ViewModel to the activity lets other fragments of the same activity post
        // amounts to the bus this fragment observes.
        this.viewModel = new ViewModelProvider((AppCompatActivity) context).get(BalanceViewModel.class);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the shared balance so that a later screen does not start with this screen's
        // amount.
        viewModel.setBalance(Double.parseDouble("0.00"));
        viewModel.getEventBus().removeObservers(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Zeroes both the view model and the session balance, and detaches the observer added in
        // onResume so that observers do not pile up across pause and resume cycles.
        viewModel.setBalance(Double.parseDouble("0.00"));
        SessionManager.getInstance().setBalance(Double.parseDouble("0.00"));
        viewModel.getEventBus().removeObservers(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each amount emitted while resumed overwrites the amount field via setAmountText.
        viewModel.getEventBus().observe(this, amount -> setAmountText(amount));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the removal done in onPause, so observers are also gone if the fragment stops
        // without another resume.
        viewModel.getEventBus().removeObservers(this);
    }

}
