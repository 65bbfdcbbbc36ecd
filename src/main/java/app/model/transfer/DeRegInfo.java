package app.model.transfer;

/**
 * The Details of a de-registration request: user, vpa (sent as accountLinkId), walletAddress and
 * type.
 */
public class DeRegInfo {

    public String user;
    public String vpa;
    public String walletAddress;
    public String type;

    public String getUser() { return user; }
    public String getVpa() { return vpa; }
    public String getWalletAddress() { return walletAddress; }
    public String getType() { return type; }
}
