/*
 * Binds WalletAccount entries into linked-account rows of a RecyclerView, writing each account's
 * name, wallet address, KYC status and selection image in bind. Both the details area and the
 * selection checkbox forward the row position to the FlagListener set through setListener. The
 * listener must be set before any tap, because both handlers call it directly.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.network.model.WalletAccount;

import app.wallet.FlagListener;

public class WalletAccountAdapter extends RecyclerView.Adapter<WalletAccountAdapter.WalletAccountViewHolder> {

    public Context context;
    public List<WalletAccount> accounts;
    public FlagListener listener;

    public WalletAccountAdapter(Context context, List<WalletAccount> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public WalletAccountAdapter.WalletAccountViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_linked_account, parent, false);
        return new WalletAccountAdapter.WalletAccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WalletAccountAdapter.WalletAccountViewHolder holder, int position) {
        holder.bind(accounts.get(position));
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public void setListener(FlagListener listner) {
        this.listener = listner;
    }

    public class WalletAccountViewHolder extends RecyclerView.ViewHolder {

        public WalletAccountViewHolder(final View itemView) {
            super(itemView);
        }

        public void bind(WalletAccount account) {
            // Views are looked up on every bind rather than cached in the holder.
            AppCompatTextView accountName = itemView.findViewById(R.id.tv_recover_user_name);
            AppCompatTextView accountAddress = itemView.findViewById(R.id.tv_user_wallet_address);
            AppCompatTextView kycStatus = itemView.findViewById(R.id.tv_user_wallet_kyc_status);
            RelativeLayout accountDetailsLayout = itemView.findViewById(R.id.rl_user_wallet_details);
            AppCompatCheckBox accountSeletedCheckBox = itemView.findViewById(R.id.cb_wallet_profile_bank_selected);

            // Name and address are written when the value is present and not empty, and cleared otherwise.
            if (account.getAccountName() != null && !account.getAccountName().isEmpty()) {
                accountName.setText(account.getAccountName());
            } else {
                // Clearing matters because holders are recycled; without it, the previous
                // account's name would stay on screen.
                accountName.setText("");
            }

            if (account.getWalletAddress() != null && !account.getWalletAddress().isEmpty()) {
                accountAddress.setText(account.getWalletAddress());
            } else {
                accountAddress.setText("");
            }

            // The KYC line is shown only when a status exists: a status of VERIFIED displays as
            // "KYC Status : VERIFIED". Otherwise the text is cleared and the view is removed from
            // the layout with GONE.
            if (account.getKycStatus() != null && !account.getKycStatus().isEmpty()) {
                kycStatus.setVisibility(View.VISIBLE);
                kycStatus.setText("KYC Status : " + account.getKycStatus());
            } else {
                kycStatus.setText("");
                kycStatus.setVisibility(View.GONE);
            }

            // The drawable reflects the account's own selected flag, not the checkbox's checked
            // state.
            accountSeletedCheckBox.setButtonDrawable(account.isSelected() ? R.drawable.ic_selected_radio_button : R.drawable.ic_unselected_radio_button);

            // Listeners are reattached on each bind, replacing the ones set for the holder's
            // previous account.
            accountDetailsLayout.setOnClickListener(view -> {
                onDetailsClick(view);
            });

            accountSeletedCheckBox.setOnClickListener(view -> {
                onSelectClick(view);
            });
        }

        private void onDetailsClick(View view) {
            listener.onFlag(getAdapterPosition(), false);
        }

        /**
         * Sends the same position and false flag as onDetailsClick, so the listener cannot tell
         * the two taps apart.
         */
        private void onSelectClick(View view) {
            listener.onFlag(getAdapterPosition(), false);
        }
    }

}
