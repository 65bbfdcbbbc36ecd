/*
 * Serializable record of one transaction: ids and references, time, status, currency, merchant and
 * order codes, amount, payer and payee, note, remarks, type and message, plus a second block of
 * wallet, time, token, mode and reference fields. The constructor sets every field of the first
 * block to empty, while the second-block fields start null. setAmount is the only setter that
 * changes its input: it stores what AppUtils formatAmount returns rather than the raw string.
 */
package app.model.transfer;

import java.io.Serializable;

import org.elnenor.token.utils.AppUtils;

public class TxnDetail implements Serializable {

    public String txnId;
    public String txnRef;
    public String refId;
    public String timestamp;
    public String status;
    public String currency;
    public String merchantCode;
    /**
     * orderId has a setter but no getter, so it is read from the public field.
     */
    public String orderId;
    public String amount;
    public String payerVpa;
    public String payeeName;
    public String payeeVpa;
    public String note;
    public String remarks;
    public String txnType;
    public String message;

    /**
     * Setting each first-block string to empty means getters such as getStatus or getAmount never
     * return null on a new object. getFromName, getFromWalletAddress, getPaymentMode and
     * getUpiRefId can still return null, because their fields are not set here.
     */
    public TxnDetail() {
        txnType = "";
        payerVpa = "";
        amount = "";
        payeeVpa = "";
        remarks = "";
        payeeName = "";
        refId = "";
        txnId = "";
        merchantCode = "";
        status = "";
        note = "";
        orderId = "";
        txnRef = "";
        currency = "";
        timestamp = "";
        message = "";
    }

    public void setRemarks(String remarks) {this.remarks = remarks;}

    public void setMessage(String message) {this.message = message;}

    public String getTxnId() {return txnId;}

    public String getTxnRef() {return txnRef;}

    public String getRefId() {return refId;}

    public String getTimestamp() {return timestamp;}

    public String getStatus() {return status;}

    public String getCurrency() {return currency;}

    public String getMerchantCode() {return merchantCode;}

    public String getAmount() {return amount;}

    public String getPayerVpa() {return payerVpa;}

    public String getPayeeVpa() {return payeeVpa;}

    public String getNote() {return note;}

    public String getRemarks() {return remarks;}

    public String getMessage() {return message;}

    /**
     * Reads a field declared further down, which Java allows for instance fields used inside
     * methods.
     */
    public String getFromName() {return fromName;}

    public String getFromWalletAddress() {return fromWalletAddress;}

    public String getPaymentMode() {return paymentMode;}

    public String getUpiRefId() {return upiRefId;}

    public void setTxnId(String txnId) {this.txnId = txnId;}

    public void setTxnRef(String txnRef) {this.txnRef = txnRef;}

    public void setRefId(String refId) {this.refId = refId;}

    public void setTimestamp(String timestamp) {this.timestamp = timestamp;}

    public void setStatus(String status) {this.status = status;}

    public void setCurrency(String currency) {this.currency = currency;}

    public void setMerchantCode(String merchantCode) {this.merchantCode = merchantCode;}

    public void setOrderId(String orderId) {this.orderId = orderId;}

    /**
     * getAmount then returns the formatted form, not the argument. The constructor's empty default
     * is assigned directly and does not pass through this formatting.
     */
    public void setAmount(String amount) {
        this.amount = AppUtils.getInstance().formatAmount(amount);
    }

    public void setPayerVpa(String payerVpa) {this.payerVpa = payerVpa;}

    public void setPayeeName(String payeeName) {this.payeeName = payeeName;}

    public void setPayeeVpa(String payeeVpa) {this.payeeVpa = payeeVpa;}

    public void setNote(String note) {this.note = note;}

    // the transaction as a reply describes it
    public String fromWalletAddress;
    public String fromName;
    public String toWalletAddress;
    public String txnTime;
    public String tokens;
    public String paymentMode;
    public String upiRefId;

    public String getTxnType() {return txnType;}

    public String getTxnTime() {return txnTime;}

    public String getPayeeName() {return payeeName;}

    public String getToWalletAddress() {return toWalletAddress;}

    public String getTokens() {return tokens;}

    public void setTxnType(String txnType) {this.txnType = txnType;}

    public void setFromWalletAddress(String fromWalletAddress) {this.fromWalletAddress = fromWalletAddress;}

    public void setFromName(String fromName) {this.fromName = fromName;}

    public void setToWalletAddress(String toWalletAddress) {this.toWalletAddress = toWalletAddress;}

    public void setTxnTime(String txnTime) {this.txnTime = txnTime;}

    public void setTokens(String tokens) {this.tokens = tokens;}

    public void setPaymentMode(String paymentMode) {this.paymentMode = paymentMode;}

    public void setUpiRefId(String upiRefId) {this.upiRefId = upiRefId;}
}
