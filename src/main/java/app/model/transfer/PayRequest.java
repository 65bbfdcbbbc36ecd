/*
 * Outgoing pay request holding urgency, payer and payee names and vpas, amount text, note,
 * reference and merchant code, all written through setters and read from the public fields. The
 * constructor sets only note and txnRef, both to empty, so the other strings start null.
 */
package app.model.transfer;

public class PayRequest {

    /**
     * urgent is a boxed Boolean, so it stays null until setUrgent runs, which autoboxes its
     * boolean argument.
     */
    public Boolean urgent;
    public String payerName;
    public String payerVpa;
    public String payeeName;
    public String payeeVpa;
    public String amountText;
    public String note;
    public String txnRef;
    public String merchantCode;

    public PayRequest() {
        note = "";
        txnRef = "";
    }

    public void setAmountText(String amountText) { this.amountText = amountText; }
    public void setNote(String note) { this.note = note; }
    public void setPayerVpa(String payerVpa) { this.payerVpa = payerVpa; }
    public void setTxnRef(String txnRef) { this.txnRef = txnRef; }
    public void setPayeeVpa(String payeeVpa) { this.payeeVpa = payeeVpa; }
    public void setPayerName(String payerName) { this.payerName = payerName; }
    public void setPayeeName(String payeeName) { this.payeeName = payeeName; }
    public void setUrgent(boolean urgent) { this.urgent = urgent; }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }
}
