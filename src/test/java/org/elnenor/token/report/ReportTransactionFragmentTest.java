/*
 * Opens the dispute form for a redeem transaction inside MainActivity and checks its title and
 * that the title spinner has two choices. It then submits the form to a loopback TSP server, whose
 * refusal must appear in an alert dialog.
 */
package org.elnenor.token.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.elnenor.token.DialogTexts;
import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.utils.DeviceInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.model.transfer.TransactionRecord;
import tsp.TspServer;

/**
 * Raising a dispute: the redeem screen's form offers the redeem titles, and the dispute goes to the
 * TSP stand-in, whose refusal is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTransactionFragmentTest {

    private TspServer server;

    @Before
    public void startServer() throws Exception {
        server = new TspServer(0).start();
        System.setProperty("tsp.server.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("tsp.server.url");
    }

    @Test
    public void redeemDisputeOffersRedeemTitlesAndShowsTheServersRefusal() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceInfo.getInstance().collectDeviceInfo(activity, activity);
        TransactionRecord redeem = new TransactionRecord();
        // The server has no transaction with this id, so the submission comes back refused with No
        // such transaction.
        redeem.setTxnId("TXN-UNKNOWN");
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_main_activity, ReportTransactionFragment.newInstance(redeem, "REDEEM")).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // Searching from the root view covers the whole window, not just the fragment's container.
        View form = activity.findViewById(R.id.btn_submit_report).getRootView();
        assertEquals(activity.getString(R.string.title_raise_dispute_unload),
                ((TextView) form.findViewById(R.id.tv_title_report)).getText().toString());
        // Two entries, which are the titles offered for a redeem dispute.
        assertEquals(2, ((Spinner) form.findViewById(R.id.sp_dispute_title)).getAdapter().getCount());

        ((EditText) form.findViewById(R.id.et_user_mobile_number)).setText("9876543210");
        form.findViewById(R.id.btn_submit_report).performClick();
        // The dialog that shows the server's message must also carry the alert title.
        assertTrue(DialogTexts.whenShown("No such transaction").contains(activity.getString(R.string.text_alert)));
    }
}
