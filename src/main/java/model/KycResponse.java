package model;

import app.model.transfer.ResultStatus;

/**
 * Reply to a user-KYC request: the status, the KYC type, mode and verified flag, and the ARPC.
 */
public class KycResponse extends ResultStatus {

    public String kycType;
    public String arpc;
    public String kycMode;
    public String kycVerified;

    public void setKycType(String kycType) { this.kycType = kycType; }

    public void setArpc(String arpc) { this.arpc = arpc; }

    public void setKycMode(String kycMode) { this.kycMode = kycMode; }

    public void setKycVerified(String kycVerified) { this.kycVerified = kycVerified; }
}
