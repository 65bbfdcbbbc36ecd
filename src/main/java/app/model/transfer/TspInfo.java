/*
 * TSP reply built on ResultStatus with an enabled flag, an id, a description, and the TSP's name,
 * vpa and wallet address. The three TSP fields are private and mapped by Gson from tspName, tspVpa
 * and tspWalletAddress, so code reaches them only through their accessors. The constructor sets
 * every string declared here to empty and enabled to false; description has a setter but no
 * getter.
 */
package app.model.transfer;

import com.google.gson.annotations.SerializedName;

public class TspInfo extends ResultStatus {

    public boolean enabled;
    public String id;
    public String description;

    @SerializedName("tspName")
    private String tspName;

    @SerializedName("tspVpa")
    private String tspVpa;

    @SerializedName("tspWalletAddress")
    private String tspWalletAddress;

    public TspInfo() {
        enabled = false;
        description = "";
        id = "";
        tspName = "";
        tspVpa = "";
        tspWalletAddress = "";
    }

    // Getters
    public String getId() { return id; }
    public String getTspName() { return tspName; }
    public String getTspVpa() { return tspVpa; }
    public String getTspWalletAddress() { return tspWalletAddress; }
    public boolean isEnabled() { return enabled; }

    // Setters
    public void setDescription(String description) { this.description = description; }
    public void setId(String id) { this.id = id; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setTspName(String tspName) { this.tspName = tspName; }
    public void setTspVpa(String tspVpa) { this.tspVpa = tspVpa; }
    public void setTspWalletAddress(String tspWalletAddress) { this.tspWalletAddress = tspWalletAddress; }
}
