/*
 * Greets the user and shows the wallet address, both read from preferences, under the wallet
 * profile title. The KYC_COMPLETED preference sets both the next button's label and where it
 * leads: wallet link options while KYC is "NO" or unset, the dashboard otherwise. Nothing is
 * fetched here; the screen only reflects values already stored in preferences.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import org.elnenor.token.R;
import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.PreferenceHelper;

public class WalletAddressFragment extends Fragment implements View.OnClickListener {

  private Context context;

  private void initViews(View view) {
    AppCompatTextView userName = view.findViewById(R.id.tv_wallet_address_user_name);
    AppCompatTextView walletAddress = view.findViewById(R.id.tv_wallet_address);
    AppCompatButton nextBtn = view.findViewById(R.id.btn_wallet_address_next);
    AppCompatImageView userImage = view.findViewById(R.id.iv_user_image);

    // text_hi is a format string filled with USER_NAME; when no name is stored, an empty string is
    // put in its place.
    String hi = String.format(context.getResources().getString
        (R.string.text_hi), PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
    userName.setText(hi);
    // The address is shown exactly as stored, and is empty if none is saved.
    walletAddress.setText(PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""));
    nextBtn.setOnClickListener(this);
    userImage.setOnClickListener(this);

    AppUtils.getInstance()
        .setTitleText(context, context.getString(R.string.title_wallet_profile_and_pin));

    // The label uses the same test as onClick. A stored "no" in any case, or no value, gives the
    // select-wallet label, while "FULL" or any other value gives continue.
    if(PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "NO").equalsIgnoreCase("NO")) {
      nextBtn.setText(context.getResources().getString(R.string.button_select_wallet));
    } else {
      nextBtn.setText(context.getResources().getString(R.string.button_continue));
    }
  }

  /**
   * The argument bundle stays empty; this fragment reads no arguments.
   */
  public static WalletAddressFragment newInstance() {
    Bundle args = new Bundle();
    WalletAddressFragment fragment = new WalletAddressFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onClick(View view) {
    // A KYC value of "NO", or none stored, goes to wallet link options; every other value opens
    // the dashboard.
    if (view.getId() == R.id.btn_wallet_address_next) {
      if (PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "NO")
          .equalsIgnoreCase("NO")) {
        AppUtils.getInstance()
            .replaceFragment(
                context,
                WalletLinkOptionFragment.newInstance(false, ""),
                "WALLET_LINK_OPTION_FRAGMENT",
                R.id.fl_main_activity,
                false,
                true);
      } else {
        AppUtils.getInstance()
            .replaceFragment(
                context,
                DashboardFragment.newInstance(),
                "DASHBOARD_FRAGMENT",
                R.id.fl_main_activity,
                false, true);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
  }

  @Override
  public View onCreateView(
      LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
    return layoutInflater.inflate(R.layout.fragment_wallet_address_generate, viewGroup, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstance) {
    super.onViewCreated(view, savedInstance);
    initViews(view);
  }
}
