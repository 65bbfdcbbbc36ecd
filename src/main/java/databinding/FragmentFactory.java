/*
 * Builds a typed holder for the bank accounts layout in two steps: inflate turns the layout
 * resource into a view tree, then bind looks up each of the thirteen child views by id and stops
 * at the first one absent. The finished object only exposes those views, so screens read fields
 * instead of searching the tree themselves. A caller that already has the inflated tree can call
 * bind alone, as long as the tree's top view is a LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import org.elnenor.token.R;

/**
 * Typed holder for the views of fragment_bank_accounts (the linked bank accounts screen); a view
 * binding, not the androidx FragmentFactory. Every field is final and non-null, set once by the
 * constructor, so a built binding never has a missing view.
 */
public final class FragmentFactory {
  /**
   * The layout's top view itself, not one found by id; bind casts the view it is given to
   * LinearLayout to fill it.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout accountsLayout;

  @NonNull
  public final RecyclerView accountsRecyclerView;

  @NonNull
  public final AppCompatButton addBankButton;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final AppCompatImageView bankLogo;

  @NonNull
  public final AppCompatButton deLinkButton;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final AppCompatTextView kycStatusText;

  @NonNull
  public final AppCompatTextView noAccountsText;

  @NonNull
  public final AppCompatImageView profileBackground;

  @NonNull
  public final AppCompatTextView userNameText;

  @NonNull
  public final AppCompatTextView vpaText;

  @NonNull
  public final AppCompatTextView walletAddressText;

  /**
   * Stores the views exactly as passed, with no lookup or null check; only bind guarantees that
   * each one was really found in the layout.
   */
  public FragmentFactory(@NonNull LinearLayout root,
      @NonNull LinearLayout accountsLayout,
      @NonNull RecyclerView accountsRecyclerView,
      @NonNull AppCompatButton addBankButton,
      @NonNull AppCompatImageView backButton,
      @NonNull AppCompatImageView bankLogo,
      @NonNull AppCompatButton deLinkButton,
      @NonNull RelativeLayout headerLayout,
      @NonNull AppCompatTextView kycStatusText,
      @NonNull AppCompatTextView noAccountsText,
      @NonNull AppCompatImageView profileBackground,
      @NonNull AppCompatTextView userNameText,
      @NonNull AppCompatTextView vpaText,
      @NonNull AppCompatTextView walletAddressText) {
    this.root = root;
    this.accountsLayout = accountsLayout;
    this.accountsRecyclerView = accountsRecyclerView;
    this.addBankButton = addBankButton;
    this.backButton = backButton;
    this.bankLogo = bankLogo;
    this.deLinkButton = deLinkButton;
    this.headerLayout = headerLayout;
    this.kycStatusText = kycStatusText;
    this.noAccountsText = noAccountsText;
    this.profileBackground = profileBackground;
    this.userNameText = userNameText;
    this.vpaText = vpaText;
    this.walletAddressText = walletAddressText;
  }

  /**
   * Same object as the root field, typed as LinearLayout so callers need no cast.
   */
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * A null parent is fine only while attachToRoot is false; with true, the addView call below
   * throws NullPointerException.
   */
  @NonNull
  public static FragmentFactory inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // Inflated with attachToRoot false so the inflater returns the layout's own top view rather
    // than the parent; attaching is done by hand just below, which keeps that top view as the
    // binding root either way.
    View root = inflater.inflate(R.layout.fragment_bank_accounts, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    // Whether or not the view was attached, the same lookups run on it, so inflate fails exactly
    // as bind would on a layout missing a view.
    return bind(root);
  }

  @NonNull
  public static FragmentFactory bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a failed lookup it names the missing view.
    int id;
    // Labeled block: each failed lookup breaks out to the error path after it, so the return
    // inside is reached only when all thirteen views were found.
    missingId: {
      // Lookups run in field order and the first absent id ends the search, so a layout lacking
      // both ll_bank_accounts and rv_bank_accounts_linked reports only ll_bank_accounts.
      id = R.id.ll_bank_accounts;
      // Searches below rootView for the id and gives null when nothing there has it, which sends
      // control to the break.
      LinearLayout accountsLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountsLayout == null) {
        break missingId;
      }

      id = R.id.rv_bank_accounts_linked;
      RecyclerView accountsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (accountsRecyclerView == null) {
        break missingId;
      }

      id = R.id.btn_bank_accounts_add;
      AppCompatButton addBankButton = ViewBindings.findChildViewById(rootView, id);
      if (addBankButton == null) {
        break missingId;
      }

      id = R.id.iv_bank_accounts_back;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.iv_bank_accounts_bank_logo;
      AppCompatImageView bankLogo = ViewBindings.findChildViewById(rootView, id);
      if (bankLogo == null) {
        break missingId;
      }

      id = R.id.btn_bank_accounts_unlink;
      AppCompatButton deLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (deLinkButton == null) {
        break missingId;
      }

      id = R.id.rl_bank_accounts_header;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.tv_bank_accounts_kyc_status;
      AppCompatTextView kycStatusText = ViewBindings.findChildViewById(rootView, id);
      if (kycStatusText == null) {
        break missingId;
      }

      id = R.id.tv_bank_accounts_none;
      AppCompatTextView noAccountsText = ViewBindings.findChildViewById(rootView, id);
      if (noAccountsText == null) {
        break missingId;
      }

      id = R.id.iv_bank_accounts_profile;
      AppCompatImageView profileBackground = ViewBindings.findChildViewById(rootView, id);
      if (profileBackground == null) {
        break missingId;
      }

      id = R.id.tv_bank_accounts_user_name;
      AppCompatTextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      id = R.id.tv_bank_accounts_vpa;
      AppCompatTextView vpaText = ViewBindings.findChildViewById(rootView, id);
      if (vpaText == null) {
        break missingId;
      }

      id = R.id.tv_bank_accounts_wallet_address;
      AppCompatTextView walletAddressText = ViewBindings.findChildViewById(rootView, id);
      if (walletAddressText == null) {
        break missingId;
      }

      // A top view of another type fails this cast with ClassCastException, not with the
      // missing-view error below.
      return new FragmentFactory((LinearLayout) rootView,
          accountsLayout,
          accountsRecyclerView,
          addBankButton,
          backButton,
          bankLogo,
          deLinkButton,
          headerLayout,
          kycStatusText,
          noAccountsText,
          profileBackground,
          userNameText,
          vpaText,
          walletAddressText);
    }
    // Reached only through a break, with id still naming the failed lookup; getResourceName gives
    // its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller can ever hold a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
