/*
 * Confirms that a bank account is now linked to the wallet and offers the next step. The arguments
 * from newInstance carry the profile-journey flag, bank name and masked account number. initViews
 * builds the confirmation message from them, hides the progress indicator on the profile journey,
 * and colours a KYC status line from the KYC_COMPLETED preference. AmountStore's bank-account-flow
 * flag picks both the next button's label and its action, so the two agree.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import org.elnenor.token.R;
import org.elnenor.token.dashboard.DashboardFragment;
import org.elnenor.token.utils.AmountStore;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.PreferenceHelper;

public class WalletBankLinkStatusFragment extends Fragment implements View.OnClickListener {

  private TextView linkMessage;

  private AppCompatButton nextButton;

  private Context context;

  /**
   * Boxed flag that initViews unboxes, so it has to come from the arguments newInstance sets.
   */
  private Boolean isFromProfileJourney;

  private String bankName;
  private String maskedAccountNumber;

  private AppCompatImageView progressStatus;

  private void initViews(View view) {

    linkMessage = view.findViewById(R.id.tv_link_bank_account_message);
    nextButton = view.findViewById(R.id.btn_wallet_bank_link_next);
    progressStatus = view.findViewById(R.id.iv_progress_status_wallet_bank_link_status);
    if(isFromProfileJourney) {
      progressStatus.setVisibility(View.GONE);
    }

    if(AmountStore.getInstance().isBankAccountFlow()) {
      nextButton.setText(context.getString(R.string.button_go_to_bank_details));
    } else {
      nextButton.setText(context.getString(R.string.button_go_to_home));
    }

    // An empty masked number leaves the message empty. Otherwise the message is "Your", the bank
    // name, the text getLastCharacters returns for 4, and the linked-wallet sentence, with the
    // wallet name between b tags.
    String accountDetails = "";
    if (!maskedAccountNumber.isEmpty()) {
      accountDetails = bankName + " " + AppUtils.getInstance().getLastCharacters(4, maskedAccountNumber);
      accountDetails = "Your "+accountDetails+" is now linked with your <b>eRupee</b> Wallet.";
    }

    // The message, a pattern for text between b tags, and both tags go to AppUtils.buildBoldSpans;
    // the view shows whatever that helper returns.
    linkMessage.setText(AppUtils.getInstance().buildBoldSpans(accountDetails, "<b>(.+?)</b>", "<b>", "</b>"));

    AppUtils.getInstance()
        .setTitleText(context, context.getString(R.string.title_account_linked));

    nextButton.setOnClickListener(this);

    TextView kycStatusMessage = view.findViewById(R.id.tv_kyc_status_message);

    // The KYC value is compared ignoring case. FULL gives green full-KYC text and MIN gives orange
    // minimum-KYC text. Anything else, including no stored value, gives red basic-wallet text.
    if(PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "").equalsIgnoreCase("FULL")) {
      kycStatusMessage.setText(getString(R.string.text_you_are_a_full_kyc_customer));
      kycStatusMessage.setTextColor(context.getColor(R.color.green));
    } else if(PreferenceHelper.getInstance(context).getString("KYC_COMPLETED", "").equalsIgnoreCase("MIN")) {
      kycStatusMessage.setText(getString(R.string.text_you_are_a_minimum_kyc_member));
      kycStatusMessage.setTextColor(context.getColor(R.color.orange));
    } else {
      kycStatusMessage.setText(getString(R.string.text_you_are_basic_wallet_user));
      kycStatusMessage.setTextColor(context.getColor(R.color.red));
    }
  }

  /**
   * maskedAccountNumber must not be null, since initViews calls isEmpty on it.
   * isFromProfileJourney must not be null either, because it is unboxed when put in the bundle.
   */
  public static WalletBankLinkStatusFragment newInstance(Boolean isFromProfileJourney, String bankName, String maskedAccountNumber) {
    Bundle args = new Bundle();
    args.putBoolean("KEY_FRAGMENT_IS_FROM_PROFILE_JOURNEY", isFromProfileJourney);
    args.putString("KEY_FRAGMENT_BANK_NAME", bankName);
    args.putString("KEY_FRAGMENT_MASKED_ACCOUNT_NUMBER", maskedAccountNumber);
    WalletBankLinkStatusFragment fragment = new WalletBankLinkStatusFragment();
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
    if (view.getId() == R.id.btn_wallet_bank_link_next) {
      // In the bank-account flow the button, labelled for bank details, calls
      // AppUtils.popFragments with a count of 3. Otherwise it replaces this screen with the
      // dashboard, matching the home label.
      if(AmountStore.getInstance().isBankAccountFlow()) {
        AppUtils.getInstance().popFragments(context, 3);
      } else {
        AppUtils.getInstance()
            .replaceFragment(
                context,
                DashboardFragment.newInstance(),
                "DASHBOARD_FRAGMENT",
                R.id.fl_main_activity,
                false,
                true);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    // The arguments are read here because onViewCreated, which runs later, calls initViews and
    // depends on them.
    if(getArguments() != null) {
      isFromProfileJourney = getArguments().getBoolean("KEY_FRAGMENT_IS_FROM_PROFILE_JOURNEY");
      bankName = getArguments().getString("KEY_FRAGMENT_BANK_NAME");
      maskedAccountNumber = getArguments().getString("KEY_FRAGMENT_MASKED_ACCOUNT_NUMBER");
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
    return layoutInflater.inflate(R.layout.fragment_wallet_bank_link_status, viewGroup, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstance) {
    super.onViewCreated(view, savedInstance);
    initViews(view);
  }
}
