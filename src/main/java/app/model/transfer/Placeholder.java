package app.model.transfer;

/**
 * The KYC details of a user-KYC or OTP request: userId, country, kycType and aadhaarConsent.
 */
public class Placeholder {

    public String userId;
    public String country;
    public String kycType;
    public String aadhaarConsent;

    public String getUserId() { return userId; }
    public String getCountry() { return country; }
    public String getKycType() { return kycType; }
    public String getAadhaarConsent() { return aadhaarConsent; }
}
