/*
 * Shows a wallet screen with a two-tab pager of notes and coins, a balance line, and buttons to
 * scan a QR code, pay, or open a detail sheet. The host context is kept from onAttach and cast to
 * AppCompatActivity wherever an activity is needed, so the host must be one. bindViews wires the
 * views after inflation. setupTabs then builds the tabs and subscribes to the activity-scoped view
 * model, whose two index values and the selected tab feed the sortMode, noteSort and coinSort
 * fields. showSelectionSheet receives those fields when the arrow is tapped or a swipe up is seen.
 * Scanning first asks for camera permission through a launcher whose result reaches
 * handlePermissionResult through the listener.
 */
package wallet;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.qrscan.QrScanFragment;
import app.viewmodel.IndexViewModel;
import app.wallet.BooleanCallback;
import app.wallet.StartStopListener;
import androidx.activity.result.contract.ActivityResultContracts;
import session.SessionManager;
import com.bumptech.glide.Glide;
import ui.adapter.WalletPagerAdapter;
import ui.gesture.SwipeTouchListener;
import ui.wallet.UserWalletSheet;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.elnenor.token.R;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.sendtoken.SendTokenOptionsFragment;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.model.Token;

public class UserWalletFragment extends Fragment implements View.OnClickListener {


    /**
     * Set in onAttach, before onCreateView reads it.
     */
    public Context context;
    public AppCompatTextView balanceText;

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public List<Token> notes;
    public List<Token> coins;
    public IndexViewModel viewModel;
    /**
     * Selected tab position, 0 for notes and 1 for coins, passed to showSelectionSheet; the tab
     * and view model callbacks keep it equal to tabIndex.
     */
    public int sortMode = 0;
    public int tabIndex;
    /**
     * noteSort and coinSort mirror noteAmount and coinAmount and are refreshed together whenever
     * the tab or either view model value changes.
     */
    public int noteSort = 0;
    public int coinSort = 0;
    /**
     * Latest values from the view model's primary and secondary index; 0 until the first update
     * arrives.
     */
    public int noteAmount;
    public int coinAmount;

    /**
     * Receives the permission outcome. bindViews sets it, and it must be set before any launcher
     * result arrives.
     */
    public BooleanCallback listener;

    /**
     * Registered in a field initializer, so registration happens before the fragment is created,
     * as the Activity Result API requires.
     */
    public androidx.activity.result.ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            // True only when no requested permission was denied: {CAMERA=false} gives false, and
            // an empty map gives true.
            listener.onResult(!result.containsValue(false));
        }
    });

    public UserWalletFragment() {

    }

    /**
     * The arguments bundle stays empty; the fragment reads no inputs from it.
     */
    public static UserWalletFragment newInstance() {
        UserWalletFragment userWalletFragment = new UserWalletFragment();
        Bundle args = new Bundle();
        userWalletFragment.setArguments(args);
        return userWalletFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_wallet_parent, container, false);
        // Scoped to the host activity, so the same view model instance is shared with anything
        // else using that activity rather than tied to this fragment.
        viewModel = new ViewModelProvider((androidx.appcompat.app.AppCompatActivity) context).get(IndexViewModel.class);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wiring waits until the view exists, because bindViews looks up child views and observes
        // with the view lifecycle owner.
        bindViews(view);
    }

    public final void bindViews(View view) {
        AppUtils.getInstance().setStatusBarColorRes((androidx.appcompat.app.AppCompatActivity) context, R.color.primary_color);
        tabLayout = view.findViewById(R.id.tl_user_wallet);
        viewPager = view.findViewById(R.id.vp_user_wallet);
        balanceText = view.findViewById(R.id.tv_bottom_sheet_current_balance_value);
        CardView scan = view.findViewById(R.id.cv_bottom_sheet_user_wallet_scan);
        CardView pay = view.findViewById(R.id.cv_bottom_sheet_user_wallet_pay);
        AppCompatImageView iconDetails = view.findViewById(R.id.iv_view_details_up_arrow);
        scan.setOnClickListener(this);
        pay.setOnClickListener(this);
        iconDetails.setOnClickListener(this);
        // Only a swipe up does anything: it opens the same sheet as a tap on the arrow.
        iconDetails.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeDown() {

            }

            @Override
            public void onSwipeUp() {
                showSelectionSheet(sortMode, noteSort, coinSort);
            }
        });
        Glide.with(context).load(R.drawable.up_arrow).into(iconDetails);

        LinearLayoutCompat llBalance = view.findViewById(R.id.ll_wallet_current_balance);
        // The fragment is this layout's click listener, but onClick handles no id for it, so only
        // the swipe up below has an effect.
        llBalance.setOnClickListener(this);
        llBalance.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeDown() {

            }

            @Override
            public void onSwipeUp() {
                showSelectionSheet(sortMode, noteSort, coinSort);
            }
        });
        setupTabs();
        // Routes each permission result from permissionLauncher to handlePermissionResult.
        setListener(granted -> handlePermissionResult(granted));
    }

    public final void setupTabs() {
        // Tab order fixes the positions: 0 is notes and 1 is coins, the same values
        // showSelectionSheet tests in sortMode.
        tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.text_notes)));
        tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.text_coins)));

        WalletPagerAdapter tabAdapter = new WalletPagerAdapter(context, getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(tabAdapter);
        // Keeps the tab indicator in step when the pager is swiped. The tab listener below does
        // the reverse, so both paths end in onTabSelected.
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
                viewPager.setCurrentItem(tab.getPosition());
                // Records the tab as the sort mode and refreshes the sort copies, so a later sheet
                // opens for the tab now shown.
                tabIndex = tab.getPosition();
                UserWalletFragment.this.sortMode = tabIndex;
                UserWalletFragment.this.noteSort = noteAmount;
                UserWalletFragment.this.coinSort = coinAmount;

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The balance is read once at setup. When it is null or empty the text keeps its layout
        // value, and later changes are not shown until the view is rebuilt.
        if (null != AmountStore.getInstance().getBalance() && !TextUtils.isEmpty(AmountStore.getInstance().getBalance())) {
            balanceText.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), AmountStore.getInstance().getBalance()));
        }
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are added again with the next view.
        viewModel.getPrimaryIndex().observe(getViewLifecycleOwner(), integer -> onNoteAmountChanged(integer));
        viewModel.getSecondaryIndex().observe(getViewLifecycleOwner(), integer -> onCoinAmountChanged(integer));
    }

    private void onNoteAmountChanged(Integer integer) {
        // The round trip through a string yields the same int, and a null value would throw. The
        // other fields are then refreshed so all three sort fields stay in step.
        noteAmount = Integer.parseInt(integer.toString());
        sortMode = tabIndex;
        noteSort = noteAmount;
        coinSort = coinAmount;
    }

    private void onCoinAmountChanged(Integer integer) {
        coinAmount = Integer.parseInt(integer.toString());
        sortMode = tabIndex;
        noteSort = noteAmount;
        coinSort = coinAmount;
    }


    public void setListener(BooleanCallback booleanCallback) {
        listener = booleanCallback;
    }

    /**
     * On denial, an OK/Cancel popup offers the app's system settings page, where the permission
     * can be turned on. On grant, the main container switches to the QR scanner.
     */
    private void handlePermissionResult(boolean permissionGranted) {
        if (!permissionGranted) {
            new PopupDialogs().showOkCancelPopup(context, context.getResources().getString(R.string.button_ok),
                    context.getResources().getString(R.string.button_cancel),
                    context.getResources().getString(R.string.message_permission_camera_gallery_qr_code), true, new StartStopListener() {
                        @Override
                        public void onStart() {
                            AppUtils.getInstance().openAppSettings(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        }

                        @Override
                        public void onStop() {

                        }
                    });
        } else {
            AppUtils.getInstance().replaceFragment(context, QrScanFragment.newInstance("SEND"), "SCAN_QR_CODE_FRAGMENT", R.id.fl_main_activity, true, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cv_bottom_sheet_user_wallet_scan) {
            // Asks for camera permission only; the result reaches handlePermissionResult through
            // listener.
            permissionLauncher.launch(new String[]{Manifest.permission.CAMERA});

        } else if (v.getId() == R.id.cv_bottom_sheet_user_wallet_pay) {
            AppUtils.getInstance().replaceFragment(context, SendTokenOptionsFragment.newInstance(), "SEND_TOKEN_OPTIONS_FRAGMENT", R.id.fl_main_activity, true, true);
        } else if (v.getId() == R.id.iv_view_details_up_arrow) {
            showSelectionSheet(this.sortMode, this.noteSort, this.coinSort);

        }

    }

    /**
     * The parameters shadow the fields: callers pass noteSort and coinSort as noteAmount and
     * coinAmount, and one of them goes to the sheet along with the mode.
     */
    public final void showSelectionSheet(int sortMode, int noteAmount, int coinAmount) {
        if (null != SessionManager.getInstance().getTokens()) {
            // Sorts the list object that SessionManager returns, ascending by denomination. When
            // it returns null, the field keeps the list from the previous call.
            notes = SessionManager.getInstance().getTokens();
            Collections.sort(notes, (note1, note2) -> compareNotes(note1, note2));
        }
        if (null != SessionManager.getInstance().getCoins()) {
            coins = SessionManager.getInstance().getCoins();
            Collections.sort(coins, (coin1, coin2) -> compareCoins(coin1, coin2));
        }
        // Mode 0 uses notes and mode 1 uses coins; any other mode does nothing. With an empty or
        // missing list a toast is shown instead of the sheet.
        if (sortMode == 0) {
            if (null != notes && notes.size() > 0) {
                UserWalletSheet.newInstance(sortMode, noteAmount).show(((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager(), "USER_WALLET");
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.message_no_erupee_details), Toast.LENGTH_LONG).show();
            }
        } else if (sortMode == 1) {
            if (null != coins && coins.size() > 0) {
                UserWalletSheet.newInstance(sortMode, coinAmount).show(((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager(), "USER_WALLET");
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.message_no_erupee_details), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Compares denominations as Double values in ascending order, so 10 sorts before 50;
     * compareCoins uses the same rule.
     */
    public static int compareNotes(Token note1, Token note2) {
        return Double.valueOf(note1.getDenomination()).compareTo(Double.valueOf(note2.getDenomination()));
    }

    public static int compareCoins(Token coin1, Token coin2) {
        return Double.valueOf(coin1.getDenomination()).compareTo(Double.valueOf(coin2.getDenomination()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later use; onCreateView and bindViews depend on it being set here first.
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the bottom menu, title and window colour are
        // applied again after other screens change them.
        AppUtils.getInstance().hideBottomMenu(context);
        AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.title_your_wallet));
        AppUtils.getInstance().setWindowBackground(((androidx.appcompat.app.AppCompatActivity) context), R.color.primary_color);
    }
}
