package org.elnenor.token.getCredential.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Controls of a credential request, sent as JSON: the credentials the user is asked for, in
 * order, under the key CredAllowed.
 */
public class Controls {
    @SerializedName("CredAllowed")
    private ArrayList<CredAllowed> credAllowed = new ArrayList<>();

    public void setCredAllowed(ArrayList<CredAllowed> credAllowed) {
        this.credAllowed = credAllowed;
    }
}
