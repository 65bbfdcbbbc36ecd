/*
 * Holds a customer's contact fields and, in a second block, a sequence number, address, name,
 * type, code and customer id. Every field is a string that starts null, because the constructor
 * assigns nothing. customerId can be set but has no getter. The two blocks share no logic, so
 * callers fill whichever group a request needs.
 */
package app.model.transfer;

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

    // the payee of a pay or address-validation request
    public String seqNum;
    /**
     * address is a single string kept apart from city and pinCode above; setting one leaves the
     * others as they are.
     */
    public String address;
    public String name;
    public String type;
    public String code;
    public String customerId;

    public String getSeqNum() { return seqNum; }
    public String getAddress() { return address; }
    public String getName() { return name; }
    public String getType() { return type; }
    public String getCode() { return code; }

    public void setSeqNum(String seqNum) { this.seqNum = seqNum; }
    public void setAddress(String address) { this.address = address; }
    public void setName(String name) { this.name = name; }
    public void setType(String type) { this.type = type; }
    public void setCode(String code) { this.code = code; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }
}
