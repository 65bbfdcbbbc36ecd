package app.model.transfer;

/**
 * The Details of a link-account request. RequestBuilder.fillLinkAccountDetails sends issuer as
 * userId, bankCode as vpa, aadhaar as walletAddress, mobile as accountId and email as mobile. All
 * fields start null and must be set before the request is built.
 */
public class ContactDetails {

    public String email;
    public String issuer;
    public String bankCode;
    public String aadhaar;
    public String mobile;

    public String getEmail() { return email; }
    public String getIssuer() { return issuer; }
    public String getBankCode() { return bankCode; }
    public String getAadhaar() { return aadhaar; }
    public String getMobile() { return mobile; }

    public void setEmail(String email) { this.email = email; }
    public void setIssuer(String issuer) { this.issuer = issuer; }
    public void setBankCode(String bankCode) { this.bankCode = bankCode; }
    public void setAadhaar(String aadhaar) { this.aadhaar = aadhaar; }
    public void setMobile(String mobile) { this.mobile = mobile; }
}
