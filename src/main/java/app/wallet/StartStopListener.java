/*
 * Callback pair that signals when some work starts and when it stops.
 */
package app.wallet;

public interface StartStopListener {
    void onStart();
    void onStop();
}
