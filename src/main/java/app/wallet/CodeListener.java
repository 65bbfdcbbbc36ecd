/*
 * Callback that reports a single integer code to its listener.
 */
package app.wallet;

public interface CodeListener {
    void onCode(int code);
}
