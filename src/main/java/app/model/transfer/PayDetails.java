/*
 * Payment reply built on ResultStatus, holding the transaction reference and id, a confirmed flag,
 * payer and payee vpas, an Amount, a LabeledValue and a list of TxnDetail entries that
 * addTxnDetail appends to. The constructor makes the reference and id empty and creates the
 * Amount, the LabeledValue and the list, so their getters return objects to fill rather than null.
 * payerVpa and payeeVpa stay null until set and have no getters.
 */
package app.model.transfer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayDetails extends ResultStatus implements Serializable {

    public String txnRef;
    public String txnId;
    public boolean confirmed;
    public String payerVpa;
    public String payeeVpa;
    public Amount amount;
    public LabeledValue labeledValue;
    public List<TxnDetail> txnDetails;

    public PayDetails() {
        confirmed = false;
        txnRef = "";
        txnId = "";
        amount = new Amount();
        txnDetails = new ArrayList<>();
        labeledValue = new LabeledValue();
    }

    public void addTxnDetail(TxnDetail txnDetail) {
        txnDetails.add(txnDetail);
    }

    public Amount getAmount() {return amount;}

    public String getTxnRef() {return txnRef;}

    public String getTxnId() {return txnId;}

    public LabeledValue getLabeledValue() {return labeledValue;}

    public List<TxnDetail> getTxnDetails() {
        return txnDetails;
    }

    public boolean isConfirmed() {return confirmed;}

    public void setTxnRef(String txnRef) {this.txnRef = txnRef;}

    public void setTxnId(String txnId) {this.txnId = txnId;}

    public void setPayeeVpa(String payeeVpa) {this.payeeVpa = payeeVpa;}

    public void setPayerVpa(String payerVpa) {this.payerVpa = payerVpa;}

    public void setConfirmed(boolean confirmed) {this.confirmed = confirmed;}

}
