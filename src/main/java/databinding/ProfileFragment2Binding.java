/*
 * Builds a typed holder for the profile tab layout: inflate creates the view tree from the layout
 * resource, and bind finds each of the twelve child views by id, giving up at the first one
 * absent. Screens then reach the views through the fields instead of searching the tree. bind can
 * also be called alone on a tree inflated elsewhere, provided its top view is a ScrollView.
 */
package databinding;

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
 * Typed holder for the views of profile_fragment2 (the profile tab). Every field is final and
 * non-null, set once by the constructor, so a built binding never has a missing view.
 */
public final class ProfileFragment2Binding {
  /**
   * The layout's top view, taken as given rather than found by id; bind casts it to ScrollView.
   */
  @NonNull
  public final ScrollView root;

  @NonNull
  public final AppCompatTextView kycStatusText;

  @NonNull
  public final RecyclerView menuRecyclerView;

  @NonNull
  public final AppCompatTextView mobileNumberText;

  @NonNull
  public final AppCompatImageView profileBackground;

  @NonNull
  public final AppCompatImageView qrCodeImage;

  @NonNull
  public final AppCompatTextView qrDescriptionText;

  @NonNull
  public final AppCompatButton shareQrButton;

  @NonNull
  public final AppCompatImageView shareQrImage;

  @NonNull
  public final AppCompatTextView userNameText;

  @NonNull
  public final AppCompatTextView versionText;

  @NonNull
  public final AppCompatTextView vpaText;

  @NonNull
  public final AppCompatTextView walletAddressText;

  /**
   * Assigns the views without looking anything up or checking for null; only bind makes sure they
   * came from the layout.
   */
  public ProfileFragment2Binding(@NonNull ScrollView root,
      @NonNull AppCompatTextView kycStatusText,
      @NonNull RecyclerView menuRecyclerView,
      @NonNull AppCompatTextView mobileNumberText,
      @NonNull AppCompatImageView profileBackground,
      @NonNull AppCompatImageView qrCodeImage,
      @NonNull AppCompatTextView qrDescriptionText,
      @NonNull AppCompatButton shareQrButton,
      @NonNull AppCompatImageView shareQrImage,
      @NonNull AppCompatTextView userNameText,
      @NonNull AppCompatTextView versionText,
      @NonNull AppCompatTextView vpaText,
      @NonNull AppCompatTextView walletAddressText) {
    this.root = root;
    this.kycStatusText = kycStatusText;
    this.menuRecyclerView = menuRecyclerView;
    this.mobileNumberText = mobileNumberText;
    this.profileBackground = profileBackground;
    this.qrCodeImage = qrCodeImage;
    this.qrDescriptionText = qrDescriptionText;
    this.shareQrButton = shareQrButton;
    this.shareQrImage = shareQrImage;
    this.userNameText = userNameText;
    this.versionText = versionText;
    this.vpaText = vpaText;
    this.walletAddressText = walletAddressText;
  }

  /**
   * Returns the root field, already typed as ScrollView.
   */
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  /**
   * Passing attachToRoot true with a null parent throws NullPointerException at the addView call.
   */
  @NonNull
  public static ProfileFragment2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The inflater is told not to attach, so it returns the layout's top view itself; attaching
    // happens by hand below, so that top view is always what gets bound.
    View root = inflater.inflate(R.layout.profile_fragment2, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    // Attached or not, the view goes through the same lookups, so a missing view fails inflate the
    // same way it fails bind.
    return bind(root);
  }

  @NonNull
  public static ProfileFragment2Binding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a failed lookup it names the missing view.
    int id;
    // Every failed lookup breaks out of this labeled block, so the return at its end runs only
    // when all twelve views are present.
    missingId: {
      // The order of lookups decides which id is reported: with tv_profile2_kyc_status and
      // rv_profile2_menu both absent, the error names tv_profile2_kyc_status.
      id = R.id.tv_profile2_kyc_status;
      // Gives null when no view below rootView has this id, which takes the break.
      AppCompatTextView kycStatusText = ViewBindings.findChildViewById(rootView, id);
      if (kycStatusText == null) {
        break missingId;
      }

      id = R.id.rv_profile2_menu;
      RecyclerView menuRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (menuRecyclerView == null) {
        break missingId;
      }

      id = R.id.tv_profile2_mobile_number;
      AppCompatTextView mobileNumberText = ViewBindings.findChildViewById(rootView, id);
      if (mobileNumberText == null) {
        break missingId;
      }

      id = R.id.iv_profile2_background;
      AppCompatImageView profileBackground = ViewBindings.findChildViewById(rootView, id);
      if (profileBackground == null) {
        break missingId;
      }

      id = R.id.iv_profile2_qr_code;
      AppCompatImageView qrCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeImage == null) {
        break missingId;
      }

      id = R.id.tv_profile2_qr_description;
      AppCompatTextView qrDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (qrDescriptionText == null) {
        break missingId;
      }

      id = R.id.btn_profile2_share_qr;
      AppCompatButton shareQrButton = ViewBindings.findChildViewById(rootView, id);
      if (shareQrButton == null) {
        break missingId;
      }

      id = R.id.iv_profile2_share_qr;
      AppCompatImageView shareQrImage = ViewBindings.findChildViewById(rootView, id);
      if (shareQrImage == null) {
        break missingId;
      }

      id = R.id.tv_profile2_user_name;
      AppCompatTextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      id = R.id.tv_profile2_version;
      AppCompatTextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.tv_profile2_vpa;
      AppCompatTextView vpaText = ViewBindings.findChildViewById(rootView, id);
      if (vpaText == null) {
        break missingId;
      }

      id = R.id.tv_profile2_wallet_address;
      AppCompatTextView walletAddressText = ViewBindings.findChildViewById(rootView, id);
      if (walletAddressText == null) {
        break missingId;
      }

      // If the top view is not a ScrollView, this cast throws ClassCastException rather than the
      // missing-view error.
      return new ProfileFragment2Binding((ScrollView) rootView,
          kycStatusText,
          menuRecyclerView,
          mobileNumberText,
          profileBackground,
          qrCodeImage,
          qrDescriptionText,
          shareQrButton,
          shareQrImage,
          userNameText,
          versionText,
          vpaText,
          walletAddressText);
    }
    // Only a break reaches here, so id holds the lookup that failed; getResourceName expands it to
    // package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing loudly keeps a half-filled binding from ever reaching a caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
