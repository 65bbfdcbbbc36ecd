/*
 * Feeds a list of TspRecord banks into a RecyclerView, inflating one linked-account row per item.
 * bind fills each row with the bank name, an icon picked from a bank code and a radio-style
 * selection image. Tapping a row's add-bank area reports the row position to the FlagListener set
 * through setListener. setListener must be called before any tap, because the click handler calls
 * the listener directly.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.utils.AppUtils;

import app.model.transfer.TspRecord;
import app.wallet.FlagListener;
import androidx.core.content.ContextCompat;

public class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankViewHolder> {

    public Context context;
    public List<TspRecord> banks;
    public FlagListener listener;
    public boolean selectable;

    public BankAdapter(Context context, List<TspRecord> banks, boolean selectable) {
        this.context = context;
        this.banks = banks;
        this.selectable = selectable;
    }

    @Override
    public BankAdapter.BankViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_linked_account, parent, false);
        return new BankAdapter.BankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BankAdapter.BankViewHolder holder, int position) {
        holder.bind(banks.get(position));
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    public void setListener(FlagListener listner) {
        this.listener = listner;
    }


    public class BankViewHolder extends RecyclerView.ViewHolder {
        public TspRecord bank;

        public BankViewHolder(final View itemView) {
            super(itemView);
        }

        public void bind(TspRecord tspRecord) {
            this.bank = tspRecord;
            AppCompatTextView tvBankName = itemView.findViewById(R.id.tv_wallet_bank_name);
            AppCompatImageView ivBankIcon = itemView.findViewById(R.id.iv_wallet_profile_bank_icon);
            RelativeLayout addBankLayout = itemView.findViewById(R.id.rl_add_bank_details);
            AppCompatCheckBox cbWalletBank = itemView.findViewById(R.id.cb_wallet_profile_bank_selected);
            // Starts empty so that a record without a bank name skips the code lookup and falls
            // through to the generic icon.
            String bankCode = "";

            if (tspRecord.getBankName() != null) {
                // The name is trimmed before lookup, so surrounding spaces do not change the
                // resolved code.
                bankCode = AppUtils.getInstance().getBankCode(tspRecord.getBankName().trim());
                tvBankName.setText(tspRecord.getBankName());
            }

            // Codes are matched without regard to case, and SBI is accepted either as the short
            // code or as the full name. Any other value, including empty, gets ic_bank.
            if (bankCode.equalsIgnoreCase("ICICI")) {
                ivBankIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_icici_bank));
            } else if (bankCode.equalsIgnoreCase("IDFC")) {
                ivBankIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_idfc_bank_image));
            } else if (bankCode.equalsIgnoreCase("SBI") || bankCode.equalsIgnoreCase("STATE BANK OF INDIA")) {
                ivBankIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sbi));
            } else {
                ivBankIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bank));
            }

            // The checkbox shows a filled or empty radio drawable based on the record's selected
            // flag rather than on its checked state.
            cbWalletBank.setButtonDrawable(tspRecord.isSelected() ? R.drawable.ic_selected_radio_button : R.drawable.ic_unselected_radio_button);

            addBankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the holder's current adapter position with a false flag.
                    listener.onFlag(getAdapterPosition(), false);
                }
            });
        }

    }

}
