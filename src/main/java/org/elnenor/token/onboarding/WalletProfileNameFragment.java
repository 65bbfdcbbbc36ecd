/*
 * Collects the user's display name, capped at 80 characters, and on Next stores it trimmed under
 * "USER_NAME" before replacing the screen with ChooseWalletTypeFragment, whose create request
 * reads that value. The editor listener closes the keyboard on the Done action or an Enter key,
 * and onClick rejects blank or whitespace-only input with an inline error.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import java.util.Objects;

import org.elnenor.token.R;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.KeyboardHelper;
import org.elnenor.token.utils.PreferenceHelper;

public class WalletProfileNameFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in bindViews; onClick reads it, so it is only valid after onViewCreated.
     */
    private AppCompatEditText nameInput;
    private Context context;

    public static WalletProfileNameFragment newInstance() {
        return new WalletProfileNameFragment();
    }

    /**
     * Called from onViewCreated, once the layout is inflated.
     */
    private void bindViews(View view) {
        AppCompatButton btnNext = view.findViewById(R.id.btn_profile_name_next);

        nameInput = view.findViewById(R.id.et_wallet_your_name);

        nameInput.setOnEditorActionListener(this::onEditorAction);
        // The length filter caps typed and pasted text at 80 characters.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});

        btnNext.setOnClickListener(this);

        AppUtils.getInstance().setTitleText(context, context.getString(R.string.title_wallet_profile_and_pin));
    }

    /**
     * The int parameter carries the IME action id, so Done matches on it, while a hardware Enter
     * arrives through the event. Returning true consumes the action; other actions such as Next
     * return false and keep their default handling.
     */
    private boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
        if (keyCode == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            KeyboardHelper.getInstance().hideKeyboard(context);
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_profile_name_next) {
            // requireNonNull throws if the editable is null. Input like "   " passes the emptiness
            // test but fails the trim test, so it also gets the error.
            if (TextUtils.isEmpty(Objects.requireNonNull(nameInput.getText()).toString()) || nameInput.getText().toString().trim().isEmpty()) {
                nameInput.setError(context.getResources().getString(R.string.error_message_blank_name));
            } else {
                String username = nameInput.getText().toString();
                // Only the trimmed value is saved: "  ab  " becomes "ab".
                PreferenceHelper.getInstance(context).putString("USER_NAME", username.trim());
                AppUtils.getInstance().replaceFragment(context, ChooseWalletTypeFragment.newInstance(), "CHOOSE_WALLET_FRAGMENT", R.id.fl_main_activity, false, true);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_profile_name, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }
}
