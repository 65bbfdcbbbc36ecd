package entries;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import details.ParamList;

/**
 * The repeated Transaction children of Transactions, each a list of Details.
 */
public class TransactionListWrapper {

    @SerializedName("Transaction")
    private List<ParamList> items;

    public List<ParamList> getItems() { return items; }
}
