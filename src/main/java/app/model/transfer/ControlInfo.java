/*
 * Carries an acknowledgement for a request: its id, an active flag, an ack code and message, and a
 * revision. The constructor makes it inactive with empty code and message; reqId and revision stay
 * null until set.
 */
package app.model.transfer;

public class ControlInfo {

    public String reqId;
    public boolean active;
    public String ackCode;
    public String ackMsg;
    public String revision;

    public ControlInfo() {
        active = false;
        ackCode = "";
        ackMsg = "";
    }

    public void setAckCode(String ackCode) { this.ackCode = ackCode; }
    public void setAckMsg(String ackMsg) { this.ackMsg = ackMsg; }
    public void setRevision(String revision) { this.revision = revision; }
    public void setReqId(String reqId) { this.reqId = reqId; }
    public void setActive(boolean active) { this.active = active; }
}
