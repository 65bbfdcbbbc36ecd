package model;

import app.model.transfer.ResultStatus;

/**
 * Reply to a get-signature request: the status and the signValue detail.
 */
public class SignResponse extends ResultStatus {

    public String signValue;

    public void setSignValue(String signValue) { this.signValue = signValue; }
}
