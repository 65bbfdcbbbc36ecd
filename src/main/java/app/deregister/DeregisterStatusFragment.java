package app.deregister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import org.elnenor.token.R;
import org.elnenor.token.utils.AppUtils;

/**
 * Shows the outcome of a deregistration: the message handed to newInstance, or the deregistered
 * text when that is null. Done closes the app's screens and starts the host activity afresh.
 */
public class DeregisterStatusFragment extends Fragment {
    public Context context;
    public String message;

    public DeregisterStatusFragment() {
    }

    public static DeregisterStatusFragment newInstance(String message) {
        DeregisterStatusFragment fragment = new DeregisterStatusFragment();
        Bundle args = new Bundle();
        args.putString("KEY_DEREGISTER_MESSAGE", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context mContext) {
        super.onAttach(mContext);
        context = mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getString("KEY_DEREGISTER_MESSAGE");
        }
        AppUtils.getInstance().hideBottomMenu(context);
        AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.title_deregister_wallet));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deregister_status, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatTextView messageView = view.findViewById(R.id.tv_deregister_status_message);
        messageView.setText(message != null ? message : context.getResources().getString(R.string.message_deregister_success));
        AppCompatButton doneButton = view.findViewById(R.id.btn_deregister_status_done);
        doneButton.setOnClickListener(this::onDoneClick);
    }

    private void onDoneClick(View view) {
        // The wallet is gone from this device, so no earlier screen is kept: the activity starts
        // again and picks its first screen from the stored state.
        requireActivity().finishAffinity();
        startActivity(new Intent(context, requireActivity().getClass()));
    }
}
