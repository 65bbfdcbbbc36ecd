package app.model.transfer;

/**
 * All four fields start null. ki and authType have setters but no getters.
 */
public class CredentialBlock {

    public String authType;
    public String keyId;
    public String ki;
    public String credData;

    public CredentialBlock() {}

    public String getCredData() { return credData; }

    public String getKeyId() { return keyId; }

    public void setCredData(String credData) { this.credData = credData; }

    public void setKeyId(String keyId) { this.keyId = keyId; }

    public void setKi(String ki) { this.ki = ki; }

    public void setAuthType(String authType) { this.authType = authType; }
}
