/*
 * Callback that reports an integer code together with a status text.
 */
package app.wallet;

public interface StatusListener {
    void onStatus(int code, String status);
}
