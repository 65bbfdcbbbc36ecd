package transactions;

import com.google.gson.annotations.SerializedName;

import details.ParamList;

/**
 * A Transactions element holding a single Transaction, whose Details describe it.
 */
public class TransactionsWrapper {

    @SerializedName("Transaction")
    private ParamList data;

    public ParamList getData() { return data; }
}
