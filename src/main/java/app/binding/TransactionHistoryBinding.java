/*
 * Wraps the transaction history screen's view tree in one object holding a typed, final reference
 * to each named child view. inflate builds the layout unattached, adds it to the parent when
 * asked, and always finishes through bind. bind looks up each child by id in a fixed order and
 * either builds the binding from all of them or throws naming the first id it could not find.
 * Since the constructor only stores what bind found, a binding from bind never holds a partial
 * view tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import org.elnenor.token.R;

public final class TransactionHistoryBinding {
  @NonNull
  public final CardView cardUserDetails;

  @NonNull
  public final AppCompatImageView ivAboutWalletProfilePic;

  @NonNull
  public final AppCompatImageView ivDashboardBankLogo;

  @NonNull
  public final AppCompatImageView ivEmblem;

  @NonNull
  public final AppCompatImageView ivTransactionFilter;

  @NonNull
  public final RelativeLayout llAboutWalletCreatedOn;

  @NonNull
  public final RelativeLayout rlAboutWalletUserDetails;

  @NonNull
  public final RelativeLayout rlAboutWalletUserInfo;

  @NonNull
  public final RecyclerView rvHistory;

  /**
   * The view handed to bind, cast to RelativeLayout; all the other fields are descendants of it.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final AppCompatTextView tvAboutWalletAddress;

  @NonNull
  public final AppCompatTextView tvAboutWalletVpa;

  @NonNull
  public final AppCompatTextView tvHistoryStatus;

  @NonNull
  public final AppCompatTextView tvKycStatus;

  @NonNull
  public final AppCompatAutoCompleteTextView tvSearchHistory;

  @NonNull
  public final AppCompatTextView tvTransactionFilter;

  @NonNull
  public final AppCompatTextView tvUserName;

  /**
   * Stores each reference exactly as passed; bind calls it once every lookup has returned a
   * non-null view.
   */
  public TransactionHistoryBinding(@NonNull RelativeLayout root, @NonNull CardView cardUserDetails,
      @NonNull AppCompatImageView ivAboutWalletProfilePic,
      @NonNull AppCompatImageView ivDashboardBankLogo, @NonNull AppCompatImageView ivEmblem,
      @NonNull AppCompatImageView ivTransactionFilter,
      @NonNull RelativeLayout llAboutWalletCreatedOn,
      @NonNull RelativeLayout rlAboutWalletUserDetails,
      @NonNull RelativeLayout rlAboutWalletUserInfo, @NonNull RecyclerView rvHistory,
      @NonNull AppCompatTextView tvAboutWalletAddress,
      @NonNull AppCompatTextView tvAboutWalletVpa, @NonNull AppCompatTextView tvHistoryStatus,
      @NonNull AppCompatTextView tvKycStatus, @NonNull AppCompatAutoCompleteTextView tvSearchHistory,
      @NonNull AppCompatTextView tvTransactionFilter, @NonNull AppCompatTextView tvUserName) {
    this.root = root;
    this.cardUserDetails = cardUserDetails;
    this.ivAboutWalletProfilePic = ivAboutWalletProfilePic;
    this.ivDashboardBankLogo = ivDashboardBankLogo;
    this.ivEmblem = ivEmblem;
    this.ivTransactionFilter = ivTransactionFilter;
    this.llAboutWalletCreatedOn = llAboutWalletCreatedOn;
    this.rlAboutWalletUserDetails = rlAboutWalletUserDetails;
    this.rlAboutWalletUserInfo = rlAboutWalletUserInfo;
    this.rvHistory = rvHistory;
    this.tvAboutWalletAddress = tvAboutWalletAddress;
    this.tvAboutWalletVpa = tvAboutWalletVpa;
    this.tvHistoryStatus = tvHistoryStatus;
    this.tvKycStatus = tvKycStatus;
    this.tvSearchHistory = tvSearchHistory;
    this.tvTransactionFilter = tvTransactionFilter;
    this.tvUserName = tvUserName;
  }

  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same RelativeLayout that bind received as rootView.
    return root;
  }

  @NonNull
  public static TransactionHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The inflater is always told not to attach, so parent only supplies layout parameters here;
    // attaching, if wanted, happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_transaction_history, parent, false);
    if (attachToRoot) {
      // With attachToRoot true, parent is dereferenced, so callers that ask for attaching must
      // pass a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransactionHistoryBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that after a break it still names the view that was
    // missing.
    int id;
    // Any null lookup breaks out of this labeled block, skipping the return and falling through to
    // the exception below.
    missingId: {
      id = R.id.cv_about_user_details;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // the id.
      CardView cardUserDetails = ViewBindings.findChildViewById(rootView, id);
      if (cardUserDetails == null) {
        break missingId;
      }

      id = R.id.iv_about_wallet_profile_pic;
      AppCompatImageView ivAboutWalletProfilePic = ViewBindings.findChildViewById(rootView, id);
      if (ivAboutWalletProfilePic == null) {
        break missingId;
      }

      id = R.id.iv_dashboard_bank_logo;
      AppCompatImageView ivDashboardBankLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivDashboardBankLogo == null) {
        break missingId;
      }

      id = R.id.iv_emblem;
      AppCompatImageView ivEmblem = ViewBindings.findChildViewById(rootView, id);
      if (ivEmblem == null) {
        break missingId;
      }

      id = R.id.iv_transaction_filter;
      AppCompatImageView ivTransactionFilter = ViewBindings.findChildViewById(rootView, id);
      if (ivTransactionFilter == null) {
        break missingId;
      }

      id = R.id.ll_about_wallet_created_on;
      RelativeLayout llAboutWalletCreatedOn = ViewBindings.findChildViewById(rootView, id);
      if (llAboutWalletCreatedOn == null) {
        break missingId;
      }

      id = R.id.rl_about_wallet_user_details;
      RelativeLayout rlAboutWalletUserDetails = ViewBindings.findChildViewById(rootView, id);
      if (rlAboutWalletUserDetails == null) {
        break missingId;
      }

      id = R.id.rl_about_wallet_user_info;
      RelativeLayout rlAboutWalletUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (rlAboutWalletUserInfo == null) {
        break missingId;
      }

      id = R.id.rv_history;
      RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvHistory == null) {
        break missingId;
      }

      id = R.id.tv_about_wallet_address;
      AppCompatTextView tvAboutWalletAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutWalletAddress == null) {
        break missingId;
      }

      id = R.id.tv_about_wallet_vpa;
      AppCompatTextView tvAboutWalletVpa = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutWalletVpa == null) {
        break missingId;
      }

      id = R.id.tv_history_status;
      AppCompatTextView tvHistoryStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryStatus == null) {
        break missingId;
      }

      id = R.id.tv_kyc_status;
      AppCompatTextView tvKycStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvKycStatus == null) {
        break missingId;
      }

      id = R.id.tv_search_history;
      AppCompatAutoCompleteTextView tvSearchHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchHistory == null) {
        break missingId;
      }

      id = R.id.tv_transaction_filter;
      AppCompatTextView tvTransactionFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvTransactionFilter == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      AppCompatTextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a RelativeLayout; any other root type makes this
      // line throw ClassCastException.
      return new TransactionHistoryBinding((RelativeLayout) rootView, cardUserDetails,
          ivAboutWalletProfilePic, ivDashboardBankLogo, ivEmblem, ivTransactionFilter,
          llAboutWalletCreatedOn, rlAboutWalletUserDetails, rlAboutWalletUserInfo, rvHistory,
          tvAboutWalletAddress, tvAboutWalletVpa, tvHistoryStatus, tvKycStatus, tvSearchHistory,
          tvTransactionFilter, tvUserName);
    }
    // getResourceName turns the numeric id into its resource name in package:type/entry form; if
    // rv_history were absent, the message would end in id/rv_history.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
