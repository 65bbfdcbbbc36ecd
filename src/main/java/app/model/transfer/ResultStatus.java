/*
 * Serializable base for the reply types here, holding success, an error code, a message and two
 * header ids. Subclasses inherit the constructor's defaults of not successful with an empty code
 * and message, while orgId and msgId start null. orgId has a setter but no getter.
 */
package app.model.transfer;

import java.io.Serializable;

public class ResultStatus implements Serializable {

    public String errCode;
    public String message;
    public boolean success;
    public String orgId;
    public String msgId;

    // Constructor
    public ResultStatus() {
        success = false;
        errCode = "";
        message = "";
    }

    // Getters
    public String getErrCode() { return errCode; }
    public String getMessage() { return message; }
    public String getMsgId() { return msgId; }
    public boolean isSuccess() { return success; }

    // Setters
    public void setErrCode(String errCode) { this.errCode = errCode; }
    public void setMessage(String message) { this.message = message; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public void setOrgId(String orgId) { this.orgId = orgId; }
    public void setSuccess(boolean success) { this.success = success; }
}
