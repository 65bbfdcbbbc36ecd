/*
 * Receives the Base64 hash of the typed recovery code.
 */
package org.elnenor.upi.security.pinactivitycomponent.ui.credential.recovery;

public interface RecoveryCodeSubmissionCallback {

    void onRecoveryCodeSubmitted(String recoveryCode);
}
