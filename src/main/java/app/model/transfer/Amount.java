/*
 * Serializable amount with its currency, plus a list of ValueCount entries that the two addValue
 * overloads append, with or without a list of items. Gson maps amount and currency by their
 * annotated names and values by its field name.
 */
package app.model.transfer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Amount implements Serializable {

    @SerializedName("amount")
    private String amount;

    @SerializedName("currency")
    private String currency;

    public ArrayList<ValueCount> values;

    public Amount() {
        // Created empty so addValue can append on a new object without a null check.
        values = new ArrayList<>();
    }

    public void addValue(String value, String count) {
        values.add(new ValueCount(value, count));
    }

    public void addValue(String value, String count, List<String> items) {
        values.add(new ValueCount(value, count, items));
    }

    public String getAmount() { return amount; }

    public String getCurrency() { return currency; }

    public List<ValueCount> getValues() {return values;}

    public void setAmount(String amount) { this.amount = amount; }

    public void setCurrency(String currency) { this.currency = currency; }
}
