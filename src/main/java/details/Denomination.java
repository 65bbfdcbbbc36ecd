package details;

import com.google.gson.annotations.SerializedName;

/**
 * One Denomination element: its value, count and serial numbers attributes, all kept as text.
 * serialNumbers is one bracketed string such as ['S1','S2'].
 */
public class Denomination {

    @SerializedName("value")
    private String value;

    @SerializedName("count")
    private String count;

    @SerializedName("serialNumbers")
    private String serialNumbers;

    public String getValue() { return value; }

    public String getCount() { return count; }

    public String getSerialNumbers() { return serialNumbers; }
}
