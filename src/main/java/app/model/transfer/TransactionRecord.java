/*
 * A serializable holder for one transaction's values, all kept as strings with no parsing or
 * checking. Every field is public, so callers may set values through the setters or directly.
 * Screens read them back through the getters or the fields.
 */
package app.model.transfer;

import java.io.Serializable;

/**
 * One transaction as a reply describes it (its TxnId, TxnStatus, TxnType, TxnTime, TxnAmount,
 * paymentMode, upiRefId, sender, recipient, remark, tokens and VPAs), handed between screens in
 * Bundles. All fields start null.
 */
public class TransactionRecord implements Serializable {

    public String txnId;
    public String txnStatus;
    /**
     * No getter exists for txnType; code that reads it uses the public field.
     */
    public String txnType;
    /**
     * Stored as given; no format or time zone is checked here.
     */
    public String txnTime;
    /**
     * Kept as text, so no rounding or number parsing happens here; code that compares or sums
     * amounts must parse it itself.
     */
    public String txnAmount;
    public String txnCategory;
    public String txnCode;
    /**
     * Pairs with toName; the two are set separately, and nothing here keeps them consistent.
     */
    public String toWalletAddress;
    public String toName;
    /**
     * Like txnType, it has a setter but no getter, so it is read through the field.
     */
    public String txnRemark;
    public String fromWalletAddress;
    public String fromName;
    /**
     * Held as one string; this class neither splits nor counts it, and it has no getter.
     */
    public String tokens;
    public String payeeVpa;
    public String payerVpa;

    public String getTxnId() { return txnId; }
    public String getTxnStatus() { return txnStatus; }
    public String getTxnTime() { return txnTime; }
    public String getTxnAmount() { return txnAmount; }
    public String getTxnCategory() { return txnCategory; }
    public String getTxnCode() { return txnCode; }
    public String getToWalletAddress() { return toWalletAddress; }
    public String getToName() { return toName; }
    public String getFromWalletAddress() { return fromWalletAddress; }
    public String getFromName() { return fromName; }
    public String getPayeeVpa() { return payeeVpa; }
    public String getPayerVpa() { return payerVpa; }

    public void setTxnId(String txnId) { this.txnId = txnId; }
    public void setTxnStatus(String txnStatus) { this.txnStatus = txnStatus; }
    public void setTxnType(String txnType) { this.txnType = txnType; }
    public void setTxnTime(String txnTime) { this.txnTime = txnTime; }
    public void setTxnAmount(String txnAmount) { this.txnAmount = txnAmount; }
    public void setTxnCategory(String txnCategory) { this.txnCategory = txnCategory; }
    public void setTxnCode(String txnCode) { this.txnCode = txnCode; }
    public void setToWalletAddress(String toWalletAddress) { this.toWalletAddress = toWalletAddress; }
    public void setToName(String toName) { this.toName = toName; }
    public void setTxnRemark(String txnRemark) { this.txnRemark = txnRemark; }
    public void setFromWalletAddress(String fromWalletAddress) { this.fromWalletAddress = fromWalletAddress; }
    public void setFromName(String fromName) { this.fromName = fromName; }
    public void setTokens(String tokens) { this.tokens = tokens; }
    public void setPayeeVpa(String payeeVpa) { this.payeeVpa = payeeVpa; }
    public void setPayerVpa(String payerVpa) { this.payerVpa = payerVpa; }
}
