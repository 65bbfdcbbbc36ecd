/*
 * Mutable request model carrying app, mobile and device identifiers, a random value, credential
 * types and transaction details: payer and payee addresses, amount, timestamp, transaction ids,
 * token details and wallet address. Every field starts null except the two lists, which start
 * empty, and each is read and written through plain accessors.
 */
package org.elnenor.token.getCredential.model.request;

import java.util.ArrayList;

import token.TokenDetails;

public class Salt {
    private String appId;
    private String mobileNumber;
    private String deviceId;
    private String random;
    /**
     * Grows only through addCredType; getCredType returns this same list, so changes made through
     * it alter this object.
     */
    private ArrayList<String> credType = new ArrayList<>();

    /**
     * tokenDetails and txnId are public, so they can be changed directly as well as through their
     * setters.
     */
    public TokenDetails tokenDetails;
    public ArrayList<String> txnId = new ArrayList<>();
    private String payerAddr;
    private String payeeAddr;
    private String txnAmount;
    private String txnTimestamp;
    private String eRupeeWalletAddress;




    /**
     * Appends without checking, so duplicates and null are kept in insertion order.
     */
    public void addCredType(String credType) {
        this.credType.add(credType);
    }


    public String getAppId() {
        return appId;
    }

    public ArrayList<String> getCredType() {
        return credType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getPayeeAddr() {
        return payeeAddr;
    }

    public String getPayerAddr() {
        return payerAddr;
    }

    public String getRandom() {
        return random;
    }

    public TokenDetails getTokenDetails() {
        return tokenDetails;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    public ArrayList<String> getTxnId() {
        return txnId;
    }

    public String getTxnTimestamp() {
        return txnTimestamp;
    }

    public String geteRupeeWalletAddress() {
        return eRupeeWalletAddress;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setPayeeAddr(String payeeAddr) {
        this.payeeAddr = payeeAddr;
    }

    public void setPayerAddr(String payerAddr) {
        this.payerAddr = payerAddr;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public void setTokenDetails(TokenDetails tokenDetails) {
        this.tokenDetails = tokenDetails;
    }

    public void setTxnAmount(String txnAmount) {
        this.txnAmount = txnAmount;
    }

    /**
     * Replaces the list reference itself; passing null makes getTxnId return null instead of an
     * empty list.
     */
    public void setTxnId(ArrayList<String> txnId) {
        this.txnId = txnId;
    }

    public void setTxnTimestamp(String txnTimestamp) {
        this.txnTimestamp = txnTimestamp;
    }

    public void seteRupeeWalletAddress(String eRupeeWalletAddress) {
        this.eRupeeWalletAddress = eRupeeWalletAddress;
    }
}
