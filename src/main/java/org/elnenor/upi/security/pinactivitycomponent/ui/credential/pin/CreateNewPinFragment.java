/*
 * New PIN screen: submit hashes the et_new_pin field and passes it to a PinSubmissionCallback, the
 * same callback type EnterPinFragment uses.
 */
package org.elnenor.upi.security.pinactivitycomponent.ui.credential.pin;

import android.view.View;

import org.elnenor.upi.security.pinactivitycomponent.R;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.CredentialInputFragment;

/**
 * Reads the new wallet PIN.
 */
public class CreateNewPinFragment extends CredentialInputFragment {

    /**
     * Set this before the user can press submit, because submit calls it directly.
     */
    private PinSubmissionCallback pinSubmissionCallback;

    public CreateNewPinFragment() {
        super(R.layout.fragment_create_new_pin);
    }

    public void setPinSubmissionCallback(PinSubmissionCallback pinSubmissionCallback) {
        this.pinSubmissionCallback = pinSubmissionCallback;
    }

    @Override
    protected void submit(View view) {
        pinSubmissionCallback.onPinSubmitted(hashed(view, R.id.et_new_pin));
    }
}
