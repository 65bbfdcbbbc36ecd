package org.elnenor.token.utils;

import android.util.Log;

/**
 * Singleton that writes the app's diagnostics to the Android log: caught exceptions at error
 * level with their stack trace, and tagged messages (such as a parsed response as JSON) at info
 * level.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    private static ErrorLogger instance;

    private ErrorLogger() {
    }

    /**
     * Created on the first call and shared afterwards. The null check is not synchronized.
     */
    public static ErrorLogger getInstance() {
        if (instance == null) {
            instance = new ErrorLogger();
        }
        return instance;
    }

    public void logException(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
