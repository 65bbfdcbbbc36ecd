/*
 * Shows linked bank accounts as RecyclerView rows, filling text fields, labels and a bank icon
 * from each AccountDetails in bind. The bank label joins getStatus() with the text AppUtils
 * returns for getLastCharacters with 4 and the holder name. The icon is chosen by matching the
 * lower-cased status against known bank names. getTransactionLimit() decides whether the primary
 * label or the set-primary label is shown. Tapping the set-primary label sends the row's current
 * position and the message "status" to the CodeMessageListener from setListener, which should be
 * set before such taps.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.wallet.CodeMessageListener;

import java.util.List;
import java.util.Locale;

import org.elnenor.token.R;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.utils.AppUtils;
import androidx.core.content.ContextCompat;

public class LinkedAccountAdapter extends RecyclerView.Adapter<LinkedAccountAdapter.LinkedAccountViewHolder> {
    public CodeMessageListener listener;
    public Context context;
    public List<AccountDetails> accounts;

    public LinkedAccountAdapter(Context context, List<AccountDetails> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @NonNull
    @Override
    public LinkedAccountAdapter.LinkedAccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_linked_account, parent, false);
        return new LinkedAccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LinkedAccountAdapter.LinkedAccountViewHolder holder, int position) {

        holder.bind(accounts.get(position));

    }

    public void setListener(CodeMessageListener codeMessageListener){
        this.listener = codeMessageListener;
    }

    @Override
    public int getItemCount() {
        // There is no null guard here, so the adapter expects a non-null list from its
        // constructor.
        return accounts.size();
    }

    public class LinkedAccountViewHolder extends RecyclerView.ViewHolder {
        public AccountDetails account;

        public LinkedAccountViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The position is read when the label is tapped, so it matches the row's place in the
         * adapter at that moment.
         */
        private void onStatusClicked(View view) {
            listener.onCodeMessage(getAdapterPosition(), "status");
        }

        public void bind(AccountDetails accounts) {

            account = accounts;

            AppCompatTextView mTvBankAccountNo = itemView.findViewById(R.id.tv_wallet_bank_user_name);
            AppCompatTextView mTvBankName = itemView.findViewById(R.id.tv_wallet_bank_name);
            AppCompatTextView mTvBankIfsc = itemView.findViewById(R.id.tv_wallet_bank_account_ifsc);
            AppCompatTextView mTvBankPrimary = itemView.findViewById(R.id.tv_account_status_primary);
            AppCompatTextView mTvBankSetPrimary = itemView.findViewById(R.id.tv_account_set_status);
            AppCompatImageView mIvBankProfileIcon = itemView.findViewById(R.id.iv_wallet_profile_bank_icon);
            CheckBox mCbBankProfileSelected = itemView.findViewById(R.id.cb_wallet_profile_bank_selected);
            CardView mCvBankAccountDetail = itemView.findViewById(R.id.cv_about_wallet_bank_details);
            // The checkbox state follows isPrimary, but the box is hidden at the end of bind.
            if (account.isPrimary()) {
                mCbBankProfileSelected.setChecked(true);
            } else {
                mCbBankProfileSelected.setChecked(false);
            }

            if (account.getWalletAddress() != null) {
                mTvBankAccountNo.setText(account.getWalletAddress());
            }

            // The match ignores case: "TRUE" shows the primary label and hides the set-primary
            // one, and any other non-null value does the reverse. When the value is null, both
            // labels keep their previous visibility.
            if (account.getTransactionLimit() != null) {
                if (account.getTransactionLimit().equalsIgnoreCase("true")) {
                    mTvBankPrimary.setVisibility(View.VISIBLE);
                    mTvBankSetPrimary.setVisibility(View.GONE);
                } else {
                    mTvBankPrimary.setVisibility(View.GONE);
                    mTvBankSetPrimary.setVisibility(View.VISIBLE);
                }
            }

            if (account.getAccountType() != null) {

                mTvBankIfsc.setText(account.getAccountType());
            }

            if (account.getStatus() != null) {
                // For example, a status of "SBI" gives "SBI " followed by the getLastCharacters
                // result for the holder name.
                mTvBankName.setText(account.getStatus() + " " + AppUtils.getInstance().getLastCharacters(4, account.getAccountHolderName()));

                // Locale.ROOT keeps lower-casing independent of the device language. "ICICI Bank"
                // becomes "icici bank" and gets the ICICI icon, an unlisted name gets ic_bank, and
                // a null status leaves the icon unchanged.
                switch (account.getStatus().toLowerCase(Locale.ROOT)) {
                    case "idfc":
                    case "idfc bank":
                    case "idfc first":
                    case "idfc first bank":
                        mIvBankProfileIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_idfc_bank_image));
                        break;
                    case "icici":
                    case "icici bank":
                    case "icic":
                        mIvBankProfileIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_icici_bank_enhanced));
                        break;
                    case "sbi":
                    case "state bank of india":
                        mIvBankProfileIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sbi));
                        break;
                    default:
                        mIvBankProfileIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bank));
                }
            }
            // The parameter and the field refer to the same object, so this repeats the
            // wallet-address check made above.
            if (accounts.getWalletAddress() != null) {
                mTvBankAccountNo.setText(account.getWalletAddress());
            }
            mTvBankSetPrimary.setOnClickListener(this::onStatusClicked);
            // The checkbox is hidden on every bind, whatever its checked state.
            mCbBankProfileSelected.setVisibility(View.GONE);
        }
    }
}
