/*
 * Merchant reply built on ResultStatus, holding the merchant's name, vpa, contact, bank, codes,
 * address and business fields with active and verified flags, plus a second block that describes a
 * user and a token. The constructor leaves it inactive and unverified with an empty merchant name
 * and vpa, and every other string starts null. Only some fields have getters, so mobileNumber,
 * mccCode, terminalId, city, categoryCode, id, token and walletAddress are read from the public
 * fields.
 */
package app.model.transfer;

public class MerchantInfo extends ResultStatus {

    public String merchantName;
    public String merchantVpa;
    public String mobileNumber;
    public String bankName;
    public String mccCode;
    public String terminalId;
    public String address;
    public String city;
    public String pinCode;
    /**
     * categoryCode is kept apart from mccCode; each has its own setter and neither is derived from
     * the other.
     */
    public String categoryCode;
    public String businessType;
    public String gstin;
    public boolean active;
    public boolean verified;

    public MerchantInfo() {
        verified = false;
        active = false;
        merchantName = "";
        merchantVpa = "";
    }

    public String getMerchantName() { return merchantName; }
    public String getMerchantVpa() { return merchantVpa; }
    public String getBankName() { return bankName; }
    public String getAddress() { return address; }
    public String getBusinessType() { return businessType; }
    public String getPinCode() { return pinCode; }
    public String getGstin() { return gstin; }
    public boolean isVerified() { return verified; }
    public boolean isActive() { return active; }

    public void setMerchantName(String merchantName) { this.merchantName = merchantName; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public void setMerchantVpa(String merchantVpa) { this.merchantVpa = merchantVpa; }
    public void setTerminalId(String terminalId) { this.terminalId = terminalId; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public void setMccCode(String mccCode) { this.mccCode = mccCode; }
    public void setAddress(String address) { this.address = address; }
    public void setVerified(boolean verified) { this.verified = verified; }
    public void setActive(boolean active) { this.active = active; }
    public void setCity(String city) { this.city = city; }
    public void setBusinessType(String businessType) { this.businessType = businessType; }
    public void setPinCode(String pinCode) { this.pinCode = pinCode; }
    public void setGstin(String gstin) { this.gstin = gstin; }
    public void setCategoryCode(String categoryCode) { this.categoryCode = categoryCode; }

    // the user the verified token belongs to, as the reply describes it
    public String id;
    /**
     * userId and id are separate fields; setUserId and setId each write only their own.
     */
    public String userId;
    public String token;
    public String userName;
    public String walletAddress;
    public String vpa;
    public String phone;
    /**
     * verifiedFlag is a string separate from the boolean verified above; setting one does not
     * change the other, so a reader must check whichever one the reply filled.
     */
    public String verifiedFlag;
    /**
     * existingUser is a primitive boolean, so it reads false both when the reply says false and
     * when it was never set.
     */
    public boolean existingUser;

    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getVpa() { return vpa; }
    public String getPhone() { return phone; }
    public String getVerifiedFlag() { return verifiedFlag; }
    public boolean isExistingUser() { return existingUser; }

    public void setId(String id) { this.id = id; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setToken(String token) { this.token = token; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setWalletAddress(String walletAddress) { this.walletAddress = walletAddress; }
    public void setVpa(String vpa) { this.vpa = vpa; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setVerifiedFlag(String verifiedFlag) { this.verifiedFlag = verifiedFlag; }
    public void setExistingUser(boolean existingUser) { this.existingUser = existingUser; }
}
