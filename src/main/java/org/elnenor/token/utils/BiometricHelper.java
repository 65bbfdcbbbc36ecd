/*
 * Shows a biometric or device-credential prompt and reports the outcome to the caller's callback,
 * first sending the user to system enrollment when nothing is enrolled. One lazily created
 * instance is shared through getInstance, which is not synchronized. The Context passed in must be
 * an AppCompatActivity, because it is cast to one both for the prompt and for launching
 * enrollment.
 */
package org.elnenor.token.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

import org.elnenor.token.R;

public class BiometricHelper {


    /**
     * Lazily created shared instance; the helper keeps no other state, so every caller uses the
     * same object.
     */
    private static BiometricHelper mInstance;

    /**
     * Request code sent with the enrollment intent; nothing in this class reads the returned
     * result.
     */
    private static final int ENROLL_REQUEST_CODE = 101010;


    private BiometricHelper() {
    }

    public static BiometricHelper getInstance() {
        if (mInstance == null) {
            mInstance = new BiometricHelper();
        }

        return mInstance;
    }

    public void showBiometricPrompt(Context context, BiometricCallback biometricCallback) {
        BiometricManager biometricManager = BiometricManager.from(context);
        // Asks whether strong biometrics or the device PIN, pattern or password can be used; only
        // the none-enrolled status is acted on, and every other status goes on to the prompt.
        int biometricResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);

        // Nothing enrolled yet: send the user to the enrollment screen
        if (biometricResult == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            // Stops here: the prompt below is not shown once the enrollment screen is launched.
            showEnrollmentDialog(context);
            return;
        }


        // Main-thread executor, so all three callbacks below run on the UI thread.
        Executor executor = ContextCompat.getMainExecutor(((AppCompatActivity) context));

        final BiometricPrompt biometricPrompt = new BiometricPrompt(((AppCompatActivity) context), executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // Errors, including cancellation, are passed on with the library's own
                        // code and message.
                        biometricCallback.onError(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        biometricCallback.onSuccess();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        // One unrecognised attempt is reported as an error with fixed code 101 and
                        // the text "Failed". The prompt stays open after such an attempt, so the
                        // callback can fire several times for one prompt.
                        biometricCallback.onError(101, "Failed");
                    }
                });

        // Confirmation is required after a passive biometric match, and the device credential is
        // accepted as a fallback. This is the same combination checked above.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getResources().getString(R.string.title_biometric_prompt))
                .setDescription(context.getResources().getString(R.string.desc_biometric_prompt))
                .setConfirmationRequired(true)
                .setDeviceCredentialAllowed(true)
                .build();
        biometricPrompt.authenticate(promptInfo);
    }

    private void showEnrollmentDialog(Context context) {

        Intent intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
        // Tells the settings screen which authenticator kinds count, the same pair checked in
        // showBiometricPrompt.
        intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);

        ((AppCompatActivity) context).startActivityForResult(intent, ENROLL_REQUEST_CODE);
    }


}
