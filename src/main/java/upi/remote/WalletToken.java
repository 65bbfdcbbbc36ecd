package upi.remote;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A token the vault holds: its serial number, its denomination (as the server wrote it, e.g.
 * "100" or "0.5") and whether it is still ACTIVE or SPENT by a signature.
 */
public class WalletToken {

    public static final String ACTIVE = "ACTIVE";
    public static final String SPENT = "SPENT";

    private final String serialNumber;
    private final String denomination;
    private final String status;

    public WalletToken(String serialNumber, String denomination, String status) {
        this.serialNumber = serialNumber;
        this.denomination = denomination;
        this.status = status;
    }

    public static WalletToken fromJson(JSONObject json) throws JSONException {
        return new WalletToken(json.getString("serialNumber"), json.getString("denomination"), json.optString("status", ACTIVE));
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getAmount() {
        return denomination;
    }

    public boolean isActive() {
        return ACTIVE.equals(status);
    }

    /**
     * The token as it is signed and reported: {"serialNumber":..,"denomination":..}.
     */
    public String toJsonString() {
        try {
            return new JSONObject().put("serialNumber", serialNumber).put("denomination", denomination).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject toStoredJson(String newStatus) throws JSONException {
        return new JSONObject(toJsonString()).put("status", newStatus);
    }
}
