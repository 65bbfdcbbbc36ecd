/*
 * Shows the recovery-code screen with a Next button and a copy label, both handled by the
 * fragment's own onClick. bindViews wires the listeners and sets the host title once the layout is
 * inflated. Next opens a status popup built from the success-wallet icon, two empty text
 * arguments, an OK label and a start/stop listener.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.wallet.StartStopListener;

import org.elnenor.token.R;
import org.elnenor.token.utils.AppUtils;

public class RecoveryCodeFragment extends Fragment implements View.OnClickListener {

    /**
     * Host context from onAttach; bindViews and onClick use it to set the title, load the drawable
     * and read strings.
     */
    private Context context;

    /**
     * Called from onViewCreated, so the views looked up here already exist in the inflated layout.
     */
    private void bindViews(View view) {
        AppCompatButton btnNext = view.findViewById(R.id.btn_recovery_code_next);

        AppCompatTextView recoveryCodeTextView = view.findViewById(R.id.tv_recovery_code);
        TextView tvCopy = view.findViewById(R.id.tv_copy);

        btnNext.setOnClickListener(this);
        tvCopy.setOnClickListener(this);

        AppUtils.getInstance().setTitleText(context, context.getString(R.string.title_recovery_code));
    }

    /**
     * Arguments bundle is empty; nothing is passed in.
     */
    public static RecoveryCodeFragment newInstance() {
        Bundle args = new Bundle();

        RecoveryCodeFragment fragment = new RecoveryCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; only the Next button and the copy label are
        // registered.
        if (view.getId() == R.id.btn_recovery_code_next) {
            PopupDialogs popupDialogs = new PopupDialogs();
            Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_success_wallet);
            // The popup receives the success icon, empty strings for its two text slots, the OK
            // button label and a callback object for start and stop events.
            popupDialogs.showStatusPopup(context, d, "", "", context.getResources().getString(R.string.button_ok), new StartStopListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {

                }
            });
        } else if (view.getId() == R.id.tv_copy) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_save_recover_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }
}
