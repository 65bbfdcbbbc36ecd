/*
 * Drives the client's calls against a TSP server started fresh on a loopback port for each test
 * and stopped after it. Device binding needs its order: createDevice returns the token and the
 * number to text, relaySms delivers that SMS to the server, and only then does verifyToken
 * succeed. Likewise setPasscode comes before login, and listAccounts with CREATE gives the address
 * that sync then asks about. The error test skips each earlier step and checks the code the server
 * sends back, and the last test stops the server to show that calls then return null.
 */
package org.elnenor.token.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.elnenor.token.network.model.MobileResp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;

import account.AccountDetail;
import app.model.transfer.ArpcSession;
import app.model.transfer.BankGroup;
import app.model.transfer.DisplayInfo;
import app.model.transfer.MerchantInfo;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.SessionHolder;
import app.model.transfer.TextValue;
import app.model.transfer.TransactionDetails;
import app.model.transfer.WalletInfo;
import landenex.cbdc.web.vo.LoginApp;
import landenex.cbdc.web.vo.RegCustomer;
import tsp.TspServer;

/**
 * The client against the TSP stand-in on loopback: replies reach the caller as its types, with
 * what the server computed; server error codes reach the caller; no server gives null.
 */
@RunWith(RobolectricTestRunner.class)
public class TspInteractionManagerTest {

    private static final String PHONE = "9876543210";
    private TspServer server;
    private final TspInteractionManager manager = TspInteractionManager.getInstance("", "");

    @Before
    public void startServer() throws IOException {
        // The real port is read back from server.port(), so the URL can only be built once start()
        // has returned.
        server = new TspServer(0).start();
        System.setProperty("tsp.server.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps a later test from reaching a server that is already stopped.
        System.clearProperty("tsp.server.url");
    }

    private static TransactionDetails device() {
        TransactionDetails device = new TransactionDetails();
        device.setPayerName("DEVICE-1");
        return device;
    }

    private DisplayInfo createDevice() {
        SessionHolder session = new SessionHolder();
        session.setToken("false");
        return manager.createDevice("TXN1", device(), session);
    }

    private MerchantInfo verify(DisplayInfo created) {
        TextValue token = new TextValue();
        // The subtitle is the token text; the first test checks that it appears inside the SMS
        // body.
        token.setValue(created.getSubtitle());
        return manager.verifyToken("ID1", device(), token);
    }

    /**
     * Any request that is not a LoginApp is cast to RegCustomer, so any other type throws
     * ClassCastException here.
     */
    private static <T> T fill(T request) {
        if (request instanceof LoginApp) {
            ((LoginApp) request).setPhone(PHONE);
            ((LoginApp) request).setDeviceId("DEVICE-1");
        } else {
            ((RegCustomer) request).setPhone(PHONE);
            ((RegCustomer) request).setDeviceId("DEVICE-1");
        }
        return request;
    }

    /**
     * One WALLET group holding a WALLETADDRESS entry: empty when asking the server to create a
     * wallet, the server's address when syncing it.
     */
    private static ResponseEnvelope wallet(String address) {
        ResponseEnvelope envelope = new ResponseEnvelope();
        envelope.setName("Asha");
        BankGroup group = new BankGroup();
        group.setGroupId("WALLET");
        group.addBank(new AccountDetail("WALLETADDRESS", address));
        envelope.addBankGroup(group);
        return envelope;
    }

    @Test
    public void repliesReachTheCallerAsItsTypes() {
        // Device binding: the token and the number to text it to, then the SMS the phone sent.
        DisplayInfo created = createDevice();
        assertTrue(created.isSuccess());
        assertEquals(server.longCode, created.getTag());
        assertTrue(created.getBody().contains(created.getSubtitle()));
        // Without this relayed SMS, verifyToken fails with ERRRTYDVIC, as the error test shows.
        assertTrue(server.relaySms("+91" + PHONE, "+91" + created.getTag(), created.getBody()));
        MerchantInfo user = verify(created);
        assertTrue(user.isSuccess());
        assertEquals(PHONE, user.getPhone());
        assertEquals(PHONE + "@tsp", user.getVpa());
        // Lower-casing lets the check pass whatever letter case the server uses for the flag.
        assertEquals("true", user.getVerifiedFlag().toLowerCase());

        // Passcode and login travel as XStream XML.
        RegCustomer passcode = fill(new RegCustomer());
        passcode.setAppPin("PASS");
        assertEquals("00", manager.setPasscode(passcode).getCode());
        LoginApp login = fill(new LoginApp());
        login.setAppPin("PASS");
        MobileResp session = manager.login(login);
        assertEquals("00", session.getCode());
        assertFalse(session.getLoginToken().isEmpty());

        // A wallet the server creates, then its state for the vault.
        WalletInfo created2 = manager.listAccounts("REQ1", device(), PHONE, wallet(""), "CREATE");
        assertTrue(created2.isSuccess());
        String address = created2.getAccounts().get(0).getWalletAddress();
        ArpcSession state = manager.sync("REQ2", PHONE, wallet(address));
        assertTrue(state.isSuccess());
        // A wallet just created holds no tokens, so its state carries an empty tokens array.
        assertTrue(state.getData().getData().getName().contains("\"tokens\":[]"));
    }

    @Test
    public void serverErrorCodesReachTheCaller() {
        MerchantInfo early = verify(createDevice());
        assertFalse(early.isSuccess());
        assertEquals("ERRRTYDVIC", early.getErrCode());

        // No passcode was set for this phone in this test, so the login is refused.
        assertEquals("ERRREGFAILED", manager.login(fill(new LoginApp())).getCode());

        ArpcSession unknown = manager.sync("REQ3", PHONE, wallet("W-UNKNOWN"));
        assertFalse(unknown.isSuccess());
        // This address was never created on the server, so sync is refused.
        assertEquals("INVWALLETADDR", unknown.getErrCode());
    }

    @Test
    public void noServerGivesNull() {
        server.stop();
        assertNull(createDevice());
        assertNull(manager.login(fill(new LoginApp())));
    }
}
