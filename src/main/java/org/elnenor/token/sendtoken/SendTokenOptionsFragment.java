/*
 * Shows the "send tokens" options screen. It fills in the user name, wallet address, bank icon and
 * balance from stored preferences and the shared amount store, then sends each of three tapped
 * rows to a next step. The wallet row opens the entry screen in "wallet" mode. The contact row
 * opens it in "phone" mode only when the session holds tokens or coins. The QR row asks for camera
 * permission, and the callback set in onCreate either opens the scanner or offers the settings
 * page. The context saved in onAttach is used by every one of these steps.
 */
package org.elnenor.token.sendtoken;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.wallet.BooleanCallback;
import app.wallet.StartStopListener;

import app.qrscan.QrScanFragment;

import session.SessionManager;

import java.util.Map;

import org.elnenor.token.R;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CLUtilities;
import org.elnenor.token.utils.PreferenceHelper;
import org.elnenor.token.utils.AmountStore;

public class SendTokenOptionsFragment extends Fragment implements View.OnClickListener {
  private AppCompatTextView userNameView;
  private AppCompatTextView walletIdView;
  private AppCompatImageView bankIconView;
  private AppCompatTextView balanceView;
  private LinearLayoutCompat walletAddressLayout;
  private LinearLayoutCompat contactNumberLayout;
  private LinearLayoutCompat qrCodeLayout;
  private Context context;
  /**
   * Callback that the permission launcher reports to. onCreate sets it before any click can start
   * a request.
   */
  private BooleanCallback listener;
  /**
   * Assigned only when the amount store has a non-empty balance. Otherwise it stays null and the
   * zero-balance text is shown.
   */
  private String amount;

  /**
   * Registered as a field initializer, so it exists before the fragment is created, as
   * registerForActivityResult requires. A single denied entry counts as refusal: a result of
   * {CAMERA=false} passes false to the listener.
   */
  public ActivityResultLauncher<String[]> permissionLauncher =
      registerForActivityResult(
          new ActivityResultContracts.RequestMultiplePermissions(),
          new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> permissions) {
              // Check if any permissions are denied
              if (permissions.containsValue(false)) {
                listener.onResult(false);
              } else {
                listener.onResult(true);
              }
            }
          });

  /**
   * Takes no parameters and attaches an empty argument bundle.
   */
  public static SendTokenOptionsFragment newInstance() {
    SendTokenOptionsFragment sendTokenOptionsFragment = new SendTokenOptionsFragment();
    Bundle bundle = new Bundle();
    sendTokenOptionsFragment.setArguments(bundle);
    return sendTokenOptionsFragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Kept for views, dialogs and fragment transactions. It is later cast to AppCompatActivity, so
    // the host activity must be one.
    this.context = context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On refusal, an OK/Cancel popup appears whose onStart opens this app's details page in system
    // settings. On grant, the scanner is opened in "SEND" mode in the main container.
    setListener(
        (boolean isGranted) -> {
          if (!isGranted) {
            PopupDialogs popupDialog = new PopupDialogs();
            popupDialog.showOkCancelPopup(
                context,
                context.getResources().getString(R.string.button_ok),
                context.getResources().getString(R.string.button_cancel),
                context
                    .getResources()
                    .getString(R.string.message_permission_camera_gallery_qr_code),
                true,
                new StartStopListener() {
                  @Override
                  public void onStart() {
                    AppUtils.getInstance()
                        .openAppSettings(
                            context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                  }

                  @Override
                  public void onStop() {}
                });
          } else {
            AppUtils.getInstance()
                .replaceFragment(
                    context,
                    QrScanFragment.newInstance("SEND"),
                    "SCAN_QR_CODE_FRAGMENT",
                    R.id.fl_main_activity,
                    true,
                    true);
          }
        });
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_send_token_options, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so the transparent status bar comes back when the user returns from a
    // screen opened on top of this one.
    AppUtils.getInstance()
        .setStatusBarColorRes((AppCompatActivity) context, android.R.color.transparent);
  }

  private void initViews(View view) {
    userNameView = view.findViewById(R.id.tv_send_token_user_name);
    walletIdView = view.findViewById(R.id.tv_send_token_wallet_id);
    balanceView = view.findViewById(R.id.tv_send_token_current_balance);
    walletAddressLayout = view.findViewById(R.id.ll_send_token_er_wallet_address);
    contactNumberLayout = view.findViewById(R.id.ll_send_token_contact_number);
    qrCodeLayout = view.findViewById(R.id.ll_send_token_qr_code);
    bankIconView = view.findViewById(R.id.iv_bank_icon);

    // Show Title Text Bar
    AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.title_send_e_tokens));

    // Set Window Colour
    AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.color.primary_color);
    // Title bar uses the primary colour as its background and white for its content, matching the
    // window background set just above.
    AppUtils.getInstance().setTitleBarStyle(context,
            ContextCompat.getColor(context,R.color.primary_color),
            ContextCompat.getColor(context, R.color.white));
    AppUtils.getInstance().hideBottomMenu(context);

    // Set user name, wallet address, bank icon and current balance
    userNameView.setText(PreferenceHelper.getInstance(context).getString("USER_NAME",""));
    // If no address was saved, an empty string is put into the formatted wallet text.
    walletIdView.setText(
        String.format(
            context.getResources().getString(R.string.text_wallet_address_dashboard),
            PreferenceHelper.getInstance(context)
                .getString(
                    "USER_WALLET_ADDRESS","")));
    bankIconView.setImageDrawable(CLUtilities.getInstance().getBankIcon(context));
    // A null or empty stored balance leaves amount as it was, so the zero-balance branch below
    // handles it.
    if (AmountStore.getInstance().getBalance() != null
        && !TextUtils.isEmpty(AmountStore.getInstance().getBalance())) {
      amount = AmountStore.getInstance().getBalance();
    }
    // The amount must parse as a number. For example, "12.5" parses to 12.5, which is greater than
    // 0, so "12.5" is shown. Both "0" and "0.00" fall through to the zero-balance text.
    if (!TextUtils.isEmpty(amount) && Double.parseDouble(amount) > 0) {
      balanceView.setText(
          String.format(
              context.getResources().getString(R.string.text_transaction_amount), amount));
    } else {
      balanceView.setText(
          String.format(
              context.getResources().getString(R.string.text_transaction_amount),
              context.getResources().getString(R.string.text_zero_balance)));
    }
    // Set OnClick Listeners
    walletAddressLayout.setOnClickListener(this);
    contactNumberLayout.setOnClickListener(this);
    qrCodeLayout.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Routes by the id of the tapped row. Each screen opened here replaces the content of the main
    // container.
    if (v.getId() == R.id.ll_send_token_er_wallet_address) {
      AppUtils.getInstance()
          .replaceFragment(
              context,
              ReceiveTokenEnterFragment.newInstance("wallet"),
              "SEND_TOKEN_ENTER_WALLET_AND_PHONE_NUMBER_FRAGMENT",
              R.id.fl_main_activity,
              true,
              true);
    } else if (v.getId() == R.id.ll_send_token_contact_number) {
      // The phone flow opens unless tokens and coins are both null. Either one being present is
      // enough.
      if (!(SessionManager.getInstance().getTokens() == null
          && SessionManager.getInstance().getCoins() == null)) {
        AppUtils.getInstance()
            .replaceFragment(
                context,
                ReceiveTokenEnterFragment.newInstance("phone"),
                "SEND_TOKEN_ENTER_WALLET_AND_PHONE_NUMBER_FRAGMENT",
                R.id.fl_main_activity,
                true,
                true);
      } else {
        new PopupDialogs()
            .showOkPopup(context, getString(R.string.message_load_token_for_send), "");
      }
    } else if (v.getId() == R.id.ll_send_token_qr_code) {
      // Only the camera permission is requested. The answer arrives later in the launcher
      // callback, not here.
      permissionLauncher.launch(new String[] {"android.permission.CAMERA"});
    }
  }

  /**
   * Replaces the callback used by the permission launcher. A call after onCreate overrides the
   * scanner/settings handling set there.
   */
  public void setListener(BooleanCallback listener) {
    this.listener = listener;
  }
}
