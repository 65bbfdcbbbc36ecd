/*
 * Shows the outcome of a submitted dispute. The ExtraInfo reply travels in the fragment arguments,
 * is read back in onCreate, and is drawn onto the layout once the view exists. The Context
 * captured in onAttach is used as the activity for window styling. The OK button hands navigation
 * back to AppUtils.
 */
package org.elnenor.token.report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import org.elnenor.token.R;
import org.elnenor.token.utils.AppUtils;

import androidx.core.content.ContextCompat;

import app.model.transfer.ExtraInfo;

public class ReportStatusFragment extends Fragment {

    /**
     * Filled only from the arguments in onCreate; initViews dereferences it without a null check,
     * so the fragment must be built through newInstance.
     */
    private ExtraInfo disputeDetails;
    /**
     * Set in onAttach, which runs before onCreate and view creation; initViews casts it to
     * AppCompatActivity, so the host must be one.
     */
    private Context context;

    public ReportStatusFragment() {
        // Required empty public constructor
    }

    /**
     * The reply goes into the arguments Bundle rather than a field so Android can restore it when
     * it recreates the fragment through the empty constructor; ExtraInfo must be Serializable for
     * putSerializable.
     */
    public static ReportStatusFragment newInstance(ExtraInfo disputeDetails) {
        ReportStatusFragment fragment = new ReportStatusFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_DISPUTE_DETAILS", disputeDetails);
        fragment.setArguments(args);
        return fragment;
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
            disputeDetails = (ExtraInfo) getArguments().getSerializable("KEY_DISPUTE_DETAILS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_report_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        // Window styling is applied on every view creation because the activity's status bar and
        // background are shared with the other screens.
        AppUtils.getInstance().setLightStatusBar((AppCompatActivity) context, View.SYSTEM_UI_FLAG_VISIBLE);
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.drawable.background_gradient);
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);
        AppUtils.getInstance().setTitleBarStyle(context, View.SYSTEM_UI_FLAG_VISIBLE, ContextCompat.getColor(context, R.color.black));

        AppCompatTextView disputeIdView = view.findViewById(R.id.tv_dispute_id);
        AppCompatTextView messageView = view.findViewById(R.id.tv_dispute_resolution_message);
        AppCompatImageView statusIcon = view.findViewById(R.id.iv_dispute_status);

        // A null or empty id hides the line, so the formatted string never shows with a blank id.
        if (disputeDetails.getDisputeId() != null && !disputeDetails.getDisputeId().isEmpty()) {
            disputeIdView.setText(String.format(context.getResources().getString(R.string.text_dispute_id), disputeDetails.getDisputeId()));
        } else {
            disputeIdView.setVisibility(View.GONE);
        }

        if (disputeDetails.getResolutionMessage() != null && !disputeDetails.getResolutionMessage().isEmpty()) {
            messageView.setText(disputeDetails.getResolutionMessage());
        } else {
            messageView.setVisibility(View.GONE);
        }

        // Statuses are matched case-insensitively, so "resolved" also picks the success icon. A
        // non-empty status matching none of the three leaves the layout's own image, while a
        // missing status falls back to the raised icon.
        if (disputeDetails.getDisputeStatus() != null && !disputeDetails.getDisputeStatus().isEmpty()) {
            if (disputeDetails.getDisputeStatus().equalsIgnoreCase("RAISED")) {
                statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_report_raised));
            } else if (disputeDetails.getDisputeStatus().equalsIgnoreCase("IN-PROGRESS")) {
                statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_report_in_progress));
            } else if (disputeDetails.getDisputeStatus().equalsIgnoreCase("RESOLVED")) {
                statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_report_success));
            }
        } else {
            statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_report_raised));
        }

        AppCompatButton button = view.findViewById(R.id.btn_dispute_ok);
        button.setOnClickListener(v -> onOkClick(v));
    }

    /**
     * Passes a count of 2 to AppUtils, the same call the submit screen makes from its error
     * popups.
     */
    private void onOkClick(View v) {
        AppUtils.getInstance().popFragmentsAndCommit(context, 2);
    }
}
