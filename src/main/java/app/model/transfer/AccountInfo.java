/*
 * Holds an account lookup reply: a validity flag, the customer and mobile number it concerns, a
 * request id, a status, the reply's outcome fields and a list of AccountDetails that addAccount
 * appends to. The constructor starts it as not valid, with empty message, request id and status
 * strings and an empty list, so those reads never return null on a new object. customerId,
 * mobileNumber, errCode, orgId, msgId and credData stay null until their setters run.
 */
package app.model.transfer;

import java.util.ArrayList;
import java.util.List;

import org.elnenor.token.network.model.AccountDetails;

public class AccountInfo {

    public boolean valid;
    public String customerId;
    public String mobileNumber;
    public String message;
    public String requestId;
    public List<AccountDetails> accounts;
    public String status;

    public AccountInfo() {
        valid = false;
        message = "";
        requestId = "";
        status = "";
        // Created here so addAccount can append at once; getAccounts returns this same list, so
        // changes made through it show in the object.
        accounts = new ArrayList<>();
    }


    public List<AccountDetails> getAccounts() {return accounts;}

    public void addAccount(AccountDetails account) {
        accounts.add(account);
    }

    public String getStatus() {return status;}

    public boolean isValid() {return valid;}

    public void setMessage(String message) {this.message = message;}

    public void setRequestId(String requestId) {this.requestId = requestId;}

    public void setStatus(String status) {this.status = status;}

    public void setMobileNumber(String mobileNumber) {this.mobileNumber = mobileNumber;}

    public void setCustomerId(String customerId) {this.customerId = customerId;}

    public void setValid(boolean valid) {this.valid = valid;}

    // the reply's status and header ids, and the credential of a PIN reply
    public boolean success;
    public String errCode;
    public String orgId;
    public String msgId;
    public String credData;

    public boolean isSuccess() {return success;}

    public String getMessage() {return message;}

    public void setSuccess(boolean success) {this.success = success;}

    public void setErrCode(String errCode) {this.errCode = errCode;}

    public void setOrgId(String orgId) {this.orgId = orgId;}

    public void setMsgId(String msgId) {this.msgId = msgId;}

    public void setCredData(String credData) {this.credData = credData;}
}
