/*
 * Gathers device and network facts into one shared TransactionDetails object that other code reads
 * through getDeviceDetails, using its setters as general-purpose slots. collectDeviceInfo fills
 * the slots in one pass, then starts an asynchronous last-location lookup that later overwrites
 * the coordinate slot; updateLocation does the same synchronously. A single lazily created
 * instance holds this state, so every caller sees the same details.
 */
package org.elnenor.token.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Arrays;
import java.util.List;

import location.LocationProvider;
import sim.SimInfo;
import app.model.transfer.TransactionDetails;

public class DeviceInfo {
    /**
     * Public and mutable: setDeviceDetails can replace it, and the location paths write into it in
     * place.
     */
    public TransactionDetails deviceDetails = new TransactionDetails();
    private static DeviceInfo mInstance;
    private FusedLocationProviderClient locationClient;
    private List<SimInfo> simInfoList;


    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceInfo();
        }
        return mInstance;
    }

    public TransactionDetails getDeviceDetails() {
        return deviceDetails;
    }

    @SuppressLint("MissingPermission")
    public void fetchLastLocation(final Activity activity, FusedLocationProviderClient fusedLocationProviderClient) {
        // Returns without a lookup only when neither fine nor coarse location permission is
        // granted; either one is enough.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The listener is bound to the activity, so it is removed if the activity stops before a
        // location arrives.
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    // Stores latitude and longitude, each cut to four decimals, in the amount
                    // slot. For example, 12.971598 and 77.594562 become "12.9715,77.5945".
                    deviceDetails.setAmount(truncateDecimals(String.valueOf(location.getLatitude())) + "," + truncateDecimals(String.valueOf(location.getLongitude())));
                    setDeviceDetails(deviceDetails);
                }
            }
        });
    }

    /**
     * Cuts the fraction to four digits without rounding. Strings without a dot, or with four or
     * fewer fraction digits, come back unchanged: "77.59" stays as it is, while "77.594562"
     * becomes "77.5945".
     */
    private String truncateDecimals(String coordinate) {
        if (!TextUtils.isEmpty(coordinate) && coordinate.contains(".")) {

            List<String> coordinateList = Arrays.asList(coordinate.split("\\."));

            if (coordinateList.size() == 2) {
                if (coordinateList.get(0) != null && coordinateList.get(1) != null) {
                    if (coordinateList.get(1) != null && coordinateList.get(1).length() > 4) {

                        coordinate = coordinateList.get(0) + "." + coordinateList.get(1).substring(0, 4);
                    }
                }
            }
        }
        return coordinate;
    }


    /**
     * Returns the Settings.Secure ANDROID_ID, or an empty string for a null context or on error.
     */
    private String getAndroidId(Context context) {
        if (context != null) {
            try {
                String androidID =
                        Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                return androidID;

            } catch (Exception ex) {
                ErrorLogger.getInstance().logException(ex);
            }
        }
        return "";
    }

    public void updateLocation(Context context, Activity activity) {
        LocationProvider provider = new LocationProvider(context);
        Location location = provider.getLocation();
        if (location != null) {
            deviceDetails.setAmount(truncateDecimals(String.valueOf(location.getLatitude())) + "," + truncateDecimals(String.valueOf(location.getLongitude())));
        }
    }

    /**
     * Maps an API level to a display name. Several levels share a name (21 and 22 both give the
     * Lollipop label), and any level outside 16 to 33 gives plain "Android".
     */
    public String getAndroidVersionName(int sdk) {
        String Version;
        switch (sdk) {
            case 16:
            case 17:
            case 18:
                Version = "Android Jelly Bean";
                break;

            case 19:
            case 20:
                Version = "Android 4.4 KitKat";
                break;

            case 21:
            case 22:
                Version = "Android 5.0 Lollipop";
                break;

            case 23:
                Version = "Android 6.0 Marshmallow";
                break;

            case 24:
            case 25:
                Version = "Android 7.0 Nougat";
                break;

            case 26:
            case 27:
                Version = "Android 8.0 Oreo";
                break;

            case 28:
                Version = "Android 9 Pie";
                break;
            case 29:
                Version = "Android 10";
                break;
            case 30:
                Version = "Android 11";
                break;

            case 31:
                Version = "Android 12";
                break;
            case 32:
                Version = "Android 12.1";
                break;
            case 33:
                Version = "Android 13";
                break;
            default:
                Version = "Android";
                break;
        }
        return Version;
    }

    private void loadSimInfo(Context context) {

        boolean permissionReadPhoneState = PermissionChecker.getInstance().hasPermission(context,
                Manifest.permission.READ_PHONE_STATE);
        if (permissionReadPhoneState) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                simInfoList = SimInfoProvider.getInstance().getSimInfoList(context);
            } else {
                simInfoList = SimInfoProvider.getInstance().getSimInfoListLegacy(context);
            }
        }
    }

    /**
     * Fills the shared details in one pass: the Android ID, the Wi-Fi IPv4 address, build and
     * model fields, the network type, the SDK level and a zero-coordinate placeholder. An
     * exception stops the filling at that point and is only logged.
     */
    public void collectDeviceInfo(Context context, Activity activity) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
            deviceDetails.setPayerName(getAndroidId(context));
            deviceDetails.setPayeeName("123,456");
            if (ip.equalsIgnoreCase("0.0.0.0")) {
                deviceDetails.setCurrency("127.0.0.1");
            } else {
                deviceDetails.setCurrency(ip);
            }
            deviceDetails.setRemarks("Android");
            deviceDetails.setStatus(Build.ID);
            deviceDetails.setTimestamp("Android");
            deviceDetails.setChannel("org.elnenor.erupeeUBI");
            deviceDetails.setReference(getNetworkType(context));
            deviceDetails.setOrderId(getAndroidVersionName(Build.VERSION.SDK_INT));
            deviceDetails.setNote(Build.MANUFACTURER);
            deviceDetails.setMessage(Build.MODEL);
            deviceDetails.setTerminal(context.getApplicationContext().getPackageName());
            String version = Build.VERSION.SDK_INT + "";
            deviceDetails.setRegion(version);
            deviceDetails.setToken(version);
            // Placeholder until a location lookup writes real coordinates.
            deviceDetails.setAmount("0.0,0.0");
            String simInfo = PreferenceHelper.getInstance(activity).getString("DEVICE_BINDING_SIM_INFO", "");
            String simno = "";
            // The stored SIM info is split on '/', and its third part goes into the mode slot. A
            // value with fewer than three parts throws and is caught below, leaving the later
            // fields unset.
            if (!simInfo.equalsIgnoreCase("")) {
                List<String> items = Arrays.asList(simInfo.split("/"));
                simno = items.get(2);
            }
            deviceDetails.setMode(simno);
            locationClient = LocationServices.getFusedLocationProviderClient(context);
            // The lookup only starts here; its result arrives later and updates the same object.
            fetchLastLocation(activity, locationClient);
            setDeviceDetails(deviceDetails);
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    public void setDeviceDetails(TransactionDetails deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

    /**
     * Returns a NetworkCapabilities transport constant as text, checking cellular, then Wi-Fi,
     * then Ethernet: cellular gives "0", Wi-Fi "1" and Ethernet "3". With no manager, no
     * capabilities, another transport or an exception, it returns "0".
     */
    public String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return String.valueOf(NetworkCapabilities.TRANSPORT_CELLULAR);
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return String.valueOf(NetworkCapabilities.TRANSPORT_WIFI);
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return String.valueOf(NetworkCapabilities.TRANSPORT_ETHERNET);
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return String.valueOf(0);

    }
}
