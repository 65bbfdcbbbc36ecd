/*
 * Shows a list of AccountDetails as RecyclerView rows, each with a bank icon, a label, the wallet
 * address, the holder name and a radio button. Each bind sets the radio from isPrimary and picks
 * an icon by matching getStatus against known bank names. It then builds the label from that name
 * plus getLastCharacters(4, …) of the holder name. A tap on the row or on the radio records the
 * position in selectedIndex, reports it to the CodeListener and rebinds every row.
 */
package app.bank;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.wallet.CodeListener;

import java.util.List;
import java.util.Locale;

import org.elnenor.token.R;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.utils.AppUtils;

import androidx.core.content.ContextCompat;

public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.BankViewHolder> {

    /**
     * A null list gives zero rows instead of failing.
     */
    public List<AccountDetails> accounts;
    public CodeListener listener;
    public Context context;
    /**
     * This is scratch state shared by all binds. Each bind overwrites it before building that
     * row's label.
     */
    public String selectedBankName;
    /**
     * Stays -1 until a row is tapped. Radio checks come from isPrimary, not from this index.
     */
    public int selectedIndex = -1;

    public BankListAdapter(Context context, List<AccountDetails> accounts, CodeListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BankViewHolder holder, int position) {
        Drawable drawable;

        // Holders are never recycled, so each row keeps the views it was bound with.
        holder.setIsRecyclable(false);
        // For a null entry, the radio keeps its state from the inflated layout.
        if (accounts.get(position) != null)
            holder.radioButton.setChecked(accounts.get(position).isPrimary());

        AccountDetails accountDetails = accounts.get(position);
        if (accountDetails != null && accountDetails.getStatus() != null) {
            // getStatus() is used as the bank name. Matching is lower-cased with Locale.ROOT, so
            // "SBI" and "sbi" both get icon_sbi, and unmatched names get ic_bank. selectedBankName
            // is cleared for a row whose status is null.
            selectedBankName = accountDetails.getStatus();
            switch (selectedBankName.toLowerCase(Locale.ROOT)) {
                case "state bank of india":
                case "sbi":
                    drawable = ContextCompat.getDrawable(context, R.drawable.icon_sbi);
                    holder.icon.setImageDrawable(drawable);
                    break;

                case "icici bank":
                case "icici":
                case "icic":
                    drawable = ContextCompat.getDrawable(context, R.drawable.icon_icici_bank_enhanced);
                    holder.icon.setImageDrawable(drawable);
                    break;

                case "idfc bank":
                case "idfc first bank":
                case "idfc first":
                case "idfc":
                    drawable = ContextCompat.getDrawable(context, R.drawable.icon_idfc_bank_image);
                    holder.icon.setImageDrawable(drawable);
                    break;

                default:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_bank);
                    holder.icon.setImageDrawable(drawable);
                    break;
            }
        } else {
            // A null status clears the shared name, so this row's label falls back to the "UBI "
            // prefix.
            selectedBankName = null;
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_bank);
            holder.icon.setImageDrawable(drawable);
        }

        // A null entry shows only the default icon. Its texts stay as inflated.
        if (accountDetails == null) {
            return;
        }

        if (accountDetails.getAccountHolderName() != null && !TextUtils.isEmpty(accountDetails.getAccountHolderName())) {
            // For example, status "SBI" gives a label starting with "SBI ". An empty or null
            // status uses "UBI ". Either prefix is followed by getLastCharacters(4, …) of the
            // holder name.
            String bankNameAccountNo = !TextUtils.isEmpty(selectedBankName) ?
                    selectedBankName + " " + AppUtils.getInstance().getLastCharacters( 4, accountDetails.getAccountHolderName()) :
                    "UBI " + AppUtils.getInstance().getLastCharacters( 4,accountDetails.getAccountHolderName());
            // When the holder name is empty, the label is left unchanged.
            holder.bankName.setText(bankNameAccountNo);
        }
        // accountDetails is non-null here.
        holder.userName.setText(accountDetails.getWalletAddress());
        holder.accountNo.setText(accountDetails.getAccountHolderName());
    }

    @Override
    public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_bank_details_rounded_corner, parent, false);
        return new BankViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return accounts != null ? accounts.size() : 0;
    }

    public class BankViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView icon;
        public AppCompatTextView bankName, userName, accountNo;
        public AppCompatRadioButton radioButton;

        public BankViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_confirm_bank_icon);
            bankName = itemView.findViewById(R.id.tv_masked_bank_name_account_no);
            userName = itemView.findViewById(R.id.tv_confirm_bank_user_name);
            accountNo = itemView.findViewById(R.id.tv_confirm_bank_user_account_no);

            radioButton = itemView.findViewById(R.id.rb_bank_selected);
            // The radio and the whole row share the same selection path.
            radioButton.setOnClickListener(this::onRadioSelected);
            itemView.setOnClickListener(this::onItemSelected);

        }

        private void onRadioSelected(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout update is
            // pending. That value is passed to the listener as it is.
            selectedIndex = getAdapterPosition();
            listener.onCode(selectedIndex);
            // Every row is rebound, not just the tapped one.
            notifyDataSetChanged();
        }

        private void onItemSelected(View v) {
            selectedIndex = getAdapterPosition();
            listener.onCode(selectedIndex);
            notifyDataSetChanged();
        }
    }
}
