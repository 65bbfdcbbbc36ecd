package app.model.transfer;

import java.util.ArrayList;
import java.util.List;

import org.elnenor.token.network.model.AccountDetails;

/**
 * Reply to a link, de-link or linked-accounts request: the status and the bank accounts linked to
 * the wallet, in reply order.
 */
public class CustomerProfile extends ResultStatus {

    public List<AccountDetails> accounts;

    public CustomerProfile() {
        accounts = new ArrayList<>();
    }

    public void addAccount(AccountDetails account) { accounts.add(account); }

    public List<AccountDetails> getAccounts() { return accounts; }
}
