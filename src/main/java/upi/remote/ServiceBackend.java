package upi.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.security.Security;

/**
 * The credential service's own work behind RemoteServiceImpl: challenges, the device binding,
 * and the wallet vault (onboarding, the synced state, balance, KYC status). A wallet's vault is
 * the one the credential screens use for the same device id, mobile number and wallet address.
 */
public class ServiceBackend {

    private final Context context;
    private final String serviceType;
    private final SharedPreferences preferences;
    private final CryptoHelper cryptoHelper = new CryptoHelper();

    public ServiceBackend(Context context, String serviceType) {
        this.context = context;
        this.serviceType = serviceType;
        this.preferences = context.getSharedPreferences("upi_remote_service", Context.MODE_PRIVATE);
    }

    // Same key as CredentialFlowController's, whose session id is the service type.
    private TokenStore vault(String mobile, String deviceId, String walletAddress) {
        String deviceKey = Base64.encodeToString(cryptoHelper.hash(deviceId + mobile + walletAddress + serviceType), Base64.NO_WRAP);
        return TokenStore.getInstance(deviceKey, context, serviceType, walletAddress);
    }

    /**
     * "initial" issues a new random challenge for the device; "rotate" replaces the one issued
     * before, or answers null when there is none yet.
     */
    public String getChallenge(String type, String deviceId) {
        String key = "challenge." + deviceId;
        if ("rotate".equals(type) && !preferences.contains(key)) {
            return null;
        }
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        String challenge = Base64.encodeToString(random, Base64.NO_WRAP);
        preferences.edit().putString(key, challenge).apply();
        return challenge;
    }

    /**
     * The device binding (CLServices.registerDeviceBinding): keeps the signed binding record;
     * false when it carries no signature.
     */
    public boolean registerApp(String mobile, String captcha, String identityBlock, String signature, String randomKey) {
        if (signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            JSONObject binding = new JSONObject().put("mobile", mobile).put("captcha", captcha)
                    .put("identity", identityBlock).put("signature", signature).put("randomKey", randomKey);
            preferences.edit().putString("binding", binding.toString()).apply();
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Removes the binding and empties the wallet's vault.
     */
    public boolean unBindDevice(String mobile, String deviceId, String walletAddress) {
        preferences.edit().remove("binding").apply();
        vault(mobile, deviceId, walletAddress).reset();
        return true;
    }

    /**
     * The device can keep the wallet's signing key.
     */
    public boolean isDeviceSupported() {
        return Security.getProvider("AndroidKeyStore") != null;
    }

    /**
     * {"kycStatus":..} as the server last gave it, "NONE" before it did.
     */
    public String isBound(String mobile, String deviceId, String walletAddress) {
        try {
            return new JSONObject().put("kycStatus", vault(mobile, deviceId, walletAddress).getOrDefault("KycStatus", "NONE")).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * {"activeTokens":[{"denomination":..,"serialNumber":..}]}: the tokens the vault holds.
     */
    public String getBalance(String mobile, String deviceId, String walletAddress) {
        try {
            JSONArray activeTokens = new JSONArray();
            for (WalletToken token : vault(mobile, deviceId, walletAddress).getAllTokens()) {
                activeTokens.put(new JSONObject(token.toJsonString()));
            }
            return new JSONObject().put("activeTokens", activeTokens).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    // Fields the server sends both at onboarding and in a sync.
    private void storeServerFields(TokenStore vault, JSONObject fields) throws JSONException {
        if (fields.has("deviceCertificate")) {
            vault.put("DeviceCertificate", fields.getString("deviceCertificate"));
        }
        if (fields.has("serverRiskParams")) {
            vault.put("ServerRiskParams", fields.getJSONObject("serverRiskParams").toString());
        }
        if (fields.has("kycStatus")) {
            vault.put("KycStatus", fields.getString("kycStatus"));
        }
    }

    /**
     * Vault onboarding with the server's wallet key payload, JSON {"deviceCertificate": Base64
     * DER of the certificate the server issued for the device key, "serverRiskParams":
     * {"riskRules","arqc"}, "kycStatus"}.
     */
    public boolean registerVaultOnboarding(String mobile, String deviceId, String walletAddress, String walletKeyPayload) {
        try {
            JSONObject payload = new JSONObject(walletKeyPayload);
            if (!payload.has("deviceCertificate") || !payload.has("serverRiskParams")) {
                return false;
            }
            storeServerFields(vault(mobile, deviceId, walletAddress), payload);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Stores the wallet state the server's sync returned, JSON {"tokens":[{"serialNumber",
     * "denomination"}], optionally "kycStatus", "serverRiskParams"}: the wallet's tokens are then
     * those the server lists.
     */
    public boolean registerState(String mobile, String deviceId, String walletAddress, String state) {
        try {
            JSONObject walletState = new JSONObject(state);
            TokenStore vault = vault(mobile, deviceId, walletAddress);
            vault.syncTokens(walletState.getJSONArray("tokens"));
            storeServerFields(vault, walletState);
            // The server has seen the signed transactions by now: later signatures may go ahead.
            vault.remove("PendingTxn");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
