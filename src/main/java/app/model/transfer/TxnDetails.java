package app.model.transfer;

import java.io.Serializable;

/**
 * Serializable transaction summary.
 */
public class TxnDetails extends ResultStatus implements Serializable {

    public String txnCode;
    public String txnType;
    public String currency;
    /**
     * Amount is kept exactly as given. Unlike TxnDetail, it is not passed through formatAmount.
     */
    public String amount;
    public String mode;
    public String status;
    public String txnRef;
    public String orderRef;
    public String channel;
    public String region;
    public boolean confirmed;

    /**
     * Only confirmed, txnRef and orderRef get defaults. Other strings, including amount and
     * status, stay null until set.
     */
    public TxnDetails() {
        confirmed = false;
        txnRef = "";
        orderRef = "";
    }

    // Getters
    public String getStatus() { return status; }
    public String getTxnRef() { return txnRef; }
    public String getOrderRef() { return orderRef; }
    public String getAmount() { return amount; }
    public String getMode() { return mode; }
    public String getChannel() { return channel; }
    public String getRegion() { return region; }
    public boolean isConfirmed() { return confirmed; }

    // Setters
    public void setStatus(String status) { this.status = status; }
    public void setTxnRef(String txnRef) { this.txnRef = txnRef; }
    public void setOrderRef(String orderRef) { this.orderRef = orderRef; }
    public void setTxnCode(String txnCode) { this.txnCode = txnCode; }
    public void setTxnType(String txnType) { this.txnType = txnType; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setMode(String mode) { this.mode = mode; }
    public void setCurrency(String currency) { this.currency = currency; }
    public void setChannel(String channel) { this.channel = channel; }
    public void setRegion(String region) { this.region = region; }
    public void setConfirmed(boolean confirmed) { this.confirmed = confirmed; }

    // the payee an address validation found
    public String name;
    public String vpa;
    public String walletAddress;
    public String mobileNumber;
    public String type;
    public String code;

    public String getName() { return name; }
    public String getVpa() { return vpa; }
    public String getWalletAddress() { return walletAddress; }
    public String getCode() { return code; }

    public void setName(String name) { this.name = name; }
    public void setVpa(String vpa) { this.vpa = vpa; }
    public void setWalletAddress(String walletAddress) { this.walletAddress = walletAddress; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public void setType(String type) { this.type = type; }
    public void setCode(String code) { this.code = code; }
}
