/*
 * Callback that delivers an integer code together with a boolean flag.
 */
package app.wallet;

public interface FlagListener {
    void onFlag(int code, boolean flag);
}
