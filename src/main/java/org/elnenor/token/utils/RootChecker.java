package org.elnenor.token.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import landenex.cbdc.web.vo.OliveUtils;

/**
 * Whether the rooted-device check applies, and the root status sent with device binding.
 */
public class RootChecker {

    private RootChecker() {
    }

    /**
     * The check applies to every build but a debuggable one.
     */
    public static boolean isRootCheckRequired(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /**
     * "true" or "false": the device's root status, sent as the isRooted strategy of the create
     * device request.
     */
    public static String getSessionToken(Context context) {
        return String.valueOf(isRootCheckRequired(context) && OliveUtils.isRooted());
    }
}
