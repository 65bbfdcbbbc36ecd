package model;

import app.model.transfer.ResultStatus;

/**
 * Reply to a generate-OTP request: the status, the ARPC credential and the verified detail.
 */
public class GenOtpResponse extends ResultStatus {

    public String arpc;
    public String verified;

    public void setArpc(String arpc) { this.arpc = arpc; }

    public void setVerified(String verified) { this.verified = verified; }
}
