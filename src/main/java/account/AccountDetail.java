package account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One name/value pair: a Detail or Tag element of a reply (read by Gson from its name and value
 * attributes) or a detail of an account group in a request.
 */
public class AccountDetail implements Serializable {

    @SerializedName("name")
    private String key;

    @SerializedName("value")
    private String value;

    public AccountDetail(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }

    public String getValue() { return value; }
}
