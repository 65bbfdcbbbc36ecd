/*
 * Holds static network settings read by request code; sessionKey and defaultValue are the values
 * NetworkManager passes to TspInteractionManager.getInstance.
 */
package org.elnenor.token.network;

import org.elnenor.token.utils.CLUtilities;

public class NetworkConstants {
    public static final String upiUrl       = "http://upi";

    public static final String npciName     = "NPCI";

    public static final String defaultLocale   = "en_US";
    public static final String defaultCode = "0000";

    /**
     * Computed once, when the class is first loaded, from the CLUtilities singleton.
     */
    public static String sessionKey = CLUtilities.getInstance().getCertificateName();
    public static String defaultValue = "";

    public static String olympicHeaderName = "x-olympic";
    public static String encodedValue = "YOUR_OLYMPIC_HEADER_KEY";

    public static String successStatus = "success";
    public static String failureStatus = "failed";

    public static int randomLength    = 32;
}
