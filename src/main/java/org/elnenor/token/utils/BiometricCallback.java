/*
 * Two-way outcome interface: a plain success call, or an error code with its text.
 */
package org.elnenor.token.utils;

/**
 * Outcome of BiometricHelper.showBiometricPrompt.
 */
public interface BiometricCallback {
    void onSuccess();

    void onError(int errorCode, CharSequence errString);
}
