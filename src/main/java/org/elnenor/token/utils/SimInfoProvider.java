/*
 * Lists the device's SIMs, from active subscriptions or, on devices without them, from
 * TelephonyManager, as SimInfo entries whose key is a subscription id. saveSelectedSim stores one
 * entry as a "slot/serial/carrier" string, and isSameSim later rebuilds that string for every
 * current SIM and looks for a match. Both reads of the bound value and the write use the same
 * preference key, and both sides use describe, so its format must stay the same in both places.
 */
package org.elnenor.token.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import sim.SimInfo;

/**
 * Singleton reading the device's SIMs, and keeping the one chosen for device binding in the
 * preference DEVICE_BINDING_SIM_INFO as "simId/serial/carrierName".
 */
public class SimInfoProvider {

    private static SimInfoProvider mInstance;

    private SimInfoProvider() {
    }

    public static SimInfoProvider getInstance() {
        if (mInstance == null) {
            mInstance = new SimInfoProvider();
        }
        return mInstance;
    }

    public boolean isSimPresent(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing manager or any state but ready, such as absent or locked, gives false.
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public boolean isDualSim(Context context) {
        // Only active subscriptions count, so a second SIM that is inserted but disabled does not
        // make the device dual-SIM.
        return getSimInfoList(context).size() > 1;
    }

    /**
     * True when nothing is bound yet, or when a SIM in the device is the bound one. Needs
     * READ_PHONE_STATE.
     */
    public boolean isSameSim(Context context) {
        String boundSim = PreferenceHelper.getInstance(context).getString("DEVICE_BINDING_SIM_INFO", "");
        // The empty default means no SIM was ever bound, which is treated as a match.
        if (boundSim.isEmpty()) {
            return true;
        }
        for (SimInfo simInfo : getSimInfoList(context)) {
            // All three parts must match: for example a bound "0/serial/Carrier" fails once the
            // same SIM sits in slot 1, giving "1/serial/Carrier".
            if (boundSim.equals(describe(simInfo))) {
                return true;
            }
        }
        return false;
    }

    /**
     * One entry per active subscription; the key is its subscription id. Needs READ_PHONE_STATE.
     */
    @SuppressLint("MissingPermission")
    public List<SimInfo> getSimInfoList(Context context) {
        List<SimInfo> simInfoList = new ArrayList<>();
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // The list can be null when there are no active subscriptions; the result is then empty.
        List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
        if (subscriptions != null) {
            for (SubscriptionInfo subscription : subscriptions) {
                SimInfo simInfo = new SimInfo();
                // The subscription id is the key SmsVerifier parses to pick the sending SIM.
                simInfo.setSimKey(String.valueOf(subscription.getSubscriptionId()));
                // The slot index becomes the first part of the stored binding string.
                simInfo.setSimId(String.valueOf(subscription.getSimSlotIndex()));
                simInfo.setCarrierName(String.valueOf(subscription.getCarrierName()));
                simInfo.setSerial(subscription.getIccId());
                simInfo.setImei(readImei(context, subscription.getSimSlotIndex()));
                simInfoList.add(simInfo);
            }
        }
        return simInfoList;
    }

    /**
     * The single SIM as TelephonyManager reports it, for devices without subscriptions.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public List<SimInfo> getSimInfoListLegacy(Context context) {
        List<SimInfo> simInfoList = new ArrayList<>();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            SimInfo simInfo = new SimInfo();
            // With no subscription list, the default SMS subscription id stands in as the key.
            simInfo.setSimKey(String.valueOf(SmsManager.getDefaultSmsSubscriptionId()));
            // Slot "0" keeps the binding string of this single-SIM path in step with slot 0 of the
            // subscription path.
            simInfo.setSimId("0");
            simInfo.setCarrierName(telephonyManager.getSimOperatorName());
            simInfo.setSerial(telephonyManager.getSimSerialNumber());
            simInfo.setImei(readImei(context, 0));
            simInfoList.add(simInfo);
        }
        return simInfoList;
    }

    public void saveSelectedSim(Context context, SimInfo simInfo) {
        // Overwrites any earlier binding; isSameSim compares against this string.
        PreferenceHelper.getInstance(context).putString("DEVICE_BINDING_SIM_INFO", describe(simInfo));
    }

    private String describe(SimInfo simInfo) {
        return simInfo.getSimId() + "/" + simInfo.getSerial() + "/" + simInfo.getCarrierName();
    }

    /**
     * Android 10 and later keep the IMEI from ordinary apps; it is then empty.
     */
    @SuppressLint("MissingPermission")
    private String readImei(Context context, int slot) {
        try {
            // getImei by slot is only on API 26 and later.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei(slot);
        } catch (SecurityException e) {
            // A refused read returns an empty string rather than failing the whole SIM list.
            return "";
        }
    }
}
