/*
 * Saves the credential service's language settings as strings in a private preferences file, one
 * value per key.
 */
package upi.remote;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The credential service's language settings.
 */
public class LanguagePrefs {

    private final SharedPreferences preferences;

    public LanguagePrefs(Context context) {
        this.preferences = context.getSharedPreferences("upi_language_prefs", Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        // apply writes in the background; a later save to the same key overwrites it.
        preferences.edit().putString(key, value).apply();
    }
}
