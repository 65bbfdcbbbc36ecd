/*
 * Holds one bank account's details in public string fields with setters, and moves between Android
 * components as a Parcelable or by Java serialization. writeToParcel writes twenty strings
 * followed by the verified and primary bytes, and the Parcel constructor reads them back in that
 * same order, which differs from the declaration order; a new parceled field must go at the same
 * position in both. The ten fields after the further-details comment are left out of the parcel,
 * so a parcel round trip returns them null, while Java serialization keeps them. A few setters and
 * getters use another member's field, as noted beside each.
 */
package org.elnenor.token.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AccountDetails implements Serializable, Parcelable {

    public String accountNumber;
    public String accountHolderName;

    public String status;
    public String deviceId;

    public String bankCode;
    public String accountType;
    public String branchName;
    public String bankName;
    public String branchCode;
    public String upiId;
    public String customerId;
    public String mobileNumber;
    public String ifscCode;

    public String walletAddress;
    public String pinStatus;
    public String loginToken;
    public String virtualAddress;
    public String expiryDate;
    public String remarks;
    public String transactionLimit;
    /**
     * Objects made with the no-argument constructor start with false; the Parcel constructor
     * overwrites it from the stream.
     */
    public boolean verified = false;

    public boolean primary;

    public AccountDetails() {

    }

    /**
     * Each read must match the write at the same position in writeToParcel; one read out of step
     * shifts every later value into the wrong field. A null written by writeString reads back as
     * null.
     */
    public AccountDetails(Parcel in) {
        accountNumber = in.readString();
        accountHolderName = in.readString();
        bankCode = in.readString();
        accountType = in.readString();
        ifscCode = in.readString();
        branchName = in.readString();
        customerId = in.readString();
        mobileNumber = in.readString();
        walletAddress = in.readString();
        status = in.readString();
        pinStatus = in.readString();
        loginToken = in.readString();
        virtualAddress = in.readString();
        expiryDate = in.readString();
        remarks = in.readString();
        transactionLimit = in.readString();
        bankName = in.readString();
        branchCode = in.readString();
        deviceId = in.readString();
        upiId = in.readString();
        // Booleans travel as single bytes. Any non-zero byte reads as true, and writeToParcel
        // writes only 0 or 1.
        verified = in.readByte() != 0;
        primary = in.readByte() != 0;

    }

    public String getTransactionLimit() {
        return transactionLimit;
    }

    /**
     * Returns the masked number when setAccountNumberMasked made the last write to this field.
     */
    public String getWalletAddress() {
        return walletAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary){
        this.primary = primary;
    }

    public void setBranchName(String branchName){
        this.branchName = branchName;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setAccountNumber(String accountNumber){
        this.accountNumber = accountNumber;
    }

    public void setLoginToken(String loginToken){
        this.loginToken = loginToken;
    }

    public void setCustomerId(String customerId){
        this.customerId = customerId;
    }

    public void setUpiId(String upiId){
        this.upiId = upiId;
    }

    /**
     * The value stored here goes into the parcel but is not what getAccountHolderName returns,
     * since that getter reads accountNumber.
     */
    public void setAccountHolderName(String accountHolderName){
        this.accountHolderName = accountHolderName;
    }

    /**
     * bankCode is also what getStatus returns, so this setter decides getStatus's value.
     */
    public void setBankCode(String bankCode){
        this.bankCode = bankCode;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setMobileNumber(String mobileNumber){
        this.mobileNumber = mobileNumber;
    }

    /**
     * Writes the status field, which is parceled; getStatus reads bankCode instead.
     */
    public void setStatus(String status){
        this.status = status;
    }

    public void setPinStatus(String pinStatus){
        this.pinStatus = pinStatus;
    }

    public void setVirtualAddress(String virtualAddress){
        this.virtualAddress = virtualAddress;
    }

    public void setExpiryDate(String expiryDate){
        this.expiryDate = expiryDate;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * Shares its field with setIsDefault, and whichever runs last decides getTransactionLimit.
     */
    public void setTransactionLimit(String transactionLimit) {

        this.transactionLimit = transactionLimit;
    }

    /**
     * Shares its field with setAccountNumberMasked, and the later call wins.
     */
    public void setWalletAddress(String walletAddress) {
        this.walletAddress = walletAddress;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Android uses it to rebuild instances from a parcel; newArray returns an array of null slots
     * of the given size.
     */
    public static final Creator<AccountDetails> CREATOR = new Creator<AccountDetails>() {
        @Override
        public AccountDetails createFromParcel(Parcel in) {
            return new AccountDetails(in);
        }

        @Override
        public AccountDetails[] newArray(int size) {
            return new AccountDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dst, int flags) {
        // Each write pairs with the read at the same position in the Parcel constructor, so the
        // two must always be reordered together.
        dst.writeString(accountNumber);
        dst.writeString(accountHolderName);
        dst.writeString(bankCode);
        dst.writeString(accountType);
        dst.writeString(ifscCode);
        dst.writeString(branchName);
        dst.writeString(customerId);
        dst.writeString(mobileNumber);
        dst.writeString(walletAddress);
        dst.writeString(status);
        dst.writeString(pinStatus);
        dst.writeString(loginToken);
        dst.writeString(virtualAddress);
        dst.writeString(expiryDate);
        dst.writeString(remarks);
        dst.writeString(transactionLimit);
        dst.writeString(bankName);
        dst.writeString(branchCode);
        dst.writeString(deviceId);
        dst.writeString(upiId);

        // verified and then primary go after all strings, each as 0 or 1.
        dst.writeByte((byte) (verified ? 1 : 0));
        dst.writeByte((byte) (primary ? 1 : 0));
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    // the account number is what the rows and the load/unload screens show as getAccountHolderName
    public String getAccountHolderName() {
        return accountNumber;
    }

    // the bank code is what the rows, the load/unload screens and unlinking read as getStatus
    public String getStatus() {
        return bankCode;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    // further details of a bank account as a reply describes it
    public String accountId;
    public String mmid;
    public String uidNum;
    public String partyId;
    public String accountHash;
    public String city;
    public String adhaarEnabled;
    public String onus;
    public String isDebitCardAvailable;
    public String initiatedAccountLinking;

    public String getIfscCode() {
        return ifscCode;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    // the masked number is what the account rows show as getWalletAddress
    public void setAccountNumberMasked(String accountNumberMasked) {
        this.walletAddress = accountNumberMasked;
    }

    public void setMmid(String mmid) {
        this.mmid = mmid;
    }

    public void setUidNum(String uidNum) {
        this.uidNum = uidNum;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setAccountHash(String accountHash) {
        this.accountHash = accountHash;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAdhaarEnabled(String adhaarEnabled) {
        this.adhaarEnabled = adhaarEnabled;
    }

    // the default flag is what the rows and unlinking read as getTransactionLimit
    public void setIsDefault(String isDefault) {
        this.transactionLimit = isDefault;
    }

    public void setOnus(String onus) {
        this.onus = onus;
    }

    public void setIsDebitCardAvailable(String isDebitCardAvailable) {
        this.isDebitCardAvailable = isDebitCardAvailable;
    }

    public void setInitiatedAccountLinking(String initiatedAccountLinking) {
        this.initiatedAccountLinking = initiatedAccountLinking;
    }
}
