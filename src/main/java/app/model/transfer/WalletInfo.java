/*
 * Wallet reply built on ResultStatus, holding a private WalletAccount list mapped from the Account
 * key, an enabled flag, a wallet id, status, reference and name, and a list of DataItems. The
 * constructor starts it disabled with an empty status and reference and creates both lists, which
 * addAccount and addDataItem then append to. walletId and walletName start null, and they, status
 * and dataItems have no getters.
 */
package app.model.transfer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.elnenor.token.network.model.WalletAccount;

public class WalletInfo extends ResultStatus implements Serializable {

    @SerializedName("Account")
    private List<WalletAccount> accounts;

    public boolean enabled;
    public String walletId;
    /**
     * This status string is separate from the inherited success flag and errCode; setStatus writes
     * only this field.
     */
    public String status;
    public String walletRef;
    public String walletName;
    public List<DataItem> dataItems;

    public WalletInfo() {
        enabled = false;
        status = "";
        walletRef = "";

        accounts = new ArrayList<>();
        dataItems = new ArrayList<>();
    }

    public void addAccount(WalletAccount account) {
        accounts.add(account);
    }

    public void addDataItem(DataItem dataItem) {
        dataItems.add(dataItem);
    }

    public List<WalletAccount> getAccounts() { return accounts; }

    public String getWalletRef() { return walletRef; }

    public boolean isEnabled() { return enabled; }

    public void setStatus(String status) { this.status = status; }

    public void setWalletRef(String walletRef) { this.walletRef = walletRef; }

    public void setWalletName(String walletName) { this.walletName = walletName; }

    public void setWalletId(String walletId) { this.walletId = walletId; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
