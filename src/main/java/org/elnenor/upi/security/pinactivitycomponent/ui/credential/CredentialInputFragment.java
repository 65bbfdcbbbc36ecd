package org.elnenor.upi.security.pinactivitycomponent.ui.credential;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.elnenor.upi.security.pinactivitycomponent.R;

import upi.remote.CryptoHelper;

/**
 * A credential input screen: a header, the fields and a submit button. On submit the fields are
 * handed to the callback hashed (Base64 SHA-256), so the typed values stay on the screen.
 */
public abstract class CredentialInputFragment extends Fragment {

    protected CredentialInputFragment(int layoutId) {
        super(layoutId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_credential_submit).setOnClickListener(v -> submit(view));
    }

    protected abstract void submit(View view);

    protected static String hashed(View view, int fieldId) {
        String typed = ((EditText) view.findViewById(fieldId)).getText().toString();
        return Base64.encodeToString(new CryptoHelper().hash(typed), Base64.NO_WRAP);
    }
}
