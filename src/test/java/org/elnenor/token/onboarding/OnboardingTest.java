package org.elnenor.token.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.elnenor.token.MainActivity;
import org.elnenor.token.Onboarded;
import org.elnenor.token.R;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.WalletAccount;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.PreferenceHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.transfer.ResponseEnvelope;
import app.model.transfer.WalletInfo;
import tsp.TspServer;

/**
 * A new user from the splash screen to the dashboard through the screens and the TSP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private TspServer server;

    @Before
    public void start() throws Exception {
        server = new TspServer(0).start();
        System.setProperty("tsp.server.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("tsp.server.url");
    }

    @Test
    public void newUserReachesTheDashboardWithALinkedFullKycWallet() {
        MainActivity activity = Onboarded.toDashboard(server);

        String address = PreferenceHelper.getInstance(activity).getString("USER_WALLET_ADDRESS", "");
        assertTrue(shows(activity.getWindow().getDecorView(), Onboarded.NAME));
        assertTrue(shows(activity.getWindow().getDecorView(), "Wallet address: " + address));
        // The server holds the wallet the screens created, its PIN set and the account linked.
        WalletInfo wallets = TspInteractionManager.getInstance("", "").listAccounts("REQ1", DeviceInfo.getInstance().getDeviceDetails(),
                PreferenceHelper.getInstance(activity).getString("PHONE_NUMBER", ""), new ResponseEnvelope(), "FETCH");
        assertEquals(1, wallets.getAccounts().size());
        WalletAccount wallet = wallets.getAccounts().get(0);
        assertEquals(address, wallet.getWalletAddress());
        assertEquals("FULL", wallet.getKycStatus());
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
