package banks;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import details.ParamList;

/**
 * The repeated Bank children of Banks, each a list of Details.
 */
public class BanksWrapper {

    @SerializedName("Bank")
    private List<ParamList> items;

    public List<ParamList> getItems() { return items; }
}
