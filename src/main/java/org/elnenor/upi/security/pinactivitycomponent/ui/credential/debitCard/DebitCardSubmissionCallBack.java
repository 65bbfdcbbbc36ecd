/*
 * Receives the card number and card PIN, each hashed and Base64-encoded.
 */
package org.elnenor.upi.security.pinactivitycomponent.ui.credential.debitCard;

public interface DebitCardSubmissionCallBack {

    void onDebitCardSubmiited(String number, String pin);
}
