/*
 * Groups AccountDetail entries under a group id; addBank appends to the list made in the
 * constructor, and getBanks returns that same list.
 */
package app.model.transfer;

import java.util.ArrayList;
import java.util.List;

import account.AccountDetail;

public class BankGroup {
    public String groupId;
    public List<AccountDetail> banks;

    public BankGroup() {
        banks = new ArrayList<>();
    }

    public void addBank(AccountDetail bank) {
        banks.add(bank);
    }

    public String getGroupId() { return groupId; }

    public List<AccountDetail> getBanks() { return banks; }

    public void setGroupId(String b) { this.groupId = b; }

}
