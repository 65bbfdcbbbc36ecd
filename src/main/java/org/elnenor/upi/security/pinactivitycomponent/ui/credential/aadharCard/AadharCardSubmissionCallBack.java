/*
 * Receives the Base64 hash of the typed Aadhaar number.
 */
package org.elnenor.upi.security.pinactivitycomponent.ui.credential.aadharCard;

public interface AadharCardSubmissionCallBack {

    void onAadharCardSubmitted(String aadarHash);
}
