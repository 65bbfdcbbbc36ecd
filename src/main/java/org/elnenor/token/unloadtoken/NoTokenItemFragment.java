/*
 * Shows a message that there are no tokens, filled in from a format string resource with the
 * stored user name and the string given to newInstance. newInstance puts that string in the
 * arguments bundle, onAttach keeps the context, onCreate reads the string back, and onViewCreated
 * uses both, so the text can only be set after those steps have run.
 */
package org.elnenor.token.unloadtoken;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import org.elnenor.token.R;
import org.elnenor.token.utils.PreferenceHelper;

/**
 * Shows a message telling the user that there are no tokens.
 */
public class NoTokenItemFragment extends Fragment {

    private Context context;

    /**
     * Key under which newInstance stores the message data and onCreate reads it back.
     */
    private static final String KEY_FRAGMENT_DATA = "KEY_FRAGMENT_DATA";

    private String data;

    private AppCompatTextView messageView;

    public NoTokenItemFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_token_item, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, data stays null and is passed to the format call as it is.
            data = getArguments().getString(KEY_FRAGMENT_DATA);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty string is used when no user name has been stored.
        String userName = PreferenceHelper.getInstance(context).getString("USER_NAME","");
        messageView = view.findViewById(R.id.tv_message_no_token);
        messageView.setText(String.format(context.getResources().getString(R.string.message_no_token), userName, data));
    }

    public static NoTokenItemFragment newInstance(String data) {

        NoTokenItemFragment fragment = new NoTokenItemFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FRAGMENT_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

}
