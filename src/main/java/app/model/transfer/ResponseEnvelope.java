/*
 * Response envelope holding a version, code, message, timestamp, message id and signature, a
 * TransactionDetails, and a list of BankGroups that addBankGroup appends to, plus a second block
 * of party fields. Only the list is created in the constructor, so every string and
 * transactionDetails start null until set. getBankGroups returns that same list, so callers can
 * add through it as well.
 */
package app.model.transfer;

import java.util.ArrayList;
import java.util.List;

public class ResponseEnvelope {

    public String version;
    public String responseCode;
    public String responseMessage;
    public String timestamp;
    public String messageId;
    public String signature;

    /**
     * Stored and returned exactly as given; it is a different type from TxnDetail and TxnDetails
     * in this package.
     */
    public TransactionDetails transactionDetails;
    public List<BankGroup> bankGroups;

    public ResponseEnvelope() {
        bankGroups = new ArrayList<>();
    }

    public void addBankGroup(BankGroup group) {
        bankGroups.add(group);
    }

    public List<BankGroup> getBankGroups() {
        return bankGroups;
    }

    public String getVersion() {return version;}

    public String getResponseCode() {return responseCode;}

    public String getResponseMessage() {return responseMessage;}

    public String getTimestamp() {return timestamp;}

    public String getMessageId() {return messageId;}

    public TransactionDetails getTransactionDetails() {return transactionDetails;}

    public String getSignature() {return signature;}

    public void setVersion(String version) {this.version = version;}

    public void setResponseCode(String responseCode) {this.responseCode = responseCode;}

    public void setResponseMessage(String responseMessage) {this.responseMessage = responseMessage;}

    public void setTimestamp(String timestamp) {this.timestamp = timestamp;}

    public void setMessageId(String messageId) {this.messageId = messageId;}

    public void setTransactionDetails(TransactionDetails transactionDetails) {this.transactionDetails = transactionDetails;}

    public void setSignature(String signature) {this.signature = signature;}

    // the payer of a request: sent as addr, name, code, type and kycType, with version as seqNum
    public String vpa;
    /**
     * name belongs to the party block and is separate from responseMessage and the other envelope
     * fields.
     */
    public String name;
    public String code;
    public String type;
    /**
     * kycStatus is stored as given; nothing here checks it against a set of values.
     */
    public String kycStatus;

    public String getVpa() {return vpa;}

    public String getName() {return name;}

    public String getCode() {return code;}

    public String getType() {return type;}

    public String getKycStatus() {return kycStatus;}

    public void setVpa(String vpa) {this.vpa = vpa;}

    public void setName(String name) {this.name = name;}

    public void setCode(String code) {this.code = code;}

    public void setType(String type) {this.type = type;}

    public void setKycStatus(String kycStatus) {this.kycStatus = kycStatus;}
}
