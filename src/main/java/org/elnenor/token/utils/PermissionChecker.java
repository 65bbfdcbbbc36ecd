/*
 * Checks runtime permissions against the platform, choosing the storage rule by Android version;
 * the shared instance keeps no state.
 */
package org.elnenor.token.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

/**
 * Singleton answering whether the app holds a runtime permission.
 */
public class PermissionChecker {

    private static PermissionChecker mInstance;

    private PermissionChecker() {
    }

    public static PermissionChecker getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionChecker();
        }
        return mInstance;
    }

    public boolean hasPermission(Context context, String permission) {
        // Granted means exactly PERMISSION_GRANTED; a denied or unknown permission gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From Android 11 saving images needs all-files access; before it, WRITE_EXTERNAL_STORAGE.
     */
    public boolean hasStoragePermission(Context context) {
        // R is Android 11 (API 30); from there the context is not consulted and the answer is the
        // system's all-files access flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        // On older versions a granted WRITE_EXTERNAL_STORAGE is enough.
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
