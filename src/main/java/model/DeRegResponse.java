package model;

import app.model.transfer.ResultStatus;

/**
 * Reply to a de-registration request: the status and the STATUS credential's data.
 */
public class DeRegResponse extends ResultStatus {

    public String credStatus;

    public void setCredStatus(String credStatus) { this.credStatus = credStatus; }
}
