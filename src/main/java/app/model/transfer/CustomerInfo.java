package app.model.transfer;

/**
 * The name is held both whole and as first and last parts. Nothing here keeps them in step.
 */
public class CustomerInfo {

    /**
     * Has a getter but no setter, so it is written only through the field.
     */
    public String customerName;
    public String firstName;
    public String lastName;
    public String panNumber;
    public String mobileNumber;
    public String email;
    public String kycStatus;

    /**
     * All fields start null.
     */
    public CustomerInfo() {}

    public String getFirstName() { return firstName; }

    public String getMobileNumber() { return mobileNumber; }

    public String getPanNumber() { return panNumber; }

    public String getCustomerName() { return customerName; }

    public String getLastName() { return lastName; }

    public String getEmail() { return email; }

    public String getKycStatus() { return kycStatus; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }

    public void setPanNumber(String panNumber) { this.panNumber = panNumber; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public void setEmail(String email) { this.email = email; }

    public void setKycStatus(String kycStatus) { this.kycStatus = kycStatus; }
}
