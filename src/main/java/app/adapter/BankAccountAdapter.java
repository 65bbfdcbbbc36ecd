/*
 * Shows a list of AccountDetails as RecyclerView rows, each with two text fields from the account,
 * an account-type line and a bank icon. onCreateViewHolder inflates a row and onBindViewHolder
 * hands the account at that position to the holder's bind, which looks up the views, fills them
 * and wires the row tap. The icon is chosen first from the adapter-wide bankName and, when that
 * name is not recognised, from the account's own wallet-address string. The FlagListener given to
 * setListener is shared by all rows; each tap sends it the row's current position and the bound
 * account's isVerified value, so it should be set before rows can be tapped.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.wallet.FlagListener;

import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.utils.CLUtilities;
import androidx.core.content.ContextCompat;

public class BankAccountAdapter extends RecyclerView.Adapter<BankAccountAdapter.BankAccountViewHolder> {
    public List<AccountDetails> accounts;
    public Context context;
    public String bankName;
    public FlagListener listener;

    /**
     * bind calls equalsIgnoreCase on bankName for every row, so a non-null bankName is expected
     * here.
     */
    public BankAccountAdapter(Context context, String bankName, List<AccountDetails> accounts) {

        this.context = context;
        this.accounts = accounts;
        this.bankName = bankName;

    }

    public class BankAccountViewHolder extends RecyclerView.ViewHolder {

        public AccountDetails account;

        public BankAccountViewHolder(@NonNull View itemView) {
            super(itemView);
        }


        /**
         * Rows are recycled, so the click handler reads the account through this getter to report
         * on the account from the most recent bind.
         */
        private AccountDetails getAccount() {
            return account;
        }

        public void bind(AccountDetails account) {

            this.account = account;

            AppCompatTextView mTvName = itemView.findViewById(R.id.tv_bank_user_name);
            AppCompatTextView mTvAccountNo = itemView.findViewById(R.id.tv_wallet_bank_account_no);
            AppCompatImageView mIvBankIcon = itemView.findViewById(R.id.iv_wallet_profile_bank_icon);
            AppCompatTextView mTvIfsc = itemView.findViewById(R.id.tv_bank_ifc_code);
            RelativeLayout bankAccountDetails = itemView.findViewById(R.id.rl_bank_account_details);

            if (account != null && account.getWalletAddress() != null) {
                mTvName.setText(account.getWalletAddress());
            }

            if (account != null && account.getAccountHolderName() != null) {
                mTvAccountNo.setText(account.getAccountHolderName());
            }

            // This icon is the default that the branches below overwrite. It stays when bankName
            // matches no name and the account has a null status or an empty wallet address. For
            // "KOTAK" the branch below sets the same icon again.
            mIvBankIcon.setImageDrawable(CLUtilities.getInstance().getBankIcon(context));
            if (bankName.equalsIgnoreCase("ICICI")) {
                mIvBankIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_icici_bank_enhanced));
            } else if (bankName.equalsIgnoreCase("IDFC")) {
                mIvBankIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_idfc_bank_image));
            } else if (bankName.equalsIgnoreCase("SBI") || bankName.equalsIgnoreCase("STATE BANK OF INDIA")) {
                mIvBankIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sbi));
            } else if (bankName.equalsIgnoreCase("YES")) {
                mIvBankIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_yes_bank));
            }else if(bankName.equalsIgnoreCase("KOTAK")){
                mIvBankIcon.setImageDrawable(CLUtilities.getInstance().getBankIcon(context));
            } else {
                // Fallback when bankName is not recognised: the wallet-address string is checked
                // against the same bank names. For example, bankName "HDFC" with wallet address
                // "sbi" gives icon_sbi, while any other non-empty address gives ic_bank.
                if (account != null && account.getStatus() != null && !TextUtils.isEmpty(account.getWalletAddress())) {
                    if (account.getWalletAddress().equalsIgnoreCase("ICICI")) {
                        mIvBankIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_icici_bank_enhanced));
                    } else if (account.getWalletAddress().equalsIgnoreCase("IDFC")) {
                        mIvBankIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_idfc_bank_image));
                    } else if (account.getWalletAddress().equalsIgnoreCase("SBI") || account.getWalletAddress().equalsIgnoreCase("STATE BANK OF INDIA")) {
                        mIvBankIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sbi));
                    } else {
                        mIvBankIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bank));
                    }
                }
            }

            // Unlike the null checks above, this line reads account directly, so bind expects a
            // non-null account.
            if (!TextUtils.isEmpty(account.getAccountType())) {
                mTvIfsc.setText(account.getAccountType());
            }

            // getAdapterPosition is read when the row is tapped, not when it is bound, so it
            // reflects the row's current place in the adapter.
            bankAccountDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onFlag(getAdapterPosition(), BankAccountViewHolder.this.getAccount().isVerified());
                }
            });
        }
    }

    @NonNull
    @Override
    public BankAccountAdapter.BankAccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_bank_account_details, parent, false);
        return new BankAccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankAccountAdapter.BankAccountViewHolder holder, int position) {
        holder.bind(accounts.get(position));

    }

    @Override
    public int getItemCount() {
        // A null list is treated as an empty one, giving zero rows.
        return accounts != null ? accounts.size() : 0;
    }

    public void setListener(FlagListener flagListener) {
        this.listener = flagListener;
    }


}
