package details;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import account.AccountDetail;

/**
 * The Detail children of one element (Details, Bank, Account, Transaction, Dispute, SMSDetails),
 * read by Gson. With one Detail the converted XML holds an object, not a list, so Gson reads only
 * elements with two or more.
 */
public class ParamList {

    @SerializedName("Detail")
    private List<AccountDetail> items;

    public List<AccountDetail> getItems() { return items; }
}
