/*
 * Shows the help layout; on each resume it sets the shared title to the help string and hides the
 * bottom menu through AppUtils, using the context stored in onAttach.
 */
package help;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import org.elnenor.token.R;
import org.elnenor.token.utils.AppUtils;

/**
 * Help and support screen opened from the profile menu: what the menu entry describes, with how to
 * reach the dispute form.
 */
public class HelpSupportFragment extends Fragment {
    /**
     * Set in onAttach, so it stays null until the fragment is attached; onResume depends on it.
     */
    public Context context;

    public HelpSupportFragment() {
    }

    @Override
    public void onAttach(@NonNull Context mContext) {
        super.onAttach(mContext);
        context = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_support, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the title and the hidden menu are restored
        // each time this screen comes back to the front.
        AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.help_and_support_profile));
        AppUtils.getInstance().hideBottomMenu(context);
    }
}
