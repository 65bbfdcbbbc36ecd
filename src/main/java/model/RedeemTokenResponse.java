package model;

import app.model.transfer.Amount;
import app.model.transfer.LabeledValue;
import app.model.transfer.ResultStatus;
import app.model.transfer.TransactionRecord;

/**
 * Reply to a redeem-token request: the status, the transaction, the bank the tokens were redeemed
 * to (name, masked account number and holder as key, value and label), the amount with its
 * denominations, and the TOKEN credential. The bank details and amount start empty and are filled
 * in place.
 */
public class RedeemTokenResponse extends ResultStatus {

    public TransactionRecord transaction;
    public LabeledValue bankDetails;
    public Amount amount;
    public String token;

    public RedeemTokenResponse() {
        bankDetails = new LabeledValue();
        amount = new Amount();
    }

    public LabeledValue getBankDetails() { return bankDetails; }

    public Amount getAmount() { return amount; }

    public void setTransaction(TransactionRecord transaction) { this.transaction = transaction; }

    public void setToken(String token) { this.token = token; }
}
