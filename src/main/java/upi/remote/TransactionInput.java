package upi.remote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One credential request as the screens read it: the credential subtypes asked for (the
 * controls' "CredAllowed" list, each with "type" and "subtype"), the transaction details (the
 * salt) and the configuration. sessionId is the service type, the same for every request, so the
 * vault keyed by it stays the same from one request to the next.
 */
public class TransactionInput {

    private final String sessionId;
    private final JSONArray authSubtypes;
    private final JSONObject txnDetails;
    private final JSONObject extraParams;

    public TransactionInput(String sessionId, String controls, String salt, String configuration) throws JSONException {
        this.sessionId = sessionId;
        this.authSubtypes = new JSONObject(controls).getJSONArray("CredAllowed");
        this.txnDetails = new JSONObject(salt);
        this.extraParams = new JSONObject(configuration);
    }

    public String getSessionId() {
        return sessionId;
    }

    public JSONArray getAuthSubtypes() {
        return authSubtypes;
    }

    public JSONObject getTxnDetails() {
        return txnDetails;
    }

    public JSONObject getExtraParams() {
        return extraParams;
    }
}
