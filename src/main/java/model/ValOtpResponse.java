package model;

import app.model.transfer.ResultStatus;

/**
 * Reply to a validate-OTP request: the status, the ARPC credential and the user's verified flag,
 * name and KYC type.
 */
public class ValOtpResponse extends ResultStatus {

    public String arpc;
    public String verified;
    public String name;
    public String kycType;

    public void setArpc(String arpc) { this.arpc = arpc; }

    public void setVerified(String verified) { this.verified = verified; }

    public void setName(String name) { this.name = name; }

    public void setKycType(String kycType) { this.kycType = kycType; }
}
