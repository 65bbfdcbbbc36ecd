/*
 * Gson-mapped record of a TSP, plus a local enabled flag; getBankName returns the name field, and
 * isSelected and setSelected read and write enabled.
 */
package app.model.transfer;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TspRecord {

    @SerializedName("tspId")
    public String tspId;

    @SerializedName("name")
    public String name;

    @SerializedName("active")
    public String active;

    /**
     * iin is an int, so a value missing from the JSON leaves it 0.
     */
    @SerializedName("iin")
    public int iin;

    @SerializedName("mobRegFormat")
    public String mobRegFormat;

    @SerializedName("url")
    public String url;

    @SerializedName("ifsc")
    public String ifsc;

    @SerializedName("prods")
    public String prods;

    @SerializedName("spocName")
    public String spocName;

    @SerializedName("spocEmail")
    public String spocEmail;

    /**
     * Typed Object, so Gson fills it with whatever JSON type arrives, for example a String, or a
     * Double for a number.
     */
    @SerializedName("spocPhone")
    public Object spocPhone;

    @SerializedName("lastModifedTs")
    public Date lastModifiedTs;

    public boolean enabled;

    public String getBankName() { return name; }

    public String getTspId() { return tspId; }

    public boolean isSelected() { return enabled; }

    public void setSelected(boolean enabled) { this.enabled = enabled; }
}
