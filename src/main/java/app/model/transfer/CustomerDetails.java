package app.model.transfer;

/**
 * All fields start null. Each has a plain getter and setter with no checks or formatting.
 */
public class CustomerDetails {

    public String customerName;
    public String mobileNumber;
    public String email;
    public String city;
    public String pinCode;

    public CustomerDetails() {}

    public String getCustomerName() { return customerName; }

    public String getPinCode() { return pinCode; }

    public String getEmail() { return email; }

    public String getMobileNumber() { return mobileNumber; }

    public String getCity() { return city; }

    public void setCustomerName(String customerName) { this.customerName = customerName; }

    public void setPinCode(String pinCode) { this.pinCode = pinCode; }

    public void setEmail(String email) { this.email = email; }

    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }

    public void setCity(String city) { this.city = city; }
}
