/*
 * Shows a stored recovery code only after the user passes a biometric prompt. onCreateView reads
 * the encoded code from preferences into recoveryCode. The authenticate button's success callback
 * decodes that value into the text view and swaps the authenticate button for the copy button.
 * Copy takes the text as shown on screen and puts it on the clipboard. The context captured in
 * onAttach is used by every later callback, so none of them may run before the fragment is
 * attached.
 */
package org.elnenor.token.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.binding.RecoveryCodeBinding;

import org.elnenor.token.R;
import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.BiometricCallback;
import org.elnenor.token.utils.BiometricHelper;
import org.elnenor.token.utils.PreferenceHelper;

public class RecoveryCodeFragment extends Fragment {

    /**
     * Set in onAttach; onCreate and all click handlers read it, so they depend on the fragment
     * being attached first.
     */
    private Context context;
    private RecoveryCodeBinding binding;
    /**
     * Still Base64-encoded as stored under PF_RECOVERY_CODE, or an empty string when nothing is
     * stored; it is decoded only inside the biometric success callback.
     */
    private String recoveryCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate always follows onAttach, so the stored context is already set when the title is
        // changed and the bottom menu is hidden.
        AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.title_recovery_code));
        AppUtils.getInstance().hideBottomMenu(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RecoveryCodeBinding.inflate(inflater, container, false);
        recoveryCode = PreferenceHelper.getInstance(context).getString("PF_RECOVERY_CODE", "");
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String content = context.getResources().getString(R.string.text_terms_conditions);

        // The highlight runs from the first occurrence of "Terms" to the end of the string; for
        // example, in "Accept Terms" start is 7 and end is 12.
        int start = content.indexOf("Terms");
        int end = content.length();

        CharSequence spannableString = AppUtils.getInstance().buildHighlightedText(start, end, context.getResources().getColor(R.color.primary_color), content);
        binding.termsText.setText(spannableString);

        binding.termsText.setOnClickListener(RecoveryCodeFragment::onTermsClicked);
        binding.copyButton.setOnClickListener(this::onCopyClicked);
        binding.dashboardButton.setOnClickListener(this::onDashboardClicked);
        binding.authenticateButton.setOnClickListener(this::authenticateAndShowCode);
    }

    private static void onTermsClicked(View view) {

    }

    private void onCopyClicked(View view) {
        // Reads the displayed text rather than the recoveryCode field, so what gets copied is the
        // decoded value written by the success callback.
        String recoveryCode = binding.recoveryCodeText.getText().toString();
        copyToClipboard(recoveryCode);
    }

    private void onDashboardClicked(View view) {
        AppUtils.getInstance().replaceFragment(context, DashboardFragment.newInstance(), "DASHBOARD_FRAGMENT", R.id.fl_main_activity, false, true);
    }

    // Shows the recovery code only after the user has passed biometric authentication.
    private void authenticateAndShowCode(View view) {
        BiometricHelper.getInstance().showBiometricPrompt(context, new BiometricCallback() {
            @Override
            public void onSuccess() {
                // The three steps run only on success, so the decoded code and the copy button
                // appear together.
                binding.copyButton.setVisibility(View.VISIBLE);
                binding.authenticateButton.setVisibility(View.GONE);
                binding.recoveryCodeText.setText(AppUtils.getInstance().decodeBase64(recoveryCode));
            }

            @Override
            public void onError(int errorCode, CharSequence errString) {
            }
        });
    }

    private void copyToClipboard(String value) {
        // Uses the context stored in onAttach; the toast below uses getContext() instead.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("recovery_flag", value);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), "Copied", Toast.LENGTH_SHORT).show();
    }
}
