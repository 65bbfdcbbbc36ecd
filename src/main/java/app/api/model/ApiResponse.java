/*
 * Gson-mapped response body holding three string fields, each read and written through plain
 * getters and setters.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    /**
     * Gson reads this field from "name", "encryptedBase64String" or "content" but always writes it
     * back as "name"; if a payload carries several of these keys, the last one parsed wins.
     */
    @SerializedName(value = "name", alternate = {"encryptedBase64String", "content"})
    public String name;
    @SerializedName(value = "code")
    public String code;
    /**
     * Stored under the short JSON key "ki".
     */
    @SerializedName(value = "ki")
    public String keyIdentifier;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getKeyIdentifier() {
        return keyIdentifier;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKeyIdentifier(String keyIdentifier) {
        this.keyIdentifier = keyIdentifier;
    }
}
