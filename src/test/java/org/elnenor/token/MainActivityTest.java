/*
 * Robolectric tests that start MainActivity against a local TSP server and check the first screen,
 * the bottom menu, the dashboard links and the exit question on back. Each test starts a new
 * server, points the app at it through the tsp.server.url system property and sets up the phone
 * before building the activity. Teardown lets pending server calls finish, then stops the server
 * and clears the property. The helpers tap a view and run the main looper, and read which fragment
 * fills the main container.
 */
package org.elnenor.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.login.SplashFragment;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.profile.ProfileFragment2;
import org.elnenor.token.profile.TransactionHistoryFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.qrscan.QrScanFragment;
import tsp.TspServer;

/**
 * The program as it starts: the splash screen, the bottom menu, and back on the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private TspServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = new TspServer(0).start();
        // The property is set before the activity is built, so the app's server client reads this
        // test's URL built from server.port().
        System.setProperty("tsp.server.url", "http://127.0.0.1:" + server.port() + "/");
        ProgramStart.setUpPhone();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs queued main-thread work so the first fragment is attached before any test looks at
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        // Settling before the server stops lets this test's server calls finish here rather than
        // in the next test's setup.
        Onboarded.settle();
        server.stop();
        System.clearProperty("tsp.server.url");
    }

    @Test
    public void startsOnTheSplashScreenWithTheServerClientSet() {
        assertTrue(shown() instanceof SplashFragment);
        assertEquals(activity.getApplicationContext(), TspInteractionManager.getAppContext());
    }

    @Test
    public void eachBottomMenuItemShowsItsScreen() {
        tap(R.id.bnv_history);
        assertTrue(shown() instanceof TransactionHistoryFragment);
        tap(R.id.bnv_profile);
        assertTrue(shown() instanceof ProfileFragment2);
        tap(R.id.bnv_home);
        assertTrue(shown() instanceof DashboardFragment);
    }

    @Test
    public void dashboardViewMoreAndScanOpenTheirScreens() {
        tap(R.id.bnv_home);
        tap(R.id.ll_dashboard_view_more);
        assertTrue(shown() instanceof TransactionHistoryFragment);
        tap(R.id.bnv_home);
        // The camera permission is granted before the scan tap, and the test expects the scan
        // screen to open then.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(R.id.ll_dashboard_scan);
        assertTrue(shown() instanceof QrScanFragment);
    }

    @Test
    public void backOnTheDashboardAsksWhetherToExit() {
        tap(R.id.bnv_home);
        activity.onBackPressed();
        // The dashboard's server replies may open dialogs of their own: find the exit question.
        Dialog exit = null;
        // Every shown dialog is checked, and the last one whose title equals the exit message is
        // kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.tv_popup_title);
            if (dialog.isShowing() && title != null && activity.getString(R.string.message_exit).contentEquals(title.getText())) {
                exit = dialog;
            }
        }
        assertNotNull(exit);

        exit.findViewById(R.id.btn_popup_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    private void tap(int itemId) {
        activity.findViewById(itemId).performClick();
        // Idling after the click lets the fragment transaction commit, so shown() sees the new
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // With no fragment in the container this is null, and the instanceof checks then fail.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_activity);
    }
}
