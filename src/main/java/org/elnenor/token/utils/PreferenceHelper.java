/*
 * Wraps one private SharedPreferences file behind a shared instance; reads return the given
 * default for absent keys, and writes are queued with apply.
 */
package org.elnenor.token.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton over the app's private SharedPreferences; every stored setting (phone number, wallet
 * address, tokens, flags) goes through it.
 */
public class PreferenceHelper {

    private static PreferenceHelper mInstance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        appContext = context.getApplicationContext();
        // The file name is the package name plus "_preferences", the same name the platform's
        // default shared preferences use, so both see the same values.
        preferences = appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Created on the first call, and again when the application context changes.
     */
    public static PreferenceHelper getInstance(Context context) {
        // The application contexts are compared by identity, so only a different application
        // object rebuilds the helper.
        if (mInstance == null || mInstance.appContext != context.getApplicationContext()) {
            mInstance = new PreferenceHelper(context);
        }
        return mInstance;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        // Removing an absent key changes nothing.
        preferences.edit().remove(key).apply();
    }
}
