/*
 * Request for a transaction: a recurring flag, payer and payee names, vpas and references, amount
 * text, note, remarks, request id, expiry, device id, merchant code, token value, a TxnDetail list
 * and an Amount. The constructor sets recurring false, makes both references empty, and creates
 * the list and the Amount, so getAmount returns an object to fill; every other string starts null.
 * getAmount is the only getter, so other values are read from the public fields.
 */
package app.model.transfer;

import java.util.ArrayList;
import java.util.List;

public class TransactionRequest {

    public boolean recurring;
    public String payerName;
    public String payeeName;
    public String payerVpa;
    public String payeeVpa;
    public String amountText;
    public String note;
    public String remarks;
    public String requestId;
    public String payeeRef;
    public String payerRef;
    public String expiry;
    public String deviceId;
    public String merchantCode;
    public String tokenValue;
    /**
     * txnDetails has no add method or setter here; callers add to the public list, which the
     * constructor creates empty.
     */
    public List<TxnDetail> txnDetails;
    public Amount amount;

    public TransactionRequest() {
        recurring = false;
        payerRef = "";
        payeeRef = "";

        txnDetails = new ArrayList<>();
        amount = new Amount();
    }

    public Amount getAmount() {return amount;}

    public void setRequestId(String requestId) {this.requestId = requestId;}

    public void setPayerRef(String payerRef) {this.payerRef = payerRef;}

    public void setDeviceId(String deviceId) {this.deviceId = deviceId;}

    public void setMerchantCode(String merchantCode) {this.merchantCode = merchantCode;}

    public void setPayeeRef(String payeeRef) {this.payeeRef = payeeRef;}

    public void setAmountText(String amountText) {this.amountText = amountText;}

    public void setPayerVpa(String payerVpa) {this.payerVpa = payerVpa;}

    public void setNote(String note) {this.note = note;}

    public void setRemarks(String remarks) {this.remarks = remarks;}

    public void setRecurring(boolean recurring) {this.recurring = recurring;}

    public void setExpiry(String expiry) {this.expiry = expiry;}

    public void setPayeeVpa(String payeeVpa) {this.payeeVpa = payeeVpa;}

    public void setPayeeName(String payeeName) {this.payeeName = payeeName;}

    public void setPayerName(String payerName) {this.payerName = payerName;}

    public void setTokenValue(String tokenValue) {this.tokenValue = tokenValue;}
}
