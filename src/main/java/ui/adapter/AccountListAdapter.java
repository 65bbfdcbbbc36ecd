/*
 * Shows a list of bank accounts as selectable rows with a single shared choice, all under one bank
 * name passed in by the caller. Each row shows the wallet address, a bank label, the account
 * holder name, a debit label and a bank icon picked from that bank name. Tapping a row or its
 * radio stores that row's position in selectedPosition, redraws every row so only that radio stays
 * checked, and reports the account to the optional listener.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.utils.AppUtils;

import androidx.core.content.ContextCompat;

public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.AccountViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never called to
     * read from it.
     */
    public final List<AccountDetails> accounts;
    public final Context context;
    public final String bankName;
    public final AccountSelectListener listener;
    /**
     * Adapter position of the chosen row, shared by every holder; -1 means nothing is chosen, so
     * no radio is checked until the first tap.
     */
    public int selectedPosition = -1;

    public AccountListAdapter(Context context, String bankName, List<AccountDetails> accounts, AccountSelectListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
        this.bankName = bankName;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_user_bank_details, parent, false);
        return new AccountViewHolder(view);

    }


    @Override
    public void onBindViewHolder(AccountViewHolder holder, int pos) {
        holder.bind(accounts.get(pos));
    }

    @Override
    public int getItemCount() {
        return accounts != null ? accounts.size() : 0;
    }

    public interface AccountSelectListener {
        void onAccountSelected(AccountDetails accountDetail);
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder {

        public AccountDetails account;


        public AccountViewHolder(View itemView) {
            super(itemView);
        }


        /**
         * Looks up its views again on each bind because the holder keeps no view references, then
         * fills the texts, the debit label, the icon and the click handlers.
         */
        public void bind(AccountDetails account) {
            this.account = account;

            AppCompatTextView nameView = itemView.findViewById(R.id.tv_wallet_bank_user_name);
            AppCompatTextView bankNameAccountView = itemView.findViewById(R.id.tv_wallet_bank_name);
            AppCompatTextView dateView = itemView.findViewById(R.id.tv_wallet_bank_account_no);
            AppCompatImageView bank_icon = itemView.findViewById(R.id.iv_wallet_profile_bank_icon);
            AppCompatRadioButton radioView = itemView.findViewById(R.id.rb_wallet_profile_bank_selected);
            LinearLayoutCompat rootView = itemView.findViewById(R.id.ll_user_bank_details);

            // The label is bankName, a space, then whatever AppUtils returns for 4 and the holder
            // name; bankName is adapter-wide, so every row starts with the same text.
            String bankNameWithLastChars = bankName + " " + AppUtils.getInstance().getLastCharacters(4, account.getAccountHolderName());
            nameView.setText(account.getWalletAddress());
            bankNameAccountView.setText(bankNameWithLastChars);
            dateView.setText(account.getAccountHolderName());

            // A radio is checked only when its current adapter position equals the shared
            // selection, so after a full refresh at most one row is checked.
            radioView.setChecked(selectedPosition == getAdapterPosition());
            AppCompatTextView debitAccount_view = itemView.findViewById(R.id.tv_debit_available);
            // A null value is checked first, so it hides the label. A match on
            // "TRUE" ignores case.
            if (account.getBankName() != null && account.getBankName().equalsIgnoreCase("TRUE")) {
                debitAccount_view.setVisibility(View.VISIBLE);
            } else {
                debitAccount_view.setVisibility(View.GONE);
            }
            // Matching is exact and case-sensitive, so only these lowercase spellings pick a bank
            // icon ("SBI" falls to the default). bankName must be non-null, because a switch on a
            // null String throws NullPointerException.
            switch (bankName) {
                case "icici bank":
                case "icici":
                    bank_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_icici_bank_enhanced));
                    break;
                case "sbi":
                case "state bank of india":
                    bank_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sbi));
                    break;
                case "idfc first bank":
                case "idfc first":
                case "idfc bank":
                case "idfc":
                    bank_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_idfc_bank_image));
                    break;
                default:
                    bank_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bank));
                    break;
            }

            //Click events
            rootView.setOnClickListener(this::onRootClick);
            radioView.setOnClickListener(this::onRadioClick);

        }

        /**
         * Tapping an already chosen row keeps it chosen; there is no toggle off.
         * notifyDataSetChanged rebinds every row so the radio that was checked before clears, and
         * the listener is optional.
         */
        private void onRootClick(View v) {
            selectedPosition = getAdapterPosition();
            notifyDataSetChanged();
            if (listener != null) {
                listener.onAccountSelected(account);
            }
        }

        /**
         * Does the same as onRootClick, so a tap that lands on the radio itself still updates the
         * shared selection and reports the account.
         */
        private void onRadioClick(View v) {
            selectedPosition = getAdapterPosition();
            notifyDataSetChanged();
            if (listener != null) {
                listener.onAccountSelected(account);
            }
        }
    }
}
