package org.elnenor.upi.security.pinactivitycomponent;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.pin.EnterPinFragment;
import org.elnenor.upi.security.services.CLResultReceiver;

import java.util.HashMap;
import java.util.Map;

import upi.remote.ReceiverRegistry;
import upi.remote.TransactionInput;

/**
 * The credential screen the service starts. It reads the request into a TransactionInput, lets
 * CredentialFlowController walk the requested subtypes (the binding's IDENTITY is built at once,
 * without input) and answers the request with the "credBlocks" bundle, or with an "error" and no
 * blocks when the flow can't go on.
 */
public class GetCredential extends AppCompatActivity {

    private static GetCredential instance;
    private static CLResultReceiver receiver;

    private CLServerResultReceiver serverReceiver;
    private CredentialFlowController controller;
    /**
     * Credential type of each requested subtype, e.g. TPIN -> PIN.
     */
    private final JSONObject credTypes = new JSONObject();

    public static GetCredential _getInstance() {
        return instance;
    }

    public static void setRecevier(CLResultReceiver resultReceiver) {
        receiver = resultReceiver;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_credential);
        instance = this;
        serverReceiver = ReceiverRegistry.take();
        Bundle extras = getIntent().getExtras();
        try {
            TransactionInput input = new TransactionInput(extras.getString("serviceType"), extras.getString("controls"), extras.getString("salt"), extras.getString("configuration"));
            boolean identity = false;
            for (int i = 0; i < input.getAuthSubtypes().length(); i++) {
                JSONObject authSubtype = input.getAuthSubtypes().getJSONObject(i);
                credTypes.put(authSubtype.getString("subtype"), authSubtype.optString("type"));
                identity |= authSubtype.getString("subtype").equals("IDENTITY");
            }
            controller = new CredentialFlowController(this, input, receiver);
            receiver = null;
            if (identity) {
                // A device whose vault was onboarded already keeps its signing key.
                controller.buildIdentity(!controller.tokenStore.get("DeviceCertificate").isEmpty());
            } else {
                controller.loadAuthSubtypes();
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * An OTP the server sent fills the OTP field while the OTP step is shown.
     */
    public void triggredOTPResponse(String response) {
        runOnUiThread(() -> {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.credential_fragment_container);
            if (fragment instanceof EnterPinFragment && !controller.pendingCredentialTypes.isEmpty()
                    && controller.pendingCredentialTypes.get(0).equals("OTP")) {
                ((EnterPinFragment) fragment).setPin(response);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CLConstants.FIELD_ERUPEE_PAY) {
            try {
                if (resultCode != RESULT_OK) {
                    throw new SecurityException("Device credential not confirmed");
                }
                // The signature the key refused before the lock screen is made now.
                controller.advanceFlow();
            } catch (Exception e) {
                fail(e);
            }
        }
    }

    public CredBlockBuilder getCredBlockBuilder() {
        return new CredBlockBuilder();
    }

    /**
     * Makes the blocks the app reads: for each credential, {subtype: "{type, subType, data:
     * "{code, encryptedBase64String}"}"}, and answers the request with them.
     */
    public class CredBlockBuilder {

        public void build(HashMap<String, String> credentials, String code) {
            HashMap<String, String> credBlocks = new HashMap<>();
            try {
                for (Map.Entry<String, String> credential : credentials.entrySet()) {
                    String data = new JSONObject().put("code", code).put("encryptedBase64String", credential.getValue()).toString();
                    String block = new JSONObject().put("type", credTypes.optString(credential.getKey()))
                            .put("subType", credential.getKey()).put("data", data).toString();
                    credBlocks.put(credential.getKey(), new JSONObject().put(credential.getKey(), block).toString());
                }
            } catch (JSONException e) {
                fail(e);
                return;
            }
            answer(RESULT_OK, credBlocks, null);
        }
    }

    void fail(Exception e) {
        answer(RESULT_CANCELED, new HashMap<>(), String.valueOf(e.getMessage()));
    }

    // One answer per request; the screen closes with it.
    private void answer(int resultCode, HashMap<String, String> credBlocks, String error) {
        if (serverReceiver != null) {
            Bundle result = new Bundle();
            result.putSerializable("credBlocks", credBlocks);
            if (error != null) {
                result.putString("error", error);
            }
            serverReceiver.send(resultCode, result);
            serverReceiver = null;
        }
        finish();
    }
}
