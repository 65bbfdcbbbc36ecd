package details;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The repeated Denomination children of Denominations.
 */
public class DenominationList {

    @SerializedName("Denomination")
    private List<Denomination> items;

    public List<Denomination> getItems() { return items; }
}
