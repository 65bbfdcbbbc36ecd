package upi.remote;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The device vault of one wallet, the credential controller's token store: the
 * tokens the wallet holds, the keys and values the controller keeps ("AES"+sessionId,
 * "PendingTxn", "ClientRiskRules", "DeviceCertificate", "ServerRiskParams") and those the service
 * keeps ("KycStatus"). deviceKey names the vault; everything is kept in the app's private storage.
 */
public class TokenStore {

    private static final String TOKENS = "Tokens";
    private static final String CONFLICTED_TOKENS = "ConflictedTokens";

    private static TokenStore instance;

    private final String deviceKey;
    private final Context context;
    private final String walletAddress;
    private final SharedPreferences store;

    private TokenStore(String deviceKey, Context context, String walletAddress) {
        this.deviceKey = deviceKey;
        this.context = context;
        this.walletAddress = walletAddress;
        // deviceKey is Base64, whose '/' can't stand in a file name.
        this.store = context.getSharedPreferences("vault_" + deviceKey.replace('/', '_'), Context.MODE_PRIVATE);
    }

    /**
     * The vault for deviceKey; the last one asked for is kept. sessionId is already part of
     * deviceKey.
     */
    public static synchronized TokenStore getInstance(String deviceKey, Context context, String sessionId, String walletAddress) {
        Context appContext = context.getApplicationContext();
        if (instance == null || !instance.deviceKey.equals(deviceKey) || instance.context != appContext) {
            instance = new TokenStore(deviceKey, appContext, walletAddress);
        }
        return instance;
    }

    public void reset() {
        store.edit().clear().commit();
    }

    /**
     * A new vault holds no tokens and, like any vault whose "PendingTxn" is not stored, no
     * pending transaction.
     */
    public void initialize() {
        put(TOKENS, "[]");
    }

    public void put(String key, String value) {
        store.edit().putString(key, value).commit();
    }

    /**
     * "" when nothing is stored under key.
     */
    public String get(String key) {
        return store.getString(key, "");
    }

    public String getOrDefault(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public void remove(String key) {
        store.edit().remove(key).commit();
    }

    private ArrayList<WalletToken> storedTokens() throws JSONException {
        JSONArray tokens = new JSONArray(getOrDefault(TOKENS, "[]"));
        ArrayList<WalletToken> list = new ArrayList<>();
        for (int i = 0; i < tokens.length(); i++) {
            list.add(WalletToken.fromJson(tokens.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Marks the token SPENT: it no longer counts in the balance or for later payments.
     */
    public void spendToken(WalletToken token) throws JSONException {
        JSONArray tokens = new JSONArray();
        for (WalletToken stored : storedTokens()) {
            boolean spent = !stored.isActive() || stored.getSerialNumber().equals(token.getSerialNumber());
            tokens.put(stored.toStoredJson(spent ? WalletToken.SPENT : WalletToken.ACTIVE));
        }
        put(TOKENS, tokens.toString());
    }

    /**
     * Replaces the vault's tokens by the list the server's sync returned. A token this vault has
     * spent but the server still lists stays spent and is kept as conflicted until a sync no
     * longer lists it, except at the sync that answers a pending transaction: the server did not
     * take that payment, so the tokens it still lists are the wallet's again.
     */
    public void syncTokens(JSONArray serverTokens) throws JSONException {
        ArrayList<String> spent = new ArrayList<>();
        for (WalletToken stored : storedTokens()) {
            if (!stored.isActive() && get("PendingTxn").isEmpty()) {
                spent.add(stored.getSerialNumber());
            }
        }
        JSONArray tokens = new JSONArray();
        JSONArray conflicted = new JSONArray();
        for (int i = 0; i < serverTokens.length(); i++) {
            WalletToken token = WalletToken.fromJson(serverTokens.getJSONObject(i));
            boolean isSpent = spent.contains(token.getSerialNumber());
            tokens.put(token.toStoredJson(isSpent ? WalletToken.SPENT : WalletToken.ACTIVE));
            if (isSpent) {
                conflicted.put(new JSONObject(token.toJsonString()));
            }
        }
        SharedPreferences.Editor editor = store.edit().putString(TOKENS, tokens.toString());
        if (conflicted.length() > 0) {
            editor.putString(CONFLICTED_TOKENS, conflicted.toString());
        } else {
            editor.remove(CONFLICTED_TOKENS);
        }
        editor.commit();
    }

    /**
     * null when the last sync found no conflict.
     */
    public ArrayList<ConflictedToken> getConflictedTokens() throws JSONException {
        String stored = getOrDefault(CONFLICTED_TOKENS, null);
        if (stored == null) {
            return null;
        }
        JSONArray tokens = new JSONArray(stored);
        ArrayList<ConflictedToken> list = new ArrayList<>();
        for (int i = 0; i < tokens.length(); i++) {
            list.add(new ConflictedToken(WalletToken.fromJson(tokens.getJSONObject(i)), walletAddress));
        }
        return list;
    }

    /**
     * Picks, for each {"den":..,"qty":..} of useTokens, qty active tokens of that denomination.
     * Throws when the vault holds fewer.
     */
    public ArrayList<WalletToken> getTokens(JSONArray useTokens) throws JSONException {
        ArrayList<WalletToken> active = new ArrayList<>();
        for (WalletToken token : getAllTokens()) {
            active.add(token);
        }
        ArrayList<WalletToken> chosen = new ArrayList<>();
        for (int i = 0; i < useTokens.length(); i++) {
            double denomination = useTokens.getJSONObject(i).getDouble("den");
            int quantity = useTokens.getJSONObject(i).getInt("qty");
            for (int j = 0; j < active.size() && quantity > 0; j++) {
                if (Double.parseDouble(active.get(j).getAmount()) == denomination) {
                    chosen.add(active.remove(j--));
                    quantity--;
                }
            }
            if (quantity > 0) {
                throw new IllegalStateException("Not enough tokens of " + denomination);
            }
        }
        return chosen;
    }

    /**
     * The active tokens.
     */
    public WalletToken[] getAllTokens() throws JSONException {
        ArrayList<WalletToken> active = new ArrayList<>();
        for (WalletToken token : storedTokens()) {
            if (token.isActive()) {
                active.add(token);
            }
        }
        return active.toArray(new WalletToken[0]);
    }
}
