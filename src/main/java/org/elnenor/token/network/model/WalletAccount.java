/*
 * Holds one wallet account whose JSON keys are mapped to fields through Gson's @SerializedName,
 * and passes it between Android components as a Parcelable. Only kycStatus and selected have
 * setters; the other fields are filled by JSON parsing or by the Parcel constructor. writeToParcel
 * writes eight strings and two flag bytes in a fixed order that the Parcel constructor reads back,
 * with credentialsAllowed left out of the parcel.
 */
package org.elnenor.token.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WalletAccount implements Parcelable {

    @SerializedName("accType")
    private String accountType;

    @SerializedName("walletAddress")
    private String walletAddress;

    @SerializedName("tspId")
    private String tspId;

    @SerializedName("name")
    private String accountName;

    @SerializedName("kycStatus")
    private String kycStatus;

    @SerializedName("accRefNumber")
    private String accountReference;

    @SerializedName("isLinkedDefault")
    private boolean linkedDefault;

    @SerializedName("maskedAccnumber")
    private String maskedAccountNumber;

    @SerializedName("ifsc")
    private String ifscCode;

    /**
     * Not written to the parcel, so a parcel round trip leaves it null.
     */
    @SerializedName("CredsAllowed")
    private ArrayList<Object> credentialsAllowed;

    public boolean selected;

    public String getKycStatus() {
        return kycStatus;
    }

   /**
    * Reads follow writeToParcel's order. The linkedDefault byte sits between accountReference and
    * maskedAccountNumber, so any change on either side must be mirrored there.
    */
   public WalletAccount(Parcel in) {
        accountType = in.readString();
        walletAddress = in.readString();
        tspId = in.readString();
        accountName = in.readString();
        kycStatus = in.readString();
        accountReference = in.readString();
        linkedDefault = in.readByte() != 0;
        maskedAccountNumber = in.readString();
        ifscCode = in.readString();

        selected = in.readByte() != 0;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getWalletAddress() {
        return walletAddress;
    }

    public boolean isSelected() {
        return selected;
    }

    public static final Creator<WalletAccount> CREATOR = new Creator<WalletAccount>() {
        @Override
        public WalletAccount createFromParcel(Parcel in) {
            return new WalletAccount(in);
        }

        @Override
        public WalletAccount[] newArray(int size) {
            return new WalletAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void setKycStatus(String status) {
        this.kycStatus = status;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dst, int flags) {
        dst.writeString(accountType);
        dst.writeString(walletAddress);
        dst.writeString(tspId);
        dst.writeString(accountName);
        dst.writeString(kycStatus);
        dst.writeString(accountReference);
        // The flags go as single 0 or 1 bytes, and the constructor reads any non-zero byte as
        // true.
        dst.writeByte((byte) (linkedDefault ? 1 : 0));
        dst.writeString(maskedAccountNumber);
        dst.writeString(ifscCode);

        dst.writeByte((byte) (selected ? 1 : 0));
    }

}
