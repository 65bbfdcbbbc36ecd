package org.elnenor.upi.security.pinactivitycomponent;

/**
 * Constants of the credential screens.
 */
public class CLConstants {

    /**
     * Request code of the device-credential (lock screen) check a payment signature may need.
     */
    public static final int FIELD_ERUPEE_PAY = 4101;
}
