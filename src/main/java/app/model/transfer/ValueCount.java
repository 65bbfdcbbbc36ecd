/*
 * Serializable value and count with an optional list of items. value and count are final, set only
 * in the constructors, and mapped by Gson under those names. Both constructors pass value through
 * AppUtils formatAmount.
 */
package app.model.transfer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.elnenor.token.utils.AppUtils;

public class ValueCount implements Serializable {

    @SerializedName("value")
    private final String value;
    @SerializedName("count")
    private final String count;
    public List<String> items;

    public ValueCount(String value, String count) {
        this.value = AppUtils.getInstance().formatAmount(value);
        this.count = count;
        items = new ArrayList<>();
    }

    public ValueCount(String value, String count, List<String> items) {
        this.value = AppUtils.getInstance().formatAmount(value);
        this.count = count;
        // The given list is kept as is, not copied, so later changes by the caller show here, and
        // a null argument leaves items null.
        this.items = items;
    }

    public String getCount() {return count;}

    public List<String> getItems() {return items;}

    public String getValue() {
        return value;
    }
}
