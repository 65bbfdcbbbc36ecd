package upi.remote;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A token this vault spent in a signature while the server's last sync still lists it as the
 * wallet's: the two sides disagree, and the DISPUTE credential reports it.
 */
public class ConflictedToken {

    private final WalletToken token;
    private final String walletAddress;

    public ConflictedToken(WalletToken token, String walletAddress) {
        this.token = token;
        this.walletAddress = walletAddress;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(token.toJsonString()).put("walletAddress", walletAddress);
    }
}
