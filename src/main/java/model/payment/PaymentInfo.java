/*
 * Holds the amount, transaction id, reference, payee and enabled flag of a payment, on top of
 * whatever ResultStatus contributes.
 */
package model.payment;

import app.model.transfer.ResultStatus;

public class PaymentInfo extends ResultStatus {

    public String amount = "";
    /**
     * reference and payee start null, while amount and transactionId start as empty strings; these
     * two have setters but no getters, so they are read through the public fields.
     */
    public String reference;
    public String payee;
    public boolean enabled = false;
    public String transactionId = "";

    public String getAmount() {
        return amount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
