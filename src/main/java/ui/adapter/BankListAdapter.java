/*
 * Shows a searchable list of banks as radio rows, with an icon chosen from each bank's branch
 * name. Positions and the selection index refer to displayedBanks, while allBanks keeps the full
 * list that the filter searches. A tap toggles the selection and always reports the bank to the
 * listener. Filtering builds a new list in performFiltering, and publishResults swaps it in and
 * moves the selection to the same bank's new index. Call setBanks and setListener before the rows
 * are shown or filtered.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.elnenor.token.R;
import org.elnenor.token.network.model.BankDetails;

import androidx.core.content.ContextCompat;

public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.BankViewHolder> implements Filterable {
    public Context context;
    /**
     * allBanks is the full list and displayedBanks is what is on screen; setBanks points both at
     * the same list, and filtering replaces only displayedBanks.
     */
    public List<BankDetails> allBanks;
    public List<BankDetails> displayedBanks;
    /**
     * Never null-checked, so it must be set through setListener before any tap or any filter with
     * an empty query.
     */
    public BankSelectListener listener;
    /**
     * Index into displayedBanks, or -1 when nothing is chosen.
     */
    public int selectedPosition = -1;

    public BankListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_select_bank, parent, false);
        return new BankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BankViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Marking the holder non-recyclable keeps it from being reused for another position.
        holder.setIsRecyclable(false);
        holder.radioButton.setChecked(holder.getAdapterPosition() == selectedPosition);
        holder.bankNameView.setText(displayedBanks.get(position).getBranchName());
        // The branch name is lowercased with Locale.ROOT, so "SBI" and "sbi" both match; a null
        // branch name throws here.
        switch (displayedBanks.get(position).getBranchName().toLowerCase(Locale.ROOT)) {
            case "icici bank":
            case "icici":
                holder.bankImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_icici_bank_head_line));
                break;
            case "sbi":
            case "state bank of india":
                holder.bankImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sbi));
                break;
            case "idfc first bank":
            case "idfc first":
            case "idfc bank":
            case "idfc":
                holder.bankImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_idfc_bank_image));
                break;
            default:
                holder.bankImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bank));
                break;
        }
        // The lambdas capture the position from this bind; each rebind replaces them with fresh
        // ones.
        holder.rootLayout.setOnClickListener((View clickedRow) -> onRowClick(position, holder, clickedRow));
        holder.radioButton.setOnClickListener(clickedRadioButton -> onRadioClick(position, holder, clickedRadioButton));

    }

    /**
     * Toggles the choice. Tapping the chosen row unchecks only its own radio and sets -1 without a
     * refresh; tapping another row stores it and redraws all rows so the old radio clears. For
     * example, with 2 chosen, tapping 2 gives -1 and tapping 5 gives 5. The listener gets the bank
     * in both cases, even when deselecting.
     */
    private void onRowClick(int position, BankViewHolder holder, View clickedRow) {
        if (position == selectedPosition) {
            holder.radioButton.setChecked(false);
            selectedPosition = -1;
        } else {
            selectedPosition = position;
            notifyDataSetChanged();
        }
        listener.onBankSelected(displayedBanks.get(position));

    }

    /**
     * Same toggle as onRowClick, so a tap on the radio and a tap on the row behave alike.
     */
    private void onRadioClick(int position, BankViewHolder holder, View clickedRadioButton) {
        if (position == selectedPosition) {
            holder.radioButton.setChecked(false);
            selectedPosition = -1;
        } else {
            selectedPosition = position;
            notifyDataSetChanged();
        }
        listener.onBankSelected(displayedBanks.get(position));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<BankDetails> bankFilterList = new ArrayList<>();
                if (allBanks == null) {
                    allBanks = new ArrayList<>(displayedBanks);
                }

                // A null or empty query restores the full list, clears the selection and calls
                // onFilterCleared, which runs on the filtering thread.
                if (constraint == null || constraint.length() == 0) {
                    results.count = allBanks.size();
                    results.values = allBanks;
                    selectedPosition = -1;
                    listener.onFilterCleared();
                } else {
                    // A case-insensitive substring match that keeps the original order; for
                    // example, "IDFC" becomes "idfc" and matches "IDFC First Bank".
                    constraint = constraint.toString().toLowerCase(Locale.ROOT);
                    for (int i = 0; i < allBanks.size(); i++) {
                        String bank = allBanks.get(i).getBranchName().toLowerCase(Locale.ROOT);
                        if (bank.contains(constraint.toString())) {
                            bankFilterList.add(allBanks.get(i));
                        }
                    }
                    results.count = bankFilterList.size();
                    results.values = bankFilterList;
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // The chosen bank is read before the swap because selectedPosition indexes the old
                // list, then found again with indexOf, which relies on BankDetails equality. For
                // example, if "sbi" was at 3 and the filter leaves it at 0, the selection becomes
                // 0; if it is filtered out, the selection becomes -1.
                BankDetails selectedBank = selectedPosition >= 0 && selectedPosition < displayedBanks.size()
                        ? displayedBanks.get(selectedPosition) : null;
                displayedBanks = (ArrayList<BankDetails>) results.values;
                selectedPosition = selectedBank != null ? displayedBanks.indexOf(selectedBank) : -1;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return displayedBanks != null ? displayedBanks.size() : 0;
    }

    /**
     * Does not call any notify method, so the caller must refresh the view if rows are already
     * shown.
     */
    public void setBanks(List<BankDetails> list) {
        allBanks = list;
        displayedBanks = list;
    }

    public void setListener(BankSelectListener bankSelectListener) {
        this.listener = bankSelectListener;
    }

    public interface BankSelectListener {
        void onBankSelected(BankDetails bankDetail);

        void onFilterCleared();
    }

    public class BankViewHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout rootLayout;
        public final RadioButton radioButton;
        public final AppCompatTextView bankNameView;
        public final AppCompatImageView bankImage;

        public BankViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rlMainBank);
            bankImage = itemView.findViewById(R.id.ivBankImage);
            radioButton = itemView.findViewById(R.id.cbLinkBankAccount);
            bankNameView = itemView.findViewById(R.id.tv_bank_name);
        }
    }
}
