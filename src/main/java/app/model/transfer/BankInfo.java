/*
 * Bank lookup reply built on ResultStatus, adding an enabled flag, the bank's iin, ifsc, code and
 * name, and a list of BankDetails filled by addBank. The constructor starts it disabled with empty
 * code and name and an empty list. iin and ifsc stay null until set, and they have setters but no
 * getters, so readers use the public fields.
 */
package app.model.transfer;

import java.util.ArrayList;
import java.util.List;

import org.elnenor.token.network.model.BankDetails;

public class BankInfo extends ResultStatus {

    public boolean enabled;
    public String iin;
    public String ifsc;
    public String bankCode;
    public String bankName;
    public List<BankDetails> banks;

    public BankInfo() {
        enabled = false;
        bankCode = "";
        bankName = "";

        banks = new ArrayList<>();
    }

    public void addBank(BankDetails bank) { banks.add(bank); }

    public List<BankDetails> getBanks() {return banks;}

    public String getBankCode() { return bankCode; }

    public String getBankName() { return bankName; }

    public boolean isEnabled() { return enabled; }

    public void setBankCode(String bankCode) { this.bankCode = bankCode; }

    public void setBankName(String bankName) { this.bankName = bankName; }

    public void setIin(String iin) { this.iin = iin; }

    public void setIfsc(String ifsc) { this.ifsc = ifsc; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
