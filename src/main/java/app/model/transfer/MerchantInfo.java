package app.model.transfer;

/**
 * Merchant profile held in public fields.
 */
public class MerchantInfo {

    public String merchantName;
    public String merchantVpa;
    public String mobileNumber;
    public String bankName;
    /**
     * mccCode, categoryCode, terminalId, city and mobileNumber have setters but no getters here.
     * Read them through the fields.
     */
    public String mccCode;
    public String terminalId;
    public String address;
    public String city;
    public String pinCode;
    public String categoryCode;
    public String businessType;
    public String gstin;
    public boolean active;
    public boolean verified;

    /**
     * Starts unverified and inactive with an empty name and VPA. Every other field stays null
     * until set.
     */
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
}
