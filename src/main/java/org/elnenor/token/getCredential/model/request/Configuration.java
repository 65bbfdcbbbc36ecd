package org.elnenor.token.getCredential.model.request;

/**
 * Configuration of a credential request, sent as JSON. enableUserAuth stays null unless set,
 * and Gson then leaves it out.
 */
public class Configuration {
    private String enableUserAuth;

    public void setEnableUserAuth(String enableUserAuth) {
        this.enableUserAuth = enableUserAuth;
    }
}
