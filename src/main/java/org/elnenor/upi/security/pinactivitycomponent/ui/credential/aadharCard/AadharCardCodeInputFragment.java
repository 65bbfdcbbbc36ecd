/*
 * Aadhaar number screen: on submit, the text of et_aadhar_number is hashed and handed to the
 * callback given to setSubmissionCallback.
 */
package org.elnenor.upi.security.pinactivitycomponent.ui.credential.aadharCard;

import android.view.View;

import org.elnenor.upi.security.pinactivitycomponent.R;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.CredentialInputFragment;

/**
 * Reads the Aadhaar number.
 */
public class AadharCardCodeInputFragment extends CredentialInputFragment {

    /**
     * Set this before the user can press submit, because submit calls it with no null check.
     */
    private AadharCardSubmissionCallBack submissionCallback;

    public AadharCardCodeInputFragment() {
        super(R.layout.fragment_aadhar_card_input);
    }

    public void setSubmissionCallback(AadharCardSubmissionCallBack submissionCallback) {
        this.submissionCallback = submissionCallback;
    }

    @Override
    protected void submit(View view) {
        submissionCallback.onAadharCardSubmitted(hashed(view, R.id.et_aadhar_number));
    }
}
