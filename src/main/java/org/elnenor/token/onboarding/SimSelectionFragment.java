/*
 * Lets the user pick which SIM card to verify, registers the device with a server, then has the
 * chosen SIM send a verification SMS. onAttach stores the host context, and every later step uses
 * it. onViewCreated binds the views and calls updateSimViews, which shows a single-SIM card, a
 * dual-SIM card or a no-SIM state. With at most one SIM it also selects that SIM automatically.
 * onClick records a tapped SIM into the shared selectedSim/selectedSimKey fields and persists it.
 * The Next button either goes back to the splash screen or starts DeviceBindingTask, whose result
 * feeds sendVerificationSms and finally handleSmsResult.
 */
package org.elnenor.token.onboarding;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import sim.SimInfo;

import androidx.core.content.ContextCompat;

import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.login.SplashFragment;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.DeviceInfo;
import org.elnenor.token.utils.ErrorLogger;
import org.elnenor.token.utils.PermissionChecker;
import org.elnenor.token.utils.PreferenceHelper;
import org.elnenor.token.utils.RootChecker;
import org.elnenor.token.utils.SimInfoProvider;
import org.elnenor.token.utils.SmsVerifier;

import app.model.transfer.DisplayInfo;
import app.model.transfer.LabeledValue;
import app.model.transfer.SessionHolder;
import app.model.transfer.TransactionDetails;

public class SimSelectionFragment extends Fragment implements View.OnClickListener {

    /**
     * Guards against repeated Next taps. It is set just before binding starts and cleared on each
     * failure path, after the SMS request, and in onResume.
     */
    private boolean busy = false;
    private LinearLayoutCompat simOneLayout, simTwoLayout, noSimLayout, singleSimLayout;
    private AppCompatButton nextButton;
    private CardView singleSimCard, dualSimCard, simInfoCard;
    private AppCompatTextView titleText, simCarrierName, sim1CarrierName, sim2CarrierName;
    private List<SimInfo> simList;
    /**
     * Passed to sendSms to name the SIM that sends the message. It keeps its previous value until
     * some selection path overwrites it.
     */
    private String selectedSimKey = "";
    /**
     * A single instance reused for every selection: its fields are overwritten one by one and it
     * is persisted again on each tap.
     */
    private final SimInfo selectedSim = new SimInfo();
    /**
     * Becomes true after a tap or auto-selection. Next shows a "select SIM" popup while it is
     * false.
     */
    private boolean simSelected = false;
    /**
     * Filled only in DeviceBindingTask.onPostExecute on success. sendVerificationSms reads its
     * value, so it must run after a successful binding.
     */
    private LabeledValue deviceBinding;

    /**
     * Captured in onAttach, before onCreate, which already casts it to AppCompatActivity.
     */
    private Context context;

    public static SimSelectionFragment newInstance() {
        return new SimSelectionFragment();
    }

    /**
     * Builds the binding request from the session token and the device details, then runs the task
     * asynchronously. The result comes back through onPostExecute on the main thread.
     */
    private void bindDevice() {
        SessionHolder request = new SessionHolder();
        request.setToken(RootChecker.getSessionToken(context));
        DeviceBindingTask deviceBindingTask = new DeviceBindingTask(DeviceInfo.getInstance().getDeviceDetails(), request);
        deviceBindingTask.execute();
    }

    private void sendVerificationSms(String phoneNumber) {
        // All four SMS and phone permissions must be granted. If any one is missing, the loader is
        // closed and a popup is shown instead of sending.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {

            // handleSmsResult is passed as the completion callback, together with the selected SIM
            // key, the target number and the binding value.
            SmsVerifier.getInstance().sendSms(context, this::handleSmsResult, selectedSimKey, phoneNumber, deviceBinding.getValue());
        } else {
            AppUtils.getInstance().dismissLoader(context);
            new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_no_permission), context.getResources().getString(R.string.message_no_permission));
        }
        // Cleared as soon as the send is requested, so Next can be tapped again before
        // handleSmsResult runs.
        busy = false;
    }

    private void handleSmsResult(String result) {
        // Any non-null result that differs, ignoring case, from the failure message counts as
        // success. Null or that exact message shows the failure popup.
        if (result != null && !result.equalsIgnoreCase(context.getResources().getString(R.string.message_sms_sending_failed))) {
            AppUtils.getInstance().dismissLoader(context);
            AppUtils.getInstance().replaceFragment(context, SimVerificationFragment.newInstance(), "SIM_VERIFICATION_FRAGMENT", R.id.fl_main_activity, false, true);
        } else {
            AppUtils.getInstance().dismissLoader(context);
            new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert), context.getResources().getString(R.string.message_sms_sending_failed));
        }
    }

    /**
     * Needs READ_PHONE_STATE. It reads the SIM list and, when the list holds zero or one entries,
     * marks a SIM as selected and highlights the single-SIM row.
     */
    private void autoSelectSingleSim(Context context) {
        if (PermissionChecker.getInstance().hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            // The list API is chosen by platform level: API 22 (LOLLIPOP_MR1) and above use
            // getSimInfoList, older levels use the legacy call.
            simList = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? SimInfoProvider.getInstance().getSimInfoList(context) : SimInfoProvider.getInstance().getSimInfoListLegacy(context);
            // With an empty list simSelected still becomes true, but no SIM fields are copied, so
            // Next proceeds to binding with whatever key is already stored.
            if (simList.size() <= 1) {
                simSelected = true;
                if (simList != null && !simList.isEmpty() && simList.get(0) != null) {
                    selectedSimKey = simList.get(0).getSimKey();
                    selectedSim.setSimId(simList.get(0).getSimId());
                    selectedSim.setCarrierName(simList.get(0).getCarrierName());
                    selectedSim.setImei(simList.get(0).getImei());
                    selectedSim.setSerial(simList.get(0).getSerial());
                    SimInfoProvider.getInstance().saveSelectedSim(context, selectedSim);
                }
                singleSimLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_green_border));
            }
        }
    }

    /**
     * A SIM must be present and READ_PHONE_STATE granted to show SIM cards. Otherwise the screen
     * switches to the no-SIM state.
     */
    private void updateSimViews(Context context) {

        if (SimInfoProvider.getInstance().isSimPresent(context) && PermissionChecker.getInstance().hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            autoSelectSingleSim(context);
            if (SimInfoProvider.getInstance().isDualSim(context)) {
                dualSimCard.setVisibility(View.VISIBLE);
                // The dual card reads entries 0 and 1 of the list that autoSelectSingleSim loaded
                // just before.
                if (simList.get(0) != null && simList.get(1) != null) {
                    sim1CarrierName.setText(simList.get(0).getCarrierName());
                    sim2CarrierName.setText(simList.get(1).getCarrierName());
                }
            } else {
                singleSimCard.setVisibility(View.VISIBLE);
                if (!simList.isEmpty() && simList.get(0) != null)
                    simCarrierName.setText(simList.get(0).getCarrierName());
            }
        } else {
            // The no-SIM state hides the SIM card and relabels Next to the OK string. onClick
            // later compares against that label to route the user to the splash screen.
            noSimLayout.setVisibility(View.VISIBLE);
            simInfoCard.setVisibility(View.GONE);
            nextButton.setText(context.getResources().getString(R.string.button_ok));
            titleText.setText(context.getResources().getString(R.string.title_no_sim_detected));
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an AppCompatActivity, or this cast throws.
        AppUtils.getInstance().setStatusBarColorRes((AppCompatActivity) context, R.color.primary_color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sim_selction, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /****** Updating status bar shade ******/
        AppUtils.getInstance().updateStatusBarColor((AppCompatActivity) context, 0);
        AppUtils.getInstance().setTitleText(context, context.getResources().getString(R.string.title_sim_verification));
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.color.primary_color);

        // Each view must exist in the layout inflated in onCreateView. Later code calls them
        // without null checks.
        simOneLayout = view.findViewById(R.id.ll_sim1);
        simTwoLayout = view.findViewById(R.id.ll_sim2);
        nextButton = view.findViewById(R.id.btn_next);
        singleSimLayout = view.findViewById(R.id.ll_single_sim_selected);
        noSimLayout = view.findViewById(R.id.ll_no_sim);
        singleSimCard = view.findViewById(R.id.cv_single_sim);
        dualSimCard = view.findViewById(R.id.cv_dual_sim);
        titleText = view.findViewById(R.id.tv_title);
        simInfoCard = view.findViewById(R.id.cv_sim_info);
        sim1CarrierName = view.findViewById(R.id.tv_sim1_carrier_name);
        sim2CarrierName = view.findViewById(R.id.tv_sim2_carrier_name);
        simCarrierName = view.findViewById(R.id.tv_sim_carrier_name);

        // All four views share this listener. onClick tells them apart by view id.
        simOneLayout.setOnClickListener(this);
        simTwoLayout.setOnClickListener(this);
        singleSimLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Runs last because it writes into the views bound above.
        updateSimViews(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any loader still shown by a running DeviceBindingTask so it does not outlive the
        // fragment.
        AppUtils.getInstance().dismissLoader(context);
    }

    @Override
    public void onClick(View v) {
        // Tapping SIM 1 copies entry 0 into selectedSim, saves it, highlights row one and clears
        // row two's highlight.
        if (v.getId() == R.id.ll_sim1) {
            simSelected = true;
            if (simList != null && simList.get(0) != null) {
                selectedSimKey = simList.get(0).getSimKey();
                selectedSim.setSimId(simList.get(0).getSimId());
                selectedSim.setCarrierName(simList.get(0).getCarrierName());
                selectedSim.setImei(simList.get(0).getImei());
                selectedSim.setSerial(simList.get(0).getSerial());
                SimInfoProvider.getInstance().saveSelectedSim(context, selectedSim);
            }
            simOneLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_green_border));
            simTwoLayout.setBackground(null);
        } else if (v.getId() == R.id.ll_sim2) {
            simSelected = true;
            if (simList != null && simList.get(1) != null) {
                selectedSimKey = simList.get(1).getSimKey();
                selectedSim.setSimId(simList.get(1).getSimId());
                selectedSim.setCarrierName(simList.get(1).getCarrierName());
                selectedSim.setImei(simList.get(1).getImei());
                selectedSim.setSerial(simList.get(1).getSerial());
                SimInfoProvider.getInstance().saveSelectedSim(context, selectedSim);
            }
            simTwoLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_green_border));
            simOneLayout.setBackground(null);
        } else if (v.getId() == R.id.ll_single_sim_selected) {
            simSelected = true;
            if (simList != null && !simList.isEmpty() && simList.get(0) != null) {
                selectedSimKey = simList.get(0).getSimKey();
                selectedSim.setSimId(simList.get(0).getSimId());
                selectedSim.setCarrierName(simList.get(0).getCarrierName());
                selectedSim.setImei(simList.get(0).getImei());
                selectedSim.setSerial(simList.get(0).getSerial());
                SimInfoProvider.getInstance().saveSelectedSim(context, selectedSim);
            }
            singleSimLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_green_border));
        } else if (v.getId() == R.id.btn_next) {
            // Next decides its action by its current label. Only the no-SIM branch of
            // updateSimViews sets the OK text, which sends the user to the splash screen.
            if (nextButton.getText().toString().equals(context.getResources().getString(R.string.button_ok))) {
                busy = false;
                AppUtils.getInstance().replaceFragment(context, SplashFragment.newInstance(), "SPLASH_FRAGMENT", R.id.fl_main_activity, false, true);
            } else {
                // The popup appears only when nothing is selected and a SIM list was read.
                if (!simSelected && simList != null) {
                    new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert), context.getResources().getString(R.string.text_select_sim));
                } else {
                    // A second tap while binding is running returns silently.
                    if (busy) return;
                    busy = true;
                    if (AppUtils.getInstance().isNetworkAvailable(context)) {
                        bindDevice();
                    } else {
                        // When there is no network, busy is reset so the user can retry after
                        // reconnecting.
                        busy = false;
                        new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_no_internet), context.getResources().getString(R.string.message_no_internet));
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this fragment re-enables Next even if a previous attempt left busy set.
        busy = false;
    }

    // Registers the device with the server, then sends the verification SMS to the returned number
    public final class DeviceBindingTask extends AsyncTask<Void, Void, DisplayInfo> {
        /**
         * Device details from DeviceInfo, passed unchanged to createDevice.
         */
        private TransactionDetails request;
        private SessionHolder bindingRequest;

        /**
         * Holds the two request objects until doInBackground runs.
         */
        public DeviceBindingTask(TransactionDetails request, SessionHolder bindingRequest) {
            this.request = request;
            this.bindingRequest = bindingRequest;
        }

        @Override
        public DisplayInfo doInBackground(Void... voids) {
            // A new 32-character random transaction id is made for each execution.
            final String txnId = AppUtils.getInstance().generateRandomString(32);
            // Runs off the main thread, using the manager instance obtained with
            // NetworkConstants.sessionKey.
            return TspInteractionManager.getInstance(NetworkConstants.sessionKey).createDevice(txnId, request, bindingRequest);
        }

        @Override
        public void onPostExecute(DisplayInfo response) {
            // On success the response title and body become deviceBinding's key and value, the
            // subtitle is stored under DEVICE_BINDING_TOKEN, and the tag supplies the phone
            // number.
            if (response.isSuccess()) {
                try {
                    LabeledValue deviceBindingInfo = new LabeledValue();
                    deviceBindingInfo.setKey(response.getTitle());
                    deviceBindingInfo.setValue(response.getBody());
                    deviceBinding = deviceBindingInfo;
                    PreferenceHelper.getInstance(context).putString("DEVICE_BINDING_TOKEN", response.getSubtitle());
                    if (response.getTag() != null && !response.getTag().isEmpty()) {
                        // The number is the prefix resource followed by the tag, as plain string
                        // concatenation.
                        String mobileNumber = context.getResources().getString(R.string.ind_prefix_mobile_number) + response.getTag();
                        sendVerificationSms(mobileNumber);
                    } else {
                        // When the tag is missing or empty, no SMS can be addressed, so the loader
                        // is closed, busy is reset and a generic error is shown.
                        AppUtils.getInstance().dismissLoader(context);
                        busy = false;
                        new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_internal_server_error), context.getResources().getString(R.string.message_generic_error));
                    }
                } catch (Exception e) {
                    // Any exception while handling a successful response is logged and the loader
                    // is closed. No popup is shown and busy is left unchanged here.
                    AppUtils.getInstance().dismissLoader(context);
                    ErrorLogger.getInstance().logException(e);
                }
            } else {
                AppUtils.getInstance().dismissLoader(context);
                busy = false;
                // The error code is compared case-insensitively with two known codes, each mapped
                // to its own message. Any other code shows the server's own message.
                if ("ERRCRTDVIC".equalsIgnoreCase(response.getErrCode()))
                    new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_verification_failed), context.getResources().getString(R.string.message_error_create_device));
                else if ("ERRINTERSERVER".equalsIgnoreCase(response.getErrCode()))
                    new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_internal_server_error), context.getResources().getString(R.string.message_internal_server_error));
                else
                    new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.title_internal_server_error), response.getMessage());
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground starts. It is closed in each branch
            // of onPostExecute, in sendVerificationSms when permissions are missing, or in
            // handleSmsResult.
            AppUtils.getInstance().showLoader(context, context.getResources().getString(R.string.text_please_wait));
        }
    }
}
