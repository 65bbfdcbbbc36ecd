/*
 * Drives the credential component end to end under Robolectric. Each test binds the app's
 * RemoteService, builds the GetCredential screen from the intent the service gives, types a PIN
 * and reads the Bundle sent to the caller's result receiver. Most tests first onboard the vault
 * with a device identity, server risk parameters, a certificate and a token state of S1, S2 and
 * S3. They then check payment signatures, balances, the block on signing until a sync, and
 * disputes. The answer field carries each result from the receiver to request, which clears it
 * after reading, so requests run one at a time on the main looper.
 */
package org.elnenor.upi.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.EditText;
import android.widget.TextView;

import org.elnenor.upi.security.pinactivitycomponent.GetCredential;
import org.elnenor.upi.security.pinactivitycomponent.R;
import org.elnenor.upi.security.services.CLRemoteResultReceiver;
import org.elnenor.upi.security.services.CLRemoteService;
import org.elnenor.upi.security.services.CLServices;
import org.elnenor.upi.security.services.ServiceConnectionStatusNotifier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import keystore.AndroidKeyStoreProvider;
import upi.remote.RemoteService;

/**
 * The credential component as the app reaches it: the bound service, the credential screen, the
 * device vault.
 */
@RunWith(RobolectricTestRunner.class)
public class CredentialComponentTest {

    private static final String PHONE = "919800000001";
    private static final String DEVICE = "a1b2c3d4e5f60718";
    private static final String WALLET = "0x51de9a7c@tsp";
    // The certificate the server issues for the device key (self-signed, valid 2000 to 2100).
    private static final String CERTIFICATE = "MIIBGTCBwAIBATAKBggqhkjOPQQDAjAYMRYwFAYDVQQDDA13YWxsZXQtZGV2aWNlMCAXDTAwMDEwMTAwMDAwMFoYDzIxMDAwMTAxMDAwMDAwWjAYMRYwFAYDVQQDDA13YWxsZXQtZGV2aWNlMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEGbdWQyD5vflFOmlIxZ8KYkTFCcQ5840n4QRLE/xkr0RS7jdeIGjwhnhZZiEZ8LkP0olPbwLvKW8xg06yWPIM8TAKBggqhkjOPQQDAgNIADBFAiEAgE1ET/y7JGBvq4Z0vA03qYGmnSQ9hiFiy2LYipDISBkCICiKzG8essfBRht47iXC9ZGtqvtj/uq9mAgLyhxciN61";

    /**
     * The Robolectric application; services, bindings and shadowed activity starts all go through
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the receiver once the main looper runs. request returns it and resets it to null, so
     * a later request never sees an earlier result.
     */
    private Bundle answer;
    /**
     * Set by onboardedVault from the device identity; the payment signature test verifies with it.
     */
    private PublicKey devicePublicKey;

    @Test
    public void pinRequestThroughTheBoundServiceReachesTheCallersReceiver() throws Exception {
        // Registers the service binder with the shadow application, so the bind that initService
        // makes can resolve to it.
        bindService();
        CLServices[] connected = new CLServices[1];
        CLServices.initService(app, new ServiceConnectionStatusNotifier() {
            @Override
            public void serviceConnected(CLServices clService) {
                connected[0] = clService;
            }

            @Override
            public void serviceDisconnected() {
            }
        }, "ERUPEE");
        // Running the main looper delivers the connection callback; without it connected[0] stays
        // null.
        shadowOf(Looper.getMainLooper()).idle();

        // Unlike request, getCredential starts the screen itself, so the intent is taken from the
        // shadow application's started activities.
        connected[0].getCredential("NPCI", "", controls("PIN/TPIN"), "{}", salt("", "[]"), "[]", "{}", "en_US", receiver());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GetCredential.class.getName(), started.getComponent().getClassName());
        GetCredential screen = Robolectric.buildActivity(GetCredential.class, started).setup().get();
        assertEquals("Enter PIN", ((TextView) screen.findViewById(R.id.credential_header)).getText().toString());
        submitPin(screen, "246810");

        // The TPIN block's data holds the base64 SHA-256 of the typed PIN, the same value the
        // sha256 helper computes.
        JSONObject block = block(answer, "TPIN");
        assertEquals("PIN", block.getString("type"));
        assertEquals(sha256("246810"), new JSONObject(block.getString("data")).getString("encryptedBase64String"));
    }

    @Test
    public void paymentSignatureSpendsTheTokensItNames() throws Exception {
        CLRemoteService service = onboardedVault();
        // One token of denomination 100 is named, and the vault holds only S1 at that value.
        Bundle paid = pay(service, "100", "[{\"den\":100,\"qty\":1}]");

        // The SIGNATURE payload decodes from base64 to JSON with encryptedData and a signature
        // that begins with 1.0|.
        JSONObject signed = new JSONObject(decode(encrypted(paid, "SIGNATURE")));
        // The signed text joins amount, transaction id, timestamp, payer wallet, payee, app id,
        // phone, device and encryptedData with |, in that order. Any field that differs or moves
        // makes the verify below fail.
        String payload = "100|TXN100|2026-01-01T10:00:00|" + WALLET + "|shop@tsp|org.elnenor.erupeeUBI|" + PHONE + "|" + DEVICE + "|" + signed.getString("encryptedData");
        // RSA-PSS with SHA-512, MGF1 over SHA-512, a 64-byte salt and trailer field 1, checked by
        // the JDK's SunRsaSign provider.
        Signature pss = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
        pss.setParameter(new PSSParameterSpec("SHA-512", "MGF1", MGF1ParameterSpec.SHA512, 64, 1));
        pss.initVerify(devicePublicKey);
        // What is signed is the base64 text of the payload's UTF-8 bytes, not the payload itself.
        pss.update(Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        assertTrue(pss.verify(Base64.getDecoder().decode(signed.getString("signature").substring("1.0|".length()))));
        // Signing removes S1 from the balance, leaving the two 50s.
        assertEquals(Arrays.asList("S2", "S3"), serials(service.getBalance(PHONE, DEVICE, WALLET)));
    }

    @Test
    public void registeredStateIsTheBalance() throws Exception {
        CLRemoteService service = bindService();
        // On a freshly bound, non-onboarded service the registered state alone becomes the
        // balance, in the order given.
        assertTrue(service.registerState(PHONE, DEVICE, WALLET, state("S7:500", "S8:0.5")));

        JSONArray activeTokens = new JSONObject(service.getBalance(PHONE, DEVICE, WALLET)).getJSONArray("activeTokens");
        assertEquals(2, activeTokens.length());
        assertEquals("S7", activeTokens.getJSONObject(0).getString("serialNumber"));
        // Denominations come back as the strings that were registered, so 0.5 is not padded.
        assertEquals("500", activeTokens.getJSONObject(0).getString("denomination"));
        assertEquals("0.5", activeTokens.getJSONObject(1).getString("denomination"));
    }

    @Test
    public void nextSignatureWaitsForTheSync() throws Exception {
        CLRemoteService service = onboardedVault();
        // The first signed payment leaves a transaction pending until a sync.
        encrypted(pay(service, "50", "[{\"den\":50,\"qty\":1}]"), "SIGNATURE");

        // A second payment before any sync is answered with an error and an empty credBlocks map.
        Bundle blocked = pay(service, "50", "[{\"den\":50,\"qty\":1}]");
        assertEquals("Pending transcations for Sync", blocked.getString("error"));
        assertTrue(((HashMap<?, ?>) blocked.getSerializable("credBlocks")).isEmpty());

        // The sync lists S1 and S3, which marks S2 as spent by the first payment and lifts the
        // block.
        assertTrue(service.registerState(PHONE, DEVICE, WALLET, state("S1:100", "S3:50")));
        encrypted(pay(service, "100", "[{\"den\":100,\"qty\":1}]"), "SIGNATURE");
        // The 100 payment then spends S1, leaving S3.
        assertEquals(Collections.singletonList("S3"), serials(service.getBalance(PHONE, DEVICE, WALLET)));
    }

    @Test
    public void tokenOfAPaymentTheServerRefusedIsTheWalletsAgainAndNotDisputed() throws Exception {
        CLRemoteService service = onboardedVault();
        // The answer is not read; only the payment left pending matters.
        pay(service, "50", "[{\"den\":50,\"qty\":1}]");
        // The sync that answers the pending payment still lists its token: the server did not take it.
        assertTrue(service.registerState(PHONE, DEVICE, WALLET, state("S1:100", "S2:50", "S3:50")));
        assertEquals(Arrays.asList("S1", "S2", "S3"), serials(service.getBalance(PHONE, DEVICE, WALLET)));

        // Dispute and identity requests pass no PIN. With the refused payment's token back in the
        // wallet, there is no conflicted token to dispute.
        Bundle dispute = request(service, controls("ARQC/DISPUTE"), salt("", "[]"), null);
        assertEquals("No Conflicted Tokens", dispute.getString("error"));
    }

    // The system's side of binding: the app's service hands out its binder.
    private CLRemoteService bindService() {
        // serviceType is ERUPEE, the same value the first test passes to initService.
        Intent intent = new Intent(app, RemoteService.class).putExtra("serviceType", "ERUPEE");
        // onBind is called directly on the created service rather than through a system bind.
        IBinder binder = Robolectric.buildService(RemoteService.class, intent).create().get().onBind(intent);
        // Later bindService calls for this component on the shadow application receive this
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteService.class), binder);
        // asInterface wraps the binder as the client interface, so tests call the service as a
        // remote caller would.
        return CLRemoteService.Stub.asInterface(binder);
    }

    // A bound service whose vault has the device identity, the server's onboarding and tokens S1 (100), S2 and S3 (50).
    private CLRemoteService onboardedVault() throws Exception {
        // The provider is added at top priority; the null check skips this when an earlier test
        // already added it.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.insertProviderAt(new AndroidKeyStoreProvider(), 1);
        }
        CLRemoteService service = bindService();
        // The identity is three dot-separated parts; the third is the base64 X.509 encoding of the
        // device's RSA public key.
        String[] identity = encrypted(request(service, controls("DEVICE/IDENTITY"), salt("", "[]"), null), "IDENTITY").split("\\.");
        assertEquals(3, identity.length);
        devicePublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(identity[2])));

        String riskRules = Base64.getEncoder().encodeToString("{\"ACSTATUS\":\"A\",\"ETL\":\"5000\"}".getBytes(StandardCharsets.UTF_8));
        // arqc is the base64 SHA-256 of ERUPEE followed by the same base64 risk-rules text sent in
        // riskRules.
        JSONObject riskParams = new JSONObject().put("riskRules", riskRules).put("arqc", sha256("ERUPEE" + riskRules));
        String payload = new JSONObject().put("deviceCertificate", CERTIFICATE).put("serverRiskParams", riskParams).put("kycStatus", "MIN").toString();
        assertTrue(service.registerVaultOnboarding(PHONE, DEVICE, WALLET, payload));
        assertTrue(service.registerState(PHONE, DEVICE, WALLET, state("S1:100", "S2:50", "S3:50")));
        return service;
    }

    private Bundle pay(CLRemoteService service, String amount, String useTokens) throws Exception {
        // One request asks for both the PIN block and the signature block, always typing 135790.
        return request(service, controls("PIN/TPIN", "ARQC/SIGNATURE"), salt(amount, useTokens), "135790");
    }

    // Runs the screen the service makes for the request, typing pin when it asks for one.
    private Bundle request(CLRemoteService service, String controls, String salt, String pin) throws Exception {
        // The service only returns the intent; the test builds the activity from it.
        Intent intent = service.getCredentialIntent("NPCI", "", controls, "{}", salt, "[]", "{}", "en_US", receiver());
        GetCredential screen = Robolectric.buildActivity(GetCredential.class, intent).setup().get();
        // No PIN is typed when none is given or when the screen already finished during setup.
        if (pin != null && !screen.isFinishing()) {
            submitPin(screen, pin);
        }
        // Idling delivers any result to the receiver, which sets answer.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle result = answer;
        answer = null;
        return result;
    }

    /**
     * Wrapping a main-looper ResultReceiver means results arrive only when the test idles the main
     * looper.
     */
    private CLRemoteResultReceiver receiver() {
        return new CLRemoteResultReceiver(new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answer = resultData;
            }
        });
    }

    private static void submitPin(GetCredential screen, String pin) {
        ((EditText) screen.findViewById(R.id.et_pin)).setText(pin);
        screen.findViewById(R.id.btn_credential_submit).performClick();
        // Idling lets the screen finish work it posted to the main looper before the caller reads
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The block of one subtype, read as the app reads it.
    private static JSONObject block(Bundle answer, String subtype) throws JSONException {
        // credBlocks maps each subtype to JSON text whose member of the same name is again JSON
        // text, so the block is parsed twice.
        HashMap<?, ?> credBlocks = (HashMap<?, ?>) answer.getSerializable("credBlocks");
        return new JSONObject(new JSONObject((String) credBlocks.get(subtype)).getString(subtype));
    }

    private static String encrypted(Bundle answer, String subtype) throws JSONException {
        // The block's data is JSON text once more; its encryptedBase64String holds the payload.
        return new JSONObject(block(answer, subtype).getString("data")).getString("encryptedBase64String");
    }

    private static String controls(String... credentials) throws JSONException {
        JSONArray credAllowed = new JSONArray();
        for (String credential : credentials) {
            // Each argument is TYPE/SUBTYPE; one without a slash throws
            // ArrayIndexOutOfBoundsException at index 1.
            String[] typeAndSubtype = credential.split("/");
            credAllowed.put(new JSONObject().put("type", typeAndSubtype[0]).put("subtype", typeAndSubtype[1]));
        }
        return new JSONObject().put("CredAllowed", credAllowed).toString();
    }

    /**
     * The amount also names the transaction as TXN followed by the amount, which is why the signed
     * text holds TXN100. useTokens must be JSON array text.
     */
    private static String salt(String amount, String useTokens) throws JSONException {
        JSONObject tokenDetails = new JSONObject().put("useTokens", new JSONArray(useTokens)).put("loadTokens", new JSONArray());
        return new JSONObject().put("appId", "org.elnenor.erupeeUBI").put("mobileNumber", PHONE).put("deviceId", DEVICE)
                .put("eRupeeWalletAddress", WALLET).put("payerAddr", WALLET).put("payeeAddr", "shop@tsp")
                .put("txnId", new JSONArray().put("TXN" + amount)).put("txnAmount", amount)
                .put("txnTimestamp", "2026-01-01T10:00:00").put("tokenDetails", tokenDetails).toString();
    }

    // The server's sync state listing the tokens "serial:denomination".
    private static String state(String... tokens) throws JSONException {
        JSONArray list = new JSONArray();
        for (String token : tokens) {
            // Each token needs a colon; the denomination is stored as a string.
            list.put(new JSONObject().put("serialNumber", token.split(":")[0]).put("denomination", token.split(":")[1]));
        }
        return new JSONObject().put("tokens", list).toString();
    }

    /**
     * Returns the activeTokens serials in the order the balance JSON lists them.
     */
    private static List<String> serials(String balance) throws JSONException {
        JSONArray activeTokens = new JSONObject(balance).getJSONArray("activeTokens");
        List<String> serials = new ArrayList<>();
        for (int i = 0; i < activeTokens.length(); i++) {
            serials.add(activeTokens.getJSONObject(i).getString("serialNumber"));
        }
        return serials;
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    /**
     * Base64 of the SHA-256 of the UTF-8 text, used for the expected PIN block and for arqc.
     */
    private static String sha256(String text) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
