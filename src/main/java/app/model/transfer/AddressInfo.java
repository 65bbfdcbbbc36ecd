/*
 * Serializable holder for a postal address of one line, a city and a pin code, set and read
 * through plain accessors; every field stays null until its setter runs.
 */
package app.model.transfer;

import java.io.Serializable;

public class AddressInfo implements Serializable {

    public String line1;
    public String city;
    public String pinCode;

    // Getters
    public String getPinCode() { return pinCode; }
    public String getLine1() { return line1; }
    public String getCity() { return city; }

    // Setters
    public void setPinCode(String pinCode) { this.pinCode = pinCode; }
    public void setLine1(String line1) { this.line1 = line1; }
    public void setCity(String city) { this.city = city; }
}
