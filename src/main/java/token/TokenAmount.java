package token;

import com.google.gson.annotations.SerializedName;

/**
 * One denomination spent and how many tokens of it, both as text.
 */
public class TokenAmount {

    @SerializedName("den")
    public String value;

    @SerializedName("qty")
    public String quantity;
}
