/*
 * Hosts the app's single fragment container, fl_main_activity, and its bottom navigation, and
 * sends every screen change through AppUtils.replaceFragment into that container. onCreate
 * inflates the layout, wires the title back icon and the bottom menu, initializes AmountStore and
 * TspInteractionManager, and shows the splash screen first. Back presses are handled entirely
 * here: the fragment now in the container, together with navigation markers kept in
 * SessionManager, decides which screen comes next or whether to ask before exiting. Callers toggle
 * the bottom menu's checked state through checkBottomMenuItem and resetBottomMenuChecks.
 */
package org.elnenor.token;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import app.binding.ActivityMainBinding;
import session.SessionManager;
import constants.AppConstants;
import app.deregister.SplashNavigationFragment;
import androidx.core.content.ContextCompat;
import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.login.InfoFragment;
import org.elnenor.token.login.SplashFragment;
import org.elnenor.token.loadtoken.LoadTokenFragment2;
import org.elnenor.token.loadtoken.LoadTokenStatusFragment;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.onboarding.AccountSelectFragment;
import org.elnenor.token.onboarding.ChooseWalletTypeFragment;
import org.elnenor.token.onboarding.MinimumKycSuccessFragment;
import org.elnenor.token.onboarding.RecoveryCodeFragment;
import org.elnenor.token.onboarding.SetupAppPinFragment;
import org.elnenor.token.onboarding.SimSelectionFragment;
import org.elnenor.token.onboarding.SimVerificationFragment;
import org.elnenor.token.onboarding.TermsConditionFragment;
import org.elnenor.token.onboarding.WalletAddressFragment;
import org.elnenor.token.onboarding.WalletLinkOptionFragment;
import org.elnenor.token.onboarding.WalletPinSuccessFragment;
import org.elnenor.token.onboarding.WalletProfileNameFragment;
import org.elnenor.token.profile.ProfileFragment;
import org.elnenor.token.profile.ProfileFragment2;
import org.elnenor.token.profile.TransactionHistoryFragment;
import org.elnenor.token.receiveToken.ReceiveTokenStatusFragment;
import org.elnenor.token.sendtoken.SendTokenFragment;
import org.elnenor.token.sendtoken.SendTokenStatusFragment;
import org.elnenor.token.sendtoken.SendTokenUserDetailsFragment;
import org.elnenor.token.unloadtoken.UnloadTokenFragment;
import org.elnenor.token.unloadtoken.UnloadTokenFragment2;
import org.elnenor.token.unloadtoken.UnloadTokenStatusFragment;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.model.Token;

public class MainActivity extends AppCompatActivity implements View.OnClickListener  {

    /**
     * Generated view binding for the main layout; its root becomes the content view in onCreate.
     */
    public ActivityMainBinding binding;
    /**
     * These three views are looked up by id after setContentView in onCreate, so they are null
     * until then.
     */
    public AppCompatImageView titleBackIcon;
    public RelativeLayout bottomMenuLayout;
    public BottomNavigationView bottomNavigation;
    /**
     * Replaced with a new empty list on every onCreate.
     */
    public List<Token> tokens;
    /**
     * Set to this activity in onCreate and used as the context for fragment replacement and dialog
     * strings; it is null before onCreate runs.
     */
    public Context context;

    /**
     * Routes the title back icon through onBackPressed, so the icon follows the same per-screen
     * rules as the system back key.
     */
    private void onTitleBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Each override only calls the base implementation, so network events trigger no app-level
     * action here.
     */
    public ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
        }
    };
    /**
     * Returning true lets BottomNavigationView mark the tapped item as selected; an id other than
     * profile, home or history returns false and the selection is not shown. Home also clears the
     * dashboard flag in SessionManager before a fresh dashboard is placed.
     */
    private boolean handleBottomMenuSelect(MenuItem item) {
        if (item.getItemId() == R.id.bnv_profile) {
            AppUtils.getInstance().replaceFragment(context, new ProfileFragment2(), "PROFILE FRAGMENT", R.id.fl_main_activity, true, true);
            return true;
        } else if (item.getItemId() == R.id.bnv_home) {
            SessionManager.getInstance().setDashboardFlag(false);
            AppUtils.getInstance().replaceFragment(context, DashboardFragment.newInstance(), "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
            return true;
        } else if (item.getItemId() == R.id.bnv_history) {
            AppUtils.getInstance().replaceFragment(context, new TransactionHistoryFragment(), "TRANSACTION_HISTORY_FRAGMENT", R.id.fl_main_activity, true, true);
            return true;
        }
        return false;
    }

    /**
     * Reselecting home or history rebuilds that screen from a new instance rather than ignoring
     * the tap; reselecting profile does nothing.
     */
    private void handleBottomMenuReselect(MenuItem item) {
        if (item.getItemId() == R.id.bnv_home) {
            if (SessionManager.getInstance() != null) {
                SessionManager.getInstance().setDashboardFlag(false);
            }
            AppUtils.getInstance().replaceFragment(context, DashboardFragment.newInstance(), "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
        } else if (item.getItemId() == R.id.bnv_history) {

            AppUtils.getInstance().replaceFragment(context, new TransactionHistoryFragment(), "TRANSACTION_HISTORY_FRAGMENT", R.id.fl_main_activity, true, true);
        }
    }

    /**
     * Makes menu group 0 non-checkable with exclusive checking, so no bottom item appears selected
     * until checkBottomMenuItem turns checking back on.
     */
    public void resetBottomMenuChecks(Context context) {
        bottomNavigation.getMenu().setGroupCheckable(0, false, true);
    }

    /**
     * Yes closes the activity through finish(); No leaves the current screen unchanged.
     */
    public final void showExitDialog(){
        AppUtils.getInstance().showOkCancelPopup(MainActivity.this, context.getResources().getString(R.string.message_exit), "",context.getResources().getString(R.string.button_yes),context.getResources().getString(R.string.button_no), true, new AppUtils.DialogActionListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tokens = new ArrayList<>();

        // Inflate and install the content view before any findViewById call, since those lookups
        // search the view hierarchy set here.
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        titleBackIcon = findViewById(R.id.iv_title_back);
        bottomMenuLayout = findViewById(R.id.rl_bottom_menu);
        bottomNavigation = findViewById(R.id.bnv_main_activity);

        titleBackIcon.setOnClickListener(v -> onTitleBackClicked(v));

        context = MainActivity.this;
        // AmountStore and TspInteractionManager are set up before any fragment is added to the
        // container.
        AmountStore.initialize();
        TspInteractionManager.init(this);
        AppUtils.getInstance().setSecureWindow(AppConstants.DEFAULT_SETTING, this);
        // The splash screen is placed on every onCreate, whether or not there is saved state.
        AppUtils.getInstance().replaceFragment(this, SplashFragment.newInstance(), "SPLASH_FRAGMENT", R.id.fl_main_activity, false, true);

        // Taps go to handleBottomMenuSelect and repeat taps on the selected item go to
        // handleBottomMenuReselect.
        bottomNavigation.setOnItemSelectedListener(item -> handleBottomMenuSelect(item));
        bottomNavigation.setOnItemReselectedListener(item -> handleBottomMenuReselect(item));

        AppUtils.getInstance().setupActivity(MainActivity.this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Picks the previous screen from the fragment in fl_main_activity, testing the groups below in
     * order and taking the first match. super.onBackPressed is never called, so the activity ends
     * only through the exit dialog's confirm action.
     */
    @Override
    public void onBackPressed() {
        try {
            // Returns null when the container holds no fragment.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_main_activity);

            // Root and onboarding screens have no earlier screen to go to, so back asks whether to
            // exit.
            if (fragment != null && fragment instanceof DashboardFragment || fragment instanceof SplashFragment || fragment instanceof InfoFragment ||
                    fragment instanceof TermsConditionFragment || fragment instanceof SimSelectionFragment || fragment instanceof SimVerificationFragment
                    || fragment instanceof SetupAppPinFragment || fragment instanceof WalletProfileNameFragment ||
                    fragment instanceof ChooseWalletTypeFragment || fragment instanceof RecoveryCodeFragment || fragment instanceof WalletPinSuccessFragment
                    || fragment instanceof WalletAddressFragment || fragment instanceof AccountSelectFragment) {
                showExitDialog();
            } else if (fragment != null && fragment instanceof WalletLinkOptionFragment || fragment instanceof MinimumKycSuccessFragment) {
                // Wallet link and minimum KYC screens go back to where they were opened from, read
                // from SessionManager's navigation source compared case-insensitively. Example:
                // with MinimumKycSuccessFragment showing and the source "from_profile",
                // ProfileFragment replaces it and the source is reset to an empty string so a
                // later back press does not reuse it.
                if (!TextUtils.isEmpty(SessionManager.getInstance().getNavigationSource()) && SessionManager.getInstance().getNavigationSource().equalsIgnoreCase("FROM_DASHBOARD")) {
                    AppUtils.getInstance().replaceFragment(context, DashboardFragment.newInstance(), "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
                    SessionManager.getInstance().setNavigationSource("");
                } else if (!TextUtils.isEmpty(SessionManager.getInstance().getNavigationSource()) && SessionManager.getInstance().getNavigationSource().equalsIgnoreCase("FROM_PROFILE")) {
                    AppUtils.getInstance().replaceFragment(context, new ProfileFragment(), "ABOUT WALLET", R.id.fl_main_activity, true, true);
                    SessionManager.getInstance().setNavigationSource("");
                } else if (!TextUtils.isEmpty(SessionManager.getInstance().getNavigationSource()) && SessionManager.getInstance().getNavigationSource().equalsIgnoreCase("FROM_DE_REG_INSTRUCTION")) {
                    // Coming from the deregistration instruction, popFragmentsAndCommit is called
                    // with a count of 2 instead of replacing the screen.
                    AppUtils.getInstance().popFragmentsAndCommit(MainActivity.this, 2);
                    SessionManager.getInstance().setNavigationSource("");
                } else {
                    // With no recognized source the screen is treated as a root, so back prompts
                    // to exit.
                    showExitDialog();
                }
            } else if (fragment != null && fragment instanceof LoadTokenStatusFragment || fragment instanceof UnloadTokenStatusFragment
                    || fragment instanceof SendTokenStatusFragment) {

                // Status screens return to transaction history only when that source is set,
                // clearing it afterwards; otherwise they go to the dashboard and leave the
                // navigation source as it was.
                if (!TextUtils.isEmpty(SessionManager.getInstance().getNavigationSource()) && SessionManager.getInstance().getNavigationSource().equalsIgnoreCase("FROM_TRANSACTION_HISTORY")) {
                    AppUtils.getInstance().replaceFragment(context, new TransactionHistoryFragment(), "TRANSACTION_HISTORY_FRAGMENT", R.id.fl_main_activity, false, true);
                    SessionManager.getInstance().setNavigationSource("");
                } else {
                    AppUtils.getInstance().replaceFragment(context, DashboardFragment.newInstance(), "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
                }

            } else if (fragment != null && fragment instanceof ProfileFragment) {
                // ProfileFragment steps back to ProfileFragment2.
                AppUtils.getInstance().replaceFragment(context, new ProfileFragment2(), "PROFILE FRAGMENT", R.id.fl_main_activity, true, true);
            } else if (fragment != null && fragment instanceof UnloadTokenFragment2 || fragment instanceof LoadTokenFragment2
                    || fragment instanceof ReceiveTokenStatusFragment || fragment instanceof SendTokenFragment || fragment instanceof ProfileFragment2) {
                // These feature screens all go straight back to the dashboard.
                AppUtils.getInstance().replaceFragment(context, DashboardFragment.newInstance(), "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
            } else if (fragment != null && fragment instanceof UnloadTokenFragment) {
                // UnloadTokenFragment returns to a new UnloadTokenFragment2.
                AppUtils.getInstance().replaceFragment(context, UnloadTokenFragment2.newInstance(), "UNLOAD_LOAD_TOKEN_PARENT_FRAGMENT", R.id.fl_main_activity, true, true);
            } else if (fragment != null && fragment instanceof SendTokenUserDetailsFragment) {
                // Rebuilds SendTokenFragment with the payee details stored in SessionManager, so
                // the send screen reopens with the same payee.
                AppUtils.getInstance().replaceFragment(context, SendTokenFragment.newInstance(SessionManager.getInstance().getPayeeDetails()), "SEND_TOKEN_VIEW_PAGER_PARENT_FRAGMENT", R.id.fl_main_activity, true, true);
            } else if (fragment != null && fragment instanceof SplashNavigationFragment) {
                AppUtils.getInstance().replaceFragment(context, SplashFragment.newInstance(), "SPLASH_FRAGMENT", R.id.fl_main_activity, false, true);
            } else if (fragment != null && fragment instanceof TransactionHistoryFragment) {
                // isFromProfile decides whether history returns to profile or to the dashboard;
                // the flag is reset only on the profile path.
                if (SessionManager.getInstance().isFromProfile()) {
                    AppUtils.getInstance().replaceFragment(context, ProfileFragment2.newInstance(), "PROFILE FRAGMENT", R.id.fl_main_activity, false, true);
                    SessionManager.getInstance().setFromProfile(false);
                } else {
                    AppUtils.getInstance().replaceFragment(context, DashboardFragment.newInstance(), "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
                }
            } else {
                // Any other fragment, or an empty container, falls through to
                // popFragmentsAndCommit with a count of 2.
                AppUtils.getInstance().popFragmentsAndCommit(MainActivity.this, 2);
            }
        } catch (Exception e) {
            // The exception is logged and the back press has no further effect.
            ErrorLogger.getInstance().logException(e);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Makes group 0 checkable again with exclusive checking, then checks the item whose id equals
     * itemId; when no item matches, nothing is newly checked. Example: after
     * resetBottomMenuChecks, checkBottomMenuItem(R.id.bnv_history) restores checking and marks
     * history selected.
     */
    public void checkBottomMenuItem(int itemId) {
        bottomNavigation.getMenu().setGroupCheckable(0, true, true);
        Menu m = bottomNavigation.getMenu();
        int size = m.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = m.getItem(i);
            if(item.getItemId() == itemId) {
                // Reached only for the matching item, so the argument is always true.
                item.setChecked(item.getItemId() == itemId);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled; other codes do nothing beyond the base call.
        if (requestCode == 100) {
            // This branch is taken only when all seven permissions are denied; granting any one of
            // them moves control to the else branch.
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // none of the requested permissions is granted
            } else {
                // Location is updated only when both coarse and fine location are granted.
                // Example: if only READ_SMS is granted, the else branch runs but this check fails
                // and nothing happens.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    DeviceInfo.getInstance().updateLocation(context, MainActivity.this);
                }
            }
        }
    }
}
