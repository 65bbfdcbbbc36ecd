/*
 * Holds one bank's details, filled through setters and passed between Android components as a
 * Parcelable. writeToParcel writes eight strings and then the defaultAccount byte, and the Parcel
 * constructor reads them back in the same order, so the two must change together. The five fields
 * declared after the further-details comment are not parceled and come back null after a round
 * trip. setBankId and setBranchName both write branchName.
 */
package org.elnenor.token.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BankDetails implements Parcelable{

    public String bankName;
    public String accountHolderName;
    public String ifscCode;
    public String branchName;
    public String bankCode;
    public String accountNumber;
    public String accountType;
    public String mobileNumber;

    /**
     * No setter sets it. It is false for a new object and otherwise comes from the parcel or a
     * direct field write.
     */
    public boolean defaultAccount;

    /**
     * Reads follow writeToParcel's order exactly; the final byte becomes true when it is non-zero.
     */
    public BankDetails(Parcel in) {
        bankName = in.readString();
        accountHolderName = in.readString();
        ifscCode = in.readString();
        branchName = in.readString();
        bankCode = in.readString();
        accountNumber = in.readString();
        accountType = in.readString();
        mobileNumber = in.readString();

        defaultAccount = in.readByte() != 0;
    }

    public BankDetails() {

    }

    public static final Creator<BankDetails> CREATOR = new Creator<BankDetails>() {
        @Override
        public BankDetails createFromParcel(Parcel in) {
            return new BankDetails(in);
        }

        @Override
        public BankDetails[] newArray(int size) {
            return new BankDetails[size];
        }
    };

    public String getBankName() {
        return bankName;
    }

    /**
     * Returns the bank id when setBankId ran last, because both setters write branchName.
     */
    public String getBranchName() {
        return branchName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * Shares branchName with setBankId, and the later call wins.
     */
    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    /**
     * Each write pairs with the read at the same position in the Parcel constructor; reordering
     * one without the other shifts values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dst, int flags) {
        dst.writeString(bankName);
        dst.writeString(accountHolderName);
        dst.writeString(ifscCode);
        dst.writeString(branchName);
        dst.writeString(bankCode);
        dst.writeString(accountNumber);
        dst.writeString(accountType);
        dst.writeString(mobileNumber);

        dst.writeByte((byte) (defaultAccount ? 1 : 0));
    }

    // further details of a bank as a reply describes it
    public String active;
    public String tokenEnabled;
    public String commonAppEnabled;
    public String mobRegFormat;
    public String onus;

    // the bank's id is what the bank list shows and passes on as getBranchName
    public void setBankId(String bankId) {
        this.branchName = bankId;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setTokenEnabled(String tokenEnabled) {
        this.tokenEnabled = tokenEnabled;
    }

    public void setCommonAppEnabled(String commonAppEnabled) {
        this.commonAppEnabled = commonAppEnabled;
    }

    public void setMobRegFormat(String mobRegFormat) {
        this.mobRegFormat = mobRegFormat;
    }

    public void setOnus(String onus) {
        this.onus = onus;
    }
}
