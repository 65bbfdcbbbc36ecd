/*
 * Single-method callback through which a caller is handed one boolean result.
 */
package app.wallet;

public interface BooleanCallback {
    void onResult(boolean result);
}
