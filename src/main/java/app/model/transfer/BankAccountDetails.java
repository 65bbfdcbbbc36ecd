package app.model.transfer;

/**
 * The Txn element of a request. RequestBuilder.fillTxnDetails sends accountNumber as the
 * transaction id, city as the note (ifsc when city is empty), ifsc as the transaction type, state
 * as refId, branch as refUrl, holderName as the Txn timestamp, pincode as custRef, bankName as
 * refCategory, remarks as purpose, postal as initiationMode, ref as subType and email as the
 * MOBILE tag. extra (the app code) and version are kept but not sent. Every field starts empty,
 * because fillTxnDetails writes each one and cannot take a null.
 */
public class BankAccountDetails {

    public String email;
    public String accountNumber;
    public String ifsc;
    public String city;
    public String ref;
    public String pincode;
    public String bankName;
    public String branch;
    public String state;
    public String remarks;
    public String extra;
    public String holderName;
    public String postal;
    public String type;
    public String orgTxnId;
    public String version;

    public BankAccountDetails() {
        email = "";
        accountNumber = "";
        ifsc = "";
        city = "";
        ref = "";
        pincode = "";
        bankName = "";
        branch = "";
        state = "";
        remarks = "";
        extra = "";
        holderName = "";
        postal = "";
        type = "";
        orgTxnId = "";
        version = "";
    }

    public String getEmail() { return email; }
    public String getAccountNumber() { return accountNumber; }
    public String getIfsc() { return ifsc; }
    public String getCity() { return city; }
    public String getRef() { return ref; }
    public String getPincode() { return pincode; }
    public String getBankName() { return bankName; }
    public String getBranch() { return branch; }
    public String getState() { return state; }
    public String getRemarks() { return remarks; }
    public String getHolderName() { return holderName; }
    public String getPostal() { return postal; }
    public String getType() { return type; }
    public String getOrgTxnId() { return orgTxnId; }

    public void setEmail(String email) { this.email = email; }
    public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
    public void setIfsc(String ifsc) { this.ifsc = ifsc; }
    public void setCity(String city) { this.city = city; }
    public void setRef(String ref) { this.ref = ref; }
    public void setPincode(String pincode) { this.pincode = pincode; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public void setBranch(String branch) { this.branch = branch; }
    public void setState(String state) { this.state = state; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public void setExtra(String extra) { this.extra = extra; }
    public void setHolderName(String holderName) { this.holderName = holderName; }
    public void setPostal(String postal) { this.postal = postal; }
    public void setVersion(String version) { this.version = version; }
}
