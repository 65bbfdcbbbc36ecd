/*
 * Serializable pair of a type tag and a subtype tag with an ApiResponse payload, which Gson maps
 * from the keys type, subType and Data, the last capitalised as written.
 * PayResponse.findArpcSignature uses these two tags to pick items out of a list.
 */
package app.model.transfer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.api.model.ApiResponse;

public class DataItem implements Serializable {

    @SerializedName("type")
    private String type;

    @SerializedName("subType")
    private String subType;

    @SerializedName("Data")
    private ApiResponse data;

    public ApiResponse getData() {return data;}

    public String getSubType() {return subType;}

    public String getType() {return type;}

    public void setData(ApiResponse data) {this.data = data;}

    public void setSubType(String subType) {this.subType = subType;}

    public void setType(String type) {this.type = type;}
}
