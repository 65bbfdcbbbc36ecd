/*
 * Shows a list of transfer requests in rows of list_item_notification, one TxnDetail per row: the
 * payee VPA, the formatted amount and the time. A tap on a row hands that row's TxnDetail to the
 * listener. The list and listener are kept as given, and the list is read by position on each
 * bind. The adapter never copies or changes the list, so a caller that changes it must send
 * RecyclerView the usual notify calls. A null list shows no rows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.elnenor.token.R;

import app.model.transfer.TxnDetail;

/**
 * Lists the pending token requests: who asks, the amount and when. A tap on a row hands that
 * request to the listener.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * Called with the request of the tapped row.
     */
    public interface NotificationClickListener {
        void onNotificationClick(TxnDetail txnDetail);
    }

    private final Context context;
    /**
     * Read by position in onBindViewHolder; getItemCount counts a null list as empty.
     */
    private final List<TxnDetail> notifications;
    private final NotificationClickListener listener;

    public NotificationAdapter(Context context, List<TxnDetail> notifications, NotificationClickListener listener) {
        this.context = context;
        this.notifications = notifications;
        this.listener = listener;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, but the row is not attached,
        // because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        TxnDetail txnDetail = notifications.get(position);
        holder.vpaView.setText(txnDetail.getPayeeVpa());
        // The amount, as getAmount returns it, fills the first argument of the
        // text_transaction_amount format string.
        holder.amountView.setText(context.getResources().getString(R.string.text_transaction_amount, txnDetail.getAmount()));
        holder.timeView.setText(txnDetail.getTxnTime());
        // The listener is set again on every bind, so a recycled row reports the request it shows
        // now and not the one it held before.
        holder.itemView.setOnClickListener(v -> listener.onNotificationClick(txnDetail));
    }

    @Override
    public int getItemCount() {
        return notifications != null ? notifications.size() : 0;
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView vpaView;
        public AppCompatTextView amountView;
        public AppCompatTextView timeView;

        /**
         * The three text views are looked up once per holder, so later binds reuse them without
         * searching again.
         */
        public NotificationViewHolder(View itemView) {
            super(itemView);
            vpaView = itemView.findViewById(R.id.tv_notification_vpa);
            amountView = itemView.findViewById(R.id.tv_notification_amount);
            timeView = itemView.findViewById(R.id.tv_notification_time);
        }
    }
}
