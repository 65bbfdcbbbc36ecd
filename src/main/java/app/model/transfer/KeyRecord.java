package app.model.transfer;

import com.google.gson.annotations.SerializedName;

/**
 * One key element of a ListKeys reply, read by Gson. Its keyValue child carries the key in its
 * value attribute, e.g. key/keyValue value="...".
 */
public class KeyRecord {

    @SerializedName("keyValue")
    private TextValue keyValue;

    public TextValue getKeyValue() { return keyValue; }
}
