package app.model.transfer;

/**
 * The payer's verified identity, sent as Info/Identity (id, type, verifiedName) and
 * Info/Rating (verifiedAddress). Unset fields are written as the text null.
 */
public class VerifiedIdentity {

    public String id;
    public String type;
    public String verifiedName;
    public String verifiedAddress;

    public String getId() { return id; }
    public String getType() { return type; }
    public String getVerifiedName() { return verifiedName; }
    public String getVerifiedAddress() { return verifiedAddress; }

    public void setId(String id) { this.id = id; }
    public void setType(String type) { this.type = type; }
    public void setVerifiedName(String verifiedName) { this.verifiedName = verifiedName; }
    public void setVerifiedAddress(String verifiedAddress) { this.verifiedAddress = verifiedAddress; }
}
