/*
 * PIN or OTP screen: the header text waits in inputSubHeader until the view exists and is shown
 * then, and submit hashes et_pin for the callback, so a filled-in OTP is hashed like a typed one.
 */
package org.elnenor.upi.security.pinactivitycomponent.ui.credential.pin;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.elnenor.upi.security.pinactivitycomponent.R;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.CredentialInputFragment;

/**
 * Reads a PIN or an OTP; the header says which.
 */
public class EnterPinFragment extends CredentialInputFragment {

    private PinSubmissionCallback pinSubmissionCallback;
    /**
     * Starts empty so the header shows blank rather than null when no setter ran. onViewCreated
     * reads it only once, so it must be set before the view is created.
     */
    private String inputSubHeader = "";

    public EnterPinFragment() {
        super(R.layout.fragment_enter_pin);
    }

    public void setInputSubHeader(String inputSubHeader) {
        // A view that already exists keeps its old header; this value is only read in
        // onViewCreated.
        this.inputSubHeader = inputSubHeader;
    }

    public void setPinSubmissionCallback(PinSubmissionCallback pinSubmissionCallback) {
        // Set this before the user can press submit, because submit calls it directly.
        this.pinSubmissionCallback = pinSubmissionCallback;
    }

    /**
     * Fills the field, e.g. with the OTP the server sent.
     */
    public void setPin(String pin) {
        ((EditText) requireView().findViewById(R.id.et_pin)).setText(pin);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_credential_input_header)).setText(inputSubHeader);
    }

    @Override
    protected void submit(View view) {
        pinSubmissionCallback.onPinSubmitted(hashed(view, R.id.et_pin));
    }
}
