/*
 * Receives the Base64 hash of a typed PIN or OTP.
 */
package org.elnenor.upi.security.pinactivitycomponent.ui.credential.pin;

public interface PinSubmissionCallback {

    void onPinSubmitted(String pin);
}
