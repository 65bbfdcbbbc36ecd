/*
 * Shows the screen that follows minimum KYC. A skip button replaces the content with the
 * dashboard, and a limit text opens the KYC table. The caller's source string arrives through the
 * arguments and is read into sourceFrom in onCreate. bindViews, run from onViewCreated, copies
 * sourceFrom into the session's navigation source when it is one of three known values. The
 * context set in onAttach is used for the title and for each screen change.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import session.SessionManager;

import org.elnenor.token.R;
import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.utils.AppUtils;

/**
 Fragment to show minimum Success
 */
public class MinimumKycSuccessFragment extends Fragment
        implements View.OnClickListener {

    /**
     * The public view fields are filled only in bindViews, so they are null before onViewCreated.
     */
    public AppCompatButton skipButton;
    public AppCompatButton proceedButton;

    public AppCompatTextView limitText;

    private String sourceFrom;
    private String isFrom = "";
    public Context context;


    /* Use to bind all the views using their Id's @param view : Inflated view of current fragment* @see View*/
    private void bindViews(final View view) {

        skipButton = view.findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(this);

        proceedButton = view.findViewById(R.id.btn_proceed);
        proceedButton.setOnClickListener(this);

        limitText = view.findViewById(R.id.tv_limit_of_min_kyc);
        // The limit text is made clickable here; onClick sends it to the KYC table.
        limitText.setOnClickListener(this);

        // The matches ignore case, but the session always receives the upper-case constant. For
        // example, from_profile stores FROM_PROFILE. Any other value, or an empty or null one,
        // leaves the navigation source unchanged.
        if (!TextUtils.isEmpty(sourceFrom)
                && sourceFrom.equalsIgnoreCase("FROM_DASHBOARD")) {

            SessionManager.getInstance().setNavigationSource("FROM_DASHBOARD");
        } else if (!TextUtils.isEmpty(sourceFrom)
                && sourceFrom.equalsIgnoreCase("FROM_PROFILE")) {
            SessionManager.getInstance().setNavigationSource("FROM_PROFILE");

        } else if (!TextUtils.isEmpty(sourceFrom)
                && sourceFrom.equalsIgnoreCase("FROM_DE_REG_INSTRUCTION")) {
            SessionManager.getInstance().setNavigationSource("FROM_DE_REG_INSTRUCTION");

        }
    }
    /**
     @param sourceFrom screen the KYC flow was started from
     @return a new instance of the fragment
     @see MinimumKycSuccessFragment
     */
    public static MinimumKycSuccessFragment newInstance(final String sourceFrom) {
        final MinimumKycSuccessFragment fragment = new MinimumKycSuccessFragment();
        final Bundle                    bundle   = new Bundle();
        // Stored under the key that onCreate reads back into sourceFrom.
        bundle.putString("KEY_IS_FROM", sourceFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(final View v) {

        // If skip   button is clicked then will move to the dashboard
        if (v.getId() == R.id.btn_skip) {
            // Replaces the main container with the dashboard; the fourth argument is false here,
            // while the KYC table call below passes true.
            AppUtils.getInstance()
                    .replaceFragment(context,
                                     DashboardFragment.newInstance(), "DASHBOARD_FRAGMENT",
                                     R.id.fl_main_activity,
                                     false,
                                     true);

        } else if (v.getId() == R.id.btn_proceed) {
            // The proceed button has no action here
        } else if (v.getId() == R.id.tv_limit_of_min_kyc) {
            // Opens the KYC table in the same main container, passing true where the skip path
            // passes false.
            AppUtils.getInstance()
                    .replaceFragment(context,
                                     KycTableFragment.newInstance(), "KYC_TABLE_FRAGMENT",
                                     R.id.fl_main_activity,
                                     true,
                                     true);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // sourceFrom stays null without arguments, which bindViews treats the same as an empty
            // value.
            sourceFrom = getArguments().getString("KEY_IS_FROM");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable
                             final ViewGroup container,
                             @Nullable
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_minimum_kyc_success, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable
                              final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the title once the view exists; context is already present because onAttach runs
        // before this.
        AppUtils.getInstance().setTitleText(context, context.getString(R.string.title_kyc_process));
        bindViews(view);
    }
}
