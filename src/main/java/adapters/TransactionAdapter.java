/*
 * Lists transactions with an icon, title, signed amount and formatted time, and lets the user
 * search them and tap one. replaceTransactions installs a list as both the full and the filtered
 * list. The filter from getFilter narrows the full list into filteredTransactions, which counting,
 * binding and clicks all read. Binding picks text, icon and colour from the transaction's status
 * and type, and plays a one-time scale-in animation for each new position. It also wires a click
 * that hands the selected transaction to the listener.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.model.transfer.TxnDetail;

import org.elnenor.token.R;
import org.elnenor.token.utils.AppUtils;

import androidx.core.content.ContextCompat;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> implements Filterable {

    /**
     * Interface to listen to transaction clicks.
     */
    public interface TransactionClickListener {
        void onTransactionSelected(TxnDetail transaction);
    }

    public final TransactionClickListener listener;

    public final Context context;

    /**
     * When false, at most four rows are shown.
     */
    public final boolean showAll;

    public List<TxnDetail> transactions = new ArrayList<>();

    public List<TxnDetail> filteredTransactions = new ArrayList<>();

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    public int lastAnimatedPosition = -1;

    /**
     * showAll is unboxed on assignment, so passing a null Boolean throws a NullPointerException.
     */
    public TransactionAdapter(@NonNull Context context, Boolean showAll,@NonNull TransactionClickListener listener) {
        this.context = context;
        this.showAll = showAll;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Without showAll, a list of 0 to 4 items shows in full and anything longer is cut to 4: 3
        // items give 3, 7 items give 4.
        return showAll ? filteredTransactions.size() : filteredTransactions.size() < 5 ? filteredTransactions.size() : 4;
    }

    @NonNull
    @Override
    public TransactionAdapter.TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.transaction_item, parent, false);
        return new TransactionViewHolder(itemView);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(final CharSequence constraint) {
                final FilterResults oReturn = new FilterResults();
                final ArrayList<TxnDetail> results = new ArrayList<>();
                if (transactions == null) {
                    // Rebuilds the full list from the visible one if it was cleared.
                    transactions = new ArrayList<>(filteredTransactions);
                }
                if (constraint != null && constraint.length() != 0) {
                    // The query and each field are lowercased with Locale.ROOT, so matching
                    // ignores case and does not depend on the device language.
                    final String mSearchString = constraint.toString().toLowerCase(Locale.ROOT);

                    for (int i = 0; i < transactions.size(); i++) {
                        String senderName = transactions.get(i).getFromName();
                        String name = transactions.get(i).getPayeeName();
                        String timeStanmp = transactions.get(i).getTxnTime();
                        // A row matches when the query is a substring of the sender name, payee
                        // name or raw time string. Both names must be non-null, while a null time
                        // simply skips that test.
                        if (senderName.toLowerCase(Locale.ROOT).contains(mSearchString.toString()) ||
                                name.toLowerCase(Locale.ROOT).contains(mSearchString.toString()) ||
                                (timeStanmp != null && timeStanmp.toLowerCase(Locale.ROOT).contains(mSearchString.toString()))) {

                            results.add(transactions.get(i));
                        }
                    }
                    oReturn.count = results.size();
                    oReturn.values = results;
                } else {
                    // An empty or null query returns the full list itself, not a copy, so both
                    // fields then share one list.
                    oReturn.count = transactions.size();
                    oReturn.values = transactions;
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; the result replaces the visible list and every row is
                // redrawn.
                filteredTransactions = (ArrayList<TxnDetail>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
        // Marks the holder as not recyclable, so RecyclerView will not put it back in its pool for
        // reuse.
        holder.setIsRecyclable(false);
        // Uses the holder's current adapter position for both the animation check and the bound
        // item.
        animateItem(holder.itemView, holder.getAdapterPosition());
        holder.bind(filteredTransactions.get(holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(v -> onTransactionClick(holder, v));
    }

    @SuppressWarnings("SameParameterValue")
    public final void animateItem(View view, int position) {
        // Only positions beyond the last animated one play, so scrolling down animates each new
        // row once and scrolling back up plays nothing. The value is never reset, even when the
        // data changes.
        if (position > lastAnimatedPosition) {
            // Scales from nothing to full size on both axes around the view's centre.
            ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(new SecureRandom().nextInt(501));//random duration between 0 and 500 ms
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        public TransactionViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Looks the four views up on every bind. The status chooses the icon, and within each
         * status the transaction type chooses the title and amount text; both comparisons ignore
         * case. A status or type not listed here leaves those views unchanged.
         */
        public void bind(TxnDetail transaction) {
            ImageView txnIcon = itemView.findViewById(R.id.img_transaction_status);
            TextView txnTitle = itemView.findViewById(R.id.type_receiver_name);
            TextView txnAmount = itemView.findViewById(R.id.transaction_amount);
            TextView txnStatus = itemView.findViewById(R.id.transaction_time_status);
            String amount = "";
            // TextUtils.isEmpty is true for null as well as for an empty string, so a missing
            // amount is shown as an empty string inside the amount text.
            if (!TextUtils.isEmpty(transaction.getAmount())) {
                amount = AppUtils.getInstance().formatAmount(transaction.getAmount());
            }
            // Successful rows get coloured amounts. Money in (CREDIT, RECEIVE) is green with the
            // plain format, and money out (PAY, DEBIT, PAY_COLLECT) is red with the minus format.
            // RECEIVE_COLLECT keeps the default colour and uses the neutral amount format.
            if (transaction.getStatus().equalsIgnoreCase("SUCCESS")) {
                txnIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_icon_sent_success));
                if (transaction.getTxnType().equalsIgnoreCase("CREDIT")) {
                    txnTitle.setText(context.getResources().getString(R.string.text_loaded));
                    txnAmount.setTextColor(ContextCompat.getColor(context, R.color.green));
                    txnAmount.setText(String.format(context.getResources().getString(R.string.text_status_e_rupee_amount), amount));
                } else if (transaction.getTxnType().equalsIgnoreCase("PAY")) {
                    txnTitle.setText(String.format(context.getResources().getString(R.string.text_paid_to), transaction.getPayeeName()));
                    txnAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
                    txnAmount.setText(String.format(context.getResources().getString(R.string.text_status_e_rupee_amount_minus), amount));
                } else if (transaction.getTxnType().equalsIgnoreCase("RECEIVE")) {
                    txnTitle.setText(String.format(context.getResources().getString(R.string.text_received_from), transaction.getFromName()));
                    txnAmount.setTextColor(ContextCompat.getColor(context, R.color.green));
                    txnAmount.setText(String.format(context.getResources().getString(R.string.text_status_e_rupee_amount), amount));
                } else if (transaction.getTxnType().equalsIgnoreCase("DEBIT")) {
                    txnTitle.setText(context.getResources().getString(R.string.text_redeemed));
                    txnAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
                    txnAmount.setText(String.format(context.getResources().getString(R.string.text_status_e_rupee_amount_minus), amount));
                } else if (transaction.getTxnType().equalsIgnoreCase("PAY_COLLECT")) {
                    txnTitle.setText(String.format(context.getResources().getString(R.string.text_collect_to), transaction.getPayeeName()));
                    txnAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
                    txnAmount.setText(String.format(context.getResources().getString(R.string.text_status_e_rupee_amount_minus), amount));
                } else if (transaction.getTxnType().equalsIgnoreCase("RECEIVE_COLLECT")) {
                    // Uses the payee name, as the PAY_COLLECT case does, and sets no colour.
                    txnTitle.setText(String.format(context.getResources().getString(R.string.text_collect_from), transaction.getPayeeName()));
                    txnAmount.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), amount));
                }
            } else if (transaction.getStatus().equalsIgnoreCase("PENDING")) {
                // Pending and failed rows all use the neutral amount format and set no colour;
                // only CREDIT, PAY and DEBIT get titles here.
                txnIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle_pending));
                if (transaction.getTxnType().equalsIgnoreCase("CREDIT")) {
                    txnTitle.setText(context.getResources().getString(R.string.text_load_pending));
                    txnAmount.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), amount));
                } else if (transaction.getTxnType().equalsIgnoreCase("PAY")) {
                    txnTitle.setText(String.format(context.getResources().getString(R.string.text_transfer_pending_to), transaction.getPayeeName()));
                    txnAmount.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), amount));
                } else if (transaction.getTxnType().equalsIgnoreCase("DEBIT")) {
                    txnTitle.setText(context.getResources().getString(R.string.text_redeem_pending));
                    txnAmount.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), amount));
                }
            } else if (transaction.getStatus().equalsIgnoreCase("FAILED") || transaction.getStatus().equalsIgnoreCase("FAILURE")) {
                txnIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_icon_failed));
                if (transaction.getTxnType().equalsIgnoreCase("CREDIT")) {
                    txnTitle.setText(context.getResources().getString(R.string.text_load_failed));
                    txnAmount.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), amount));
                } else if (transaction.getTxnType().equalsIgnoreCase("PAY")) {
                    txnTitle.setText(String.format(context.getResources().getString(R.string.text_transfer_failed_to), transaction.getPayeeName()));
                    txnAmount.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), amount));
                } else if (transaction.getTxnType().equalsIgnoreCase("DEBIT")) {
                    txnTitle.setText(context.getResources().getString(R.string.text_redeemed_failed));
                    txnAmount.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), amount));
                } else if (transaction.getTxnType().equalsIgnoreCase("RECEIVE")) {
                    // A failed RECEIVE uses the declined-collect title with the sender's name.
                    txnTitle.setText(String.format(context.getResources().getString(R.string.text_collect_declined), transaction.getFromName()));
                    txnAmount.setText(String.format(context.getResources().getString(R.string.text_transaction_amount), amount));
                }
            }
            // Parses the time as year, day, month, then a 12-hour clock with an AM/PM marker. It
            // shows the result as day, full month name, year and time; a null time leaves the
            // view's text unchanged.
            if (transaction.getTxnTime() != null) {
                txnStatus.setText(AppUtils.getInstance().reformatDate(transaction.getTxnTime(), "yyyy-dd-MM hh:mm:ss a", "dd MMMM yyyy, h:mm a"));
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void replaceTransactions(@NonNull List<TxnDetail> transactions) {
        Collections.reverse(transactions);
        this.transactions = transactions;
        this.filteredTransactions = transactions;
    }

    @SuppressWarnings("unused")
    private void onTransactionClick(TransactionViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        // Ignores taps on a holder that is detached from the data, or whose position falls past
        // the end after the visible list shrank.
        if (position == RecyclerView.NO_POSITION || position >= filteredTransactions.size()) {
            return;
        }
        listener.onTransactionSelected(filteredTransactions.get(position));
    }
}
