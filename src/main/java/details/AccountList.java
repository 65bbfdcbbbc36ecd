package details;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The repeated Account children of Accounts, each a list of Details.
 */
public class AccountList {

    @SerializedName("Account")
    private List<ParamList> items;

    public List<ParamList> getItems() { return items; }
}
