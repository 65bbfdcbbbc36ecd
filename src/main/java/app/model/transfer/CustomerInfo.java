/*
 * Holds a customer's identity and KYC fields (customer, first and last names, PAN, mobile, email
 * and KYC status) and a second set with user id, name, amount, amount text, wallet address, vpa
 * and type. Every field is a string that starts null, because the constructor assigns nothing. The
 * two sets share no logic: customerName and name are separate fields, and so are kycStatus and
 * type, so code must set and read the one its request uses.
 */
package app.model.transfer;

public class CustomerInfo {

    public String customerName;
    public String firstName;
    public String lastName;
    public String panNumber;
    public String mobileNumber;
    public String email;
    public String kycStatus;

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

    // a party of a collect request: amount is sent as tranferAmount and amountText as remarks
    public String userId;
    public String name;
    /**
     * amount and amountText are independent strings; nothing here derives one from the other or
     * checks that they agree.
     */
    public String amount;
    public String amountText;
    public String walletAddress;
    public String vpa;
    /**
     * type has no setter, so it can be written only through the public field and stays null
     * otherwise.
     */
    public String type;

    public String getUserId() { return userId; }
    public String getName() { return name; }
    public String getAmount() { return amount; }
    public String getAmountText() { return amountText; }
    public String getWalletAddress() { return walletAddress; }
    public String getVpa() { return vpa; }
    public String getType() { return type; }

    public void setUserId(String userId) { this.userId = userId; }
    public void setName(String name) { this.name = name; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setAmountText(String amountText) { this.amountText = amountText; }
    public void setWalletAddress(String walletAddress) { this.walletAddress = walletAddress; }
    public void setVpa(String vpa) { this.vpa = vpa; }
}
