/*
 * Holds a credential for a request, with its auth type, key id, ki and credential data, together
 * with the account selectors that go with it. Only credData, keyId, vpa and bankId have getters;
 * authType, ki, mobileNumber and userId are written through setters and read from the public
 * fields. The constructor assigns nothing, so every field starts null.
 */
package app.model.transfer;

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

    // the accounts asked for: sent as the linkedToVpa and bankId details
    public String vpa;
    public String bankId;
    public String mobileNumber;
    public String userId;

    public String getVpa() { return vpa; }
    public String getBankId() { return bankId; }

    public void setVpa(String vpa) { this.vpa = vpa; }
    public void setBankId(String bankId) { this.bankId = bankId; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public void setUserId(String userId) { this.userId = userId; }
}
