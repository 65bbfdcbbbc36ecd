/*
 * Holds typed references to the eleven child views of the fragment_profile layout and to its
 * ScrollView root. inflate reads the layout against the given parent and may add it to that
 * parent. It then passes the new view to bind. bind looks up each child by id in a fixed order and
 * either builds the binding or throws NullPointerException naming the first id it could not find.
 * Callers then use the public fields directly.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import org.elnenor.token.R;

/**
 * Typed holder for the views of fragment_profile (the about-wallet screen). Every field is final and
 * non-null, set once by the constructor, so a built binding never has a missing view.
 */
public final class FragmentProfileBinding {
  /**
   * The same view that bind was given, cast to ScrollView; getRoot returns it.
   */
  @NonNull
  public final ScrollView root;

  @NonNull
  public final AppCompatTextView accountsLabel;

  @NonNull
  public final RecyclerView accountsRecycler;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final AppCompatImageView bankIcon;

  @NonNull
  public final AppCompatImageView kycBackground;

  @NonNull
  public final AppCompatTextView kycStatusText;

  @NonNull
  public final AppCompatButton pinSettingsButton;

  @NonNull
  public final AppCompatTextView termsText;

  @NonNull
  public final AppCompatTextView userNameText;

  @NonNull
  public final AppCompatTextView vpaText;

  @NonNull
  public final AppCompatTextView walletAddressText;

  public FragmentProfileBinding(@NonNull ScrollView root,
      @NonNull AppCompatTextView accountsLabel,
      @NonNull RecyclerView accountsRecycler,
      @NonNull AppCompatButton actionButton,
      @NonNull AppCompatImageView bankIcon,
      @NonNull AppCompatImageView kycBackground,
      @NonNull AppCompatTextView kycStatusText,
      @NonNull AppCompatButton pinSettingsButton,
      @NonNull AppCompatTextView termsText,
      @NonNull AppCompatTextView userNameText,
      @NonNull AppCompatTextView vpaText,
      @NonNull AppCompatTextView walletAddressText) {
    this.root = root;
    this.accountsLabel = accountsLabel;
    this.accountsRecycler = accountsRecycler;
    this.actionButton = actionButton;
    this.bankIcon = bankIcon;
    this.kycBackground = kycBackground;
    this.kycStatusText = kycStatusText;
    this.pinSettingsButton = pinSettingsButton;
    this.termsText = termsText;
    this.userNameText = userNameText;
    this.vpaText = vpaText;
    this.walletAddressText = walletAddressText;
  }

  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // attachToRoot is false here, so inflate returns the layout's own root and not the parent. A
    // non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // Attaching happens here instead. If attachToRoot is true and parent is null, this addView
    // call throws NullPointerException.
    if (attachToRoot) {
      parent.addView(root);
    }
    // The view passed to bind is the layout root whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a failed lookup it names the missing view.
    int id;
    // Any failed lookup breaks out of this labelled block, skipping the construction and falling
    // through to the throw. Lookups stop at the first miss, so if two views are absent only the
    // earlier one in this order is reported, starting from tv_profile_accounts_label.
    missingId: {
      id = R.id.tv_profile_accounts_label;
      AppCompatTextView accountsLabel = ViewBindings.findChildViewById(rootView, id);
      if (accountsLabel == null) {
        break missingId;
      }

      id = R.id.rv_profile_accounts;
      RecyclerView accountsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (accountsRecycler == null) {
        break missingId;
      }

      id = R.id.btn_profile_action;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.iv_profile_bank_icon;
      AppCompatImageView bankIcon = ViewBindings.findChildViewById(rootView, id);
      if (bankIcon == null) {
        break missingId;
      }

      id = R.id.iv_profile_kyc_background;
      AppCompatImageView kycBackground = ViewBindings.findChildViewById(rootView, id);
      if (kycBackground == null) {
        break missingId;
      }

      id = R.id.tv_profile_kyc_status;
      AppCompatTextView kycStatusText = ViewBindings.findChildViewById(rootView, id);
      if (kycStatusText == null) {
        break missingId;
      }

      id = R.id.btn_profile_pin_settings;
      AppCompatButton pinSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (pinSettingsButton == null) {
        break missingId;
      }

      id = R.id.tv_profile_terms;
      AppCompatTextView termsText = ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      id = R.id.tv_profile_user_name;
      AppCompatTextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      id = R.id.tv_profile_vpa;
      AppCompatTextView vpaText = ViewBindings.findChildViewById(rootView, id);
      if (vpaText == null) {
        break missingId;
      }

      id = R.id.tv_profile_wallet_address;
      AppCompatTextView walletAddressText = ViewBindings.findChildViewById(rootView, id);
      if (walletAddressText == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The cast needs the layout root to be a
      // ScrollView, and any other type throws ClassCastException here.
      return new FragmentProfileBinding((ScrollView) rootView,
          accountsLabel,
          accountsRecycler,
          actionButton,
          bankIcon,
          kycBackground,
          kycStatusText,
          pinSettingsButton,
          termsText,
          userNameText,
          vpaText,
          walletAddressText);
    }
    // id is left at the lookup that failed, and getResourceName gives its full resource name
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed text followed by that name. For example, it ends in
    // id/tv_profile_vpa when the VPA view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
