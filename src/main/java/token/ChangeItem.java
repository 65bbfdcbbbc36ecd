package token;

import com.google.gson.annotations.SerializedName;

/**
 * One denomination of change and how many tokens of it, both as text.
 */
public class ChangeItem {

    @SerializedName("den")
    public String value;

    @SerializedName("qty")
    public String quantity;
}
