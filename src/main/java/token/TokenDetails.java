package token;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The tokens a credential request covers, sent as JSON inside the salt: the tokens spent
 * (useTokens) and the change to be loaded back (loadTokens), each a list of denomination and
 * quantity. Either list may stay null.
 */
public class TokenDetails {

    @SerializedName("useTokens")
    public ArrayList<TokenAmount> tokenAmounts;

    @SerializedName("loadTokens")
    public ArrayList<ChangeItem> changeItems;

    /**
     * True when neither list holds a token.
     */
    public boolean isEmpty() {
        return (tokenAmounts == null || tokenAmounts.isEmpty()) && (changeItems == null || changeItems.isEmpty());
    }
}
