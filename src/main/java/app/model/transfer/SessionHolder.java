package app.model.transfer;

/**
 * Carries the session token of a device-binding request, sent as the isRooted detail.
 */
public class SessionHolder {

    public String token;

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }
}
