/*
 * Shows the pending transactions from a PayDetails argument as a list. Tapping one opens
 * ReceiveTokenStatusFragment for that transaction. onCreate reads the argument, then onViewCreated
 * calls initViews, which styles the window and calls setupList. When there are no transactions, no
 * layout manager or adapter is set, so the list stays empty.
 */
package app.ui.token;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.NotificationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.receiveToken.ReceiveTokenStatusFragment;
import org.elnenor.token.utils.AppUtils;

import app.model.transfer.PayDetails;
import app.model.transfer.TxnDetail;

/**
 * NotificationFragment displays the list of notifications.
 */
public class NotificationFragment extends Fragment implements View.OnClickListener {

    /**
     * Copy of the argument's transactions that the adapter is given.
     */
    private List<TxnDetail> notifications;
    private NotificationAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Read from the arguments in onCreate; setupList dereferences it, so the fragment must be
     * created through newInstance.
     */
    private PayDetails data;
    private Context context;
    private AppCompatButton viewAllButton;

    public NotificationFragment() {
        // Required empty public constructor
    }

    /**
     * Sets the gradient background, title, title bar colour, transparent status bar and hidden
     * bottom menu before filling the list. The casts require the host to be an AppCompatActivity.
     */
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_notification_list);
        viewAllButton = view.findViewById(R.id.btn_notification_view_all);
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.drawable.background_gradient);
        AppUtils.getInstance().setTitleText(context, context.getString(R.string.notifications));
        AppUtils.getInstance().setTitleBarStyle(context, 0, context.getColor(R.color.white));
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);
        AppUtils.getInstance().hideBottomMenu(context);
        setupList();
    }


    /**
     * Replaces the main container with the status screen for the tapped transaction, passing null
     * as its first argument.
     */
    private void openSendTokenFragment(TxnDetail txnDetails) {
        AppUtils.getInstance().replaceFragment(context, ReceiveTokenStatusFragment.newInstance(null, txnDetails),
                "SEND_TOKEN_USER_DETAILS_FRAGMENT", R.id.fl_main_activity, true, true);
    }

    /**
     * Fills the list only when the argument holds at least one transaction.
     */
    private void setupList() {
        notifications = new ArrayList<>();
        if (data.getTxnDetails() != null && data.getTxnDetails().size() > 0) {
            notifications.clear();
            notifications.addAll(data.getTxnDetails());

            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            // The adapter calls openSendTokenFragment with the tapped item.
            adapter = new NotificationAdapter(context, notifications, this::openSendTokenFragment);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Stores the data under the key that onCreate reads back.
     */
    public static NotificationFragment newInstance(PayDetails data) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_FRAGMENT_DATA", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the host as context for the later styling and navigation calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            data = (PayDetails) getArguments().getSerializable("KEY_FRAGMENT_DATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        return view;
    }



    /**
     * initViews runs here because findViewById needs the inflated view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

}
