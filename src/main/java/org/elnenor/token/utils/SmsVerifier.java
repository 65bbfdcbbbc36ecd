package org.elnenor.token.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import org.elnenor.token.R;

/**
 * Singleton that sends the device-binding SMS from the chosen SIM and reports whether it left.
 */
public class SmsVerifier {

    private static final String ACTION_SMS_SENT = "org.elnenor.token.SMS_SENT";

    private static SmsVerifier mInstance;

    private int mSendCount;

    private SmsVerifier() {
    }

    public static SmsVerifier getInstance() {
        if (mInstance == null) {
            mInstance = new SmsVerifier();
        }
        return mInstance;
    }

    /**
     * Receives the send result: message_sms_sent, or message_sms_sending_failed.
     */
    public interface SmsResultCallback {
        void onResult(String result);
    }

    /**
     * Sends message to phoneNumber from the SIM whose subscription id is simKey (an empty key uses
     * the default SIM). The callback runs on the main thread once the radio reports the send.
     */
    public void sendSms(Context context, SmsResultCallback callback, String simKey, String phoneNumber, String message) {
        Context appContext = context.getApplicationContext();
        String sent = context.getString(R.string.message_sms_sent);
        String failed = context.getString(R.string.message_sms_sending_failed);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                appContext.unregisterReceiver(this);
                callback.onResult(getResultCode() == Activity.RESULT_OK ? sent : failed);
            }
        };
        String action = ACTION_SMS_SENT + "." + (++mSendCount);
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
        PendingIntent sentIntent = PendingIntent.getBroadcast(appContext, 0,
                new Intent(action).setPackage(appContext.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        try {
            SmsManager smsManager = simKey == null || simKey.isEmpty() ? SmsManager.getDefault()
                    : SmsManager.getSmsManagerForSubscriptionId(Integer.parseInt(simKey));
            smsManager.sendTextMessage(phoneNumber, null, message, sentIntent, null);
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            appContext.unregisterReceiver(receiver);
            callback.onResult(failed);
        }
    }
}
