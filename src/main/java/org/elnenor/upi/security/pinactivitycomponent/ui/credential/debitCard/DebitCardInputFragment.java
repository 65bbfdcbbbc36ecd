/*
 * Debit card screen: submit hashes the card number and the card PIN separately and hands both to
 * the callback, number first.
 */
package org.elnenor.upi.security.pinactivitycomponent.ui.credential.debitCard;

import android.view.View;

import org.elnenor.upi.security.pinactivitycomponent.R;
import org.elnenor.upi.security.pinactivitycomponent.ui.credential.CredentialInputFragment;

/**
 * Reads the debit card number and the card's PIN.
 */
public class DebitCardInputFragment extends CredentialInputFragment {

    /**
     * Set this before the user can press submit, because submit calls it directly.
     */
    private DebitCardSubmissionCallBack submissionCallBack;

    public DebitCardInputFragment() {
        super(R.layout.fragment_debit_card_input);
    }

    public void setSubmissionCallBack(DebitCardSubmissionCallBack submissionCallBack) {
        this.submissionCallBack = submissionCallBack;
    }

    @Override
    protected void submit(View view) {
        // The argument order matches onDebitCardSubmiited(number, pin), so swapping the field ids
        // swaps the values.
        submissionCallBack.onDebitCardSubmiited(hashed(view, R.id.et_card_number), hashed(view, R.id.et_card_pin));
    }
}
