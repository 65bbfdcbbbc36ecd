/*
 * Runs a SIM and device verification against a remote service on a background task and turns the
 * outcome into a success or failure screen. The first attempt starts RETRY_DELAY after onCreate.
 * It reads the stored binding token and the device details and starts a SimVerificationTask, whose
 * onPostExecute either saves the returned identity or schedules a retry. A retry is scheduled only
 * within the MAX_WAIT budget; otherwise an error screen is shown. The verified field is set to
 * true only by the success screen, and it decides what the next button does: fetch a challenge and
 * request keys, or go back to SIM selection. The retry counters are shared between the task
 * callback and the posted retries, which all run on the main thread.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.model.transfer.MerchantInfo;
import app.model.transfer.TextValue;
import app.model.transfer.TransactionDetails;

import session.SessionManager;

import com.bumptech.glide.Glide;

import java.util.Date;

import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.NetworkManager;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.PreferenceHelper;

import androidx.core.content.ContextCompat;

public class SimVerificationFragment extends Fragment implements View.OnClickListener {

  /**
   * Milliseconds used three ways: the wait before the first attempt, the wait between retries, and
   * the amount each failed response adds to retryElapsed.
   */
  private static final int RETRY_DELAY = 6000;

  /**
   * Retry budget in milliseconds. With 6000 added per failure, retryElapsed goes 6000, 12000 ...
   * 42000 and keeps retrying, then reaches 48000 and stops, so a run of failures makes at most
   * eight verification calls.
   */
  private static final int MAX_WAIT = 45000;

  public boolean active = false;
  private AppCompatImageView simImage;
  private AppCompatImageView statusIcon;
  private AppCompatTextView titleText;
  private AppCompatTextView messageText;
  private AppCompatTextView subMessageText;
  private AppCompatTextView subMessageText1;
  private AppCompatButton nextButton;
  /**
   * Host context stored in onAttach; every string, preference, loader and dialog lookup in this
   * class goes through it.
   */
  private Context context;
  /**
   * Set to true only when the success screen is shown; showFailure and showPilotError reset it,
   * and onClick reads it to pick the button's action.
   */
  private boolean verified = false;
  /**
   * Reset to 0 by each ending branch of onPostExecute and read only by the retry time check.
   */
  private long startTime;
  private int retryElapsed = 0;
  /**
   * Starts at 1 for the first call and is raised before each scheduled retry.
   */
  private int attempts = 1;

  public static SimVerificationFragment newInstance() {
    return new SimVerificationFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public View onCreateView(
      LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
    return layoutInflater.inflate(R.layout.fragment_sim_verification, viewGroup, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstance) {
    super.onViewCreated(view, savedInstance);
    nextButton = view.findViewById(R.id.btn_next);
    simImage = view.findViewById(R.id.iv_sim_verification);
    statusIcon = view.findViewById(R.id.iv_sim_verification_status_icon);
    titleText = view.findViewById(R.id.tv_title);
    subMessageText = view.findViewById(R.id.tv_sub_sim_verification_message);
    messageText = view.findViewById(R.id.tv_sim_verification_message);
    subMessageText1 = view.findViewById(R.id.tv_sub_sim_verification_message1);
    nextButton.setOnClickListener(this);
    subMessageText1.setOnClickListener(this);
    // The hourglass drawable fills the SIM image while verification is pending; the success and
    // failure screens both hide this view.
    Glide.with(context)
        .load(ContextCompat.getDrawable(context, R.drawable.hourglass))
        .into(simImage);
  }

  @Override
  public void onClick(View view) {

    if (view.getId() == R.id.btn_next) {
      // Once verified, the button fetches an "initial" challenge for the device's payer name;
      // before that it sends the user back to SIM selection to pick again.
      if (verified) {
        AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
        if (SessionManager.getInstance().getClServices() != null) {
          if (DeviceInfo.getInstance().getDeviceDetails().getPayerName() != null) {
            AppUtils.getInstance().dismissLoader(context);
            String simPayerID = DeviceInfo.getInstance().getDeviceDetails().getPayerName();
            String challengeStr = SessionManager.getInstance().getClServices().getChallenge("initial", simPayerID);
            if (challengeStr != null) {
              // The challenge and the epoch time in milliseconds when it was fetched are saved to
              // preferences before sendChallenge starts the key request.
              PreferenceHelper.getInstance(getContext()).putString("CHALLENGE_STRING", challengeStr);
              PreferenceHelper.getInstance(getContext()).putString("TIMESTAMP_KEY", String.valueOf(new Date().getTime()));
              sendChallenge();
            } else {
              AppUtils.getInstance().dismissLoader(context);
              new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_alert_sim_verification_failed), context.getResources().getString(R.string.message_generic_error));
            }
          } else {
            AppUtils.getInstance().dismissLoader(context);
            new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string._alert), context.getResources().getString(R.string.message_generic_error));
          }
        } else {
          // Without a ClServices object the loader is closed and no message is shown.
          AppUtils.getInstance().dismissLoader(context);
        }
      } else {
        AppUtils.getInstance()
            .replaceFragment(
                context,
                SimSelectionFragment.newInstance(),
                "SIM_SELECTION_FRAGMENT",
                R.id.fl_main_activity,
                false,
                true);
      }
    }
  }


  /**
   * Starts the key-listing request through NetworkManager with false as its second argument; the
   * challenge is not passed here, since it was stored in preferences just before.
   */
  private void sendChallenge() {
    NetworkManager.getInstance().listKeys(getContext(), false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Clears any loader still showing when the fragment comes back to the foreground, such as one
    // left by onClick.
    AppUtils.getInstance().dismissLoader(context);
  }

  /**
   * Reads the binding token, or an empty string if none is stored, and runs one asynchronous
   * verification. Without device details it goes straight to the failure screen with the
   * create-device message.
   */
  private void startVerification() {
    TextValue bindingRequest = new TextValue();
    bindingRequest.setValue(
        PreferenceHelper.getInstance(context)
            .getString("DEVICE_BINDING_TOKEN", ""));

    if (DeviceInfo.getInstance().getDeviceDetails() != null) {
      SimVerificationTask verificationTask =
          new SimVerificationTask(DeviceInfo.getInstance().getDeviceDetails(), bindingRequest);
      verificationTask.execute();
    } else {
      showFailure(null);
    }
  }

  /**
   * Error codes are compared ignoring case. A null result or ERRCRTDVIC gives the create-device
   * text. ERRINTERSERVER, ERRRTYDVIC and ERRBINDVIC each have their own text, and any other code
   * shows the server's message.
   */
  private void showFailure(MerchantInfo verificationResult) {
    titleText.setText(R.string.title_sim_verification_in_completed);
    simImage.setVisibility(View.GONE);
    statusIcon.setVisibility(View.VISIBLE);
    statusIcon.setImageResource(R.drawable.icon_sim_verification_failure);
    nextButton.setVisibility(View.VISIBLE);
    nextButton.setText(R.string.button_ok);
    verified = false;
    titleText.setText(R.string.title_sim_verification_in_completed);
    subMessageText.setVisibility(View.GONE);

    if (verificationResult == null
        || (verificationResult.getErrCode() != null && verificationResult.getErrCode().equalsIgnoreCase("ERRCRTDVIC"))) {
      messageText.setText(context.getResources().getString(R.string.message_error_create_device));
    } else if (verificationResult.getErrCode() != null && verificationResult.getErrCode().equalsIgnoreCase("ERRINTERSERVER")) {
      messageText.setText(context.getResources().getString(R.string.message_internal_server_error));
    } else if (verificationResult.getErrCode() != null && verificationResult.getErrCode().equalsIgnoreCase("ERRRTYDVIC")) {
      messageText.setText(context.getResources().getString(R.string.message_err_retry_verification));
    } else if (verificationResult.getErrCode() != null && verificationResult.getErrCode().equalsIgnoreCase("ERRBINDVIC")) {
      messageText.setText(context.getResources().getString(R.string.message_err_token_expired));
    } else {
      // For an unrecognised code the server message replaces the fixed text, and the second
      // sub-message is hidden too.
      subMessageText1.setVisibility(View.GONE);
      messageText.setText(verificationResult.getMessage());
    }
  }

  /**
   * Failure screen for rejected users. ERR means the pilot program is full, and ERR1 means the
   * user is not whitelisted, which also blanks the title. Any other code keeps the default failure
   * title and leaves the message unchanged.
   */
  private void showPilotError(MerchantInfo verificationResult) {
    simImage.setVisibility(View.GONE);
    statusIcon.setVisibility(View.VISIBLE);
    statusIcon.setImageResource(R.drawable.icon_sim_verification_failure);
    nextButton.setVisibility(View.VISIBLE);
    nextButton.setText(R.string.button_ok);
    verified = false;
    titleText.setText(R.string.title_sim_verification_in_completed);
    subMessageText.setVisibility(View.GONE);
    if (verificationResult != null
        && verificationResult.getErrCode() != null
        && verificationResult.getErrCode().equalsIgnoreCase("ERR")) {
      titleText.setText(context.getResources().getString(R.string.text_pilot_program_full));
      messageText.setText(
          context.getResources().getString(R.string.text_pilot_program_full_sub_message));
    } else if (verificationResult != null
        && verificationResult.getErrCode() != null
        && verificationResult.getErrCode().equalsIgnoreCase("ERR1")) {
      titleText.setText("");
      messageText.setText(context.getResources().getString(R.string.text_user_not_whitelisted));
    }
  }

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    // The Handler is created on the main thread, so the first attempt runs there after
    // RETRY_DELAY, that is 6000 ms.
    Handler handler = new Handler();
    handler.postDelayed(() ->
            startVerification()
        , RETRY_DELAY);
  }

  /**
   * Moves one verification call off the main thread and hands its MerchantInfo back, or null on
   * any exception. The fragment's UI and retry state are updated from that result.
   */
  public final class SimVerificationTask extends AsyncTask<Void, Void, MerchantInfo> {

    private final TransactionDetails simInfo;
    private final TextValue bindingRequest;

    public SimVerificationTask(TransactionDetails simInfo, TextValue bindingRequest) {
      super();
      this.simInfo = simInfo;
      this.bindingRequest = bindingRequest;
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    public MerchantInfo doInBackground(Void... objects) {
      MerchantInfo verificationResult = null;
      String id;
      TspInteractionManager tspManager =
          TspInteractionManager.getInstance(
              NetworkConstants.sessionKey, NetworkConstants.defaultValue);
      // Every attempt sends a new random 32-character id with the request.
      id = AppUtils.getInstance().generateRandomString(32);
      try {
        verificationResult = tspManager.verifyToken(id, simInfo, bindingRequest);
      } catch (Exception exp) {
        // A thrown exception is logged and becomes a null result, which onPostExecute treats as a
        // final failure with no retry.
        ErrorLogger.getInstance().logException(exp);
      }
      return verificationResult;
    }

    @Override
    public void onPostExecute(MerchantInfo verificationResult) {

      if (verificationResult == null) {
        startTime = 0;
        retryElapsed = 0;
        showFailure(null);
        return;
      }

      // A success response still goes to the failure screen unless the phone, user id and VPA are
      // all non-empty. Only then are the identity values saved.
      if (verificationResult.isSuccess()) {

        startTime = 0;
        retryElapsed = 0;
        if (verificationResult.getPhone() == null
            || verificationResult.getPhone().isEmpty()
            || verificationResult.getUserId() == null
            || verificationResult.getUserId().isEmpty()
            || verificationResult.getVpa() == null
            || verificationResult.getVpa().isEmpty()) {
          startTime = 0;
          retryElapsed = 0;
          showFailure(verificationResult);
        } else {
          PreferenceHelper.getInstance(getContext())
              .putString("PHONE_NUMBER", verificationResult.getPhone());
          PreferenceHelper.getInstance(getAttachedContext())
              .putString("USER_ID", verificationResult.getUserId());
          PreferenceHelper.getInstance(getAttachedContext())
              .putString("USER_VPA", verificationResult.getVpa());
          // The binding token is removed once identity is saved, so a later startVerification
          // would send an empty token.
          PreferenceHelper.getInstance(getAttachedContext())
              .remove("DEVICE_BINDING_TOKEN");
          PreferenceHelper.getInstance(getContext())
              .putBoolean("IS_EXISTING_USER", verificationResult.isExistingUser());

          // The user name is optional; when it is absent, any name stored earlier stays.
          if(verificationResult.getUserName() != null) {
            PreferenceHelper.getInstance(getAttachedContext()).putString("USER_NAME", verificationResult.getUserName());
          }

          // Only a flag equal to "TRUE", ignoring case, marks the SIM as verified and shows the
          // success state. Any other flag, or none, shows the failure state.
          if ("TRUE".equalsIgnoreCase(verificationResult.getVerifiedFlag())) {
            verified = true;
            simImage.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.icon_sim_verification_success);
            nextButton.setVisibility(View.VISIBLE);
            messageText.setText(getAttachedContext().getResources().getString(R.string.title_sim_verified));
            subMessageText.setVisibility(View.GONE);
            titleText.setText(R.string.title_sim_verification_completed);
          } else {
            showFailure(verificationResult);
          }
        }
      } else {
        // Keep retrying within the time budget unless the user was rejected outright.
        retryElapsed += RETRY_DELAY;
        // The first test bounds retries by count. The second compares
        // SystemClock.currentThreadTimeMillis, the calling thread's running time in milliseconds,
        // minus startTime against 47000, which is MAX_WAIT plus 2000.
        if (retryElapsed < MAX_WAIT && SystemClock.currentThreadTimeMillis() - startTime < MAX_WAIT + 2000) {
          // ERR and ERR1 end the run at once with the pilot error screen, even while budget
          // remains.
          if ((verificationResult.getErrCode() != null && verificationResult.getErrCode().equalsIgnoreCase("ERR"))
              || (verificationResult.getErrCode() != null && verificationResult.getErrCode().equalsIgnoreCase("ERR1"))) {
            startTime = 0;
            retryElapsed = 0;
            showPilotError(verificationResult);
          } else {
            attempts++;
            Handler handler = new Handler();
            handler.postDelayed(()
                    -> retryVerification()
                , RETRY_DELAY);
          }
        } else {
          // Once the budget is used up, the last failed response goes to showFailure, so its error
          // code picks the message.
          startTime = 0;
          retryElapsed = 0;
          showFailure(verificationResult);
        }
      }
    }
  }

  /**
   * Entry point for retries posted from onPostExecute; each retry reads the binding token and
   * device details again.
   */
  private void retryVerification() {
    startVerification();
  }

  private Context getAttachedContext() {
    return context;
  }
}
