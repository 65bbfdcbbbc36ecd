package entries;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import account.AccountDetail;

/**
 * The repeated Bank children of BankDetails, each a name/value pair such as bankName or
 * accountNumberMasked.
 */
public class BankDetailsWrapper {

    @SerializedName("Bank")
    private List<AccountDetail> items;

    public List<AccountDetail> getItems() { return items; }
}
