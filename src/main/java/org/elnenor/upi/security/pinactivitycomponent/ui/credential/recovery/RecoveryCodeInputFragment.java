/*
 * Recovery code screen: submit hashes the et_recovery_code field and hands it to the callback
 * given to setSubmissionCallback.
 */
package org.elnenor.upi.security.pinactivitycomponent.ui.credential.recovery;

import android.view.View;

import org.elnenor.upi.security.pinactivitycomponent.R;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.CredentialInputFragment;

/**
 * Reads the wallet's recovery code.
 */
public class RecoveryCodeInputFragment extends CredentialInputFragment {

    /**
     * Set this before the user can press submit, because submit calls it with no null check.
     */
    private RecoveryCodeSubmissionCallback submissionCallback;

    public RecoveryCodeInputFragment() {
        super(R.layout.fragment_recovery_code_input);
    }

    public void setSubmissionCallback(RecoveryCodeSubmissionCallback submissionCallback) {
        this.submissionCallback = submissionCallback;
    }

    @Override
    protected void submit(View view) {
        submissionCallback.onRecoveryCodeSubmitted(hashed(view, R.id.et_recovery_code));
    }
}
