package upi.remote;

import org.elnenor.upi.security.pinactivitycomponent.CLServerResultReceiver;

/**
 * Keeps the receiver of the latest credential request until the screen that answers it takes it.
 */
public class ReceiverRegistry {

    private static CLServerResultReceiver latest;

    public static synchronized void register(CLServerResultReceiver receiver) {
        latest = receiver;
    }

    /**
     * Returns the receiver once; null when no request is waiting.
     */
    public static synchronized CLServerResultReceiver take() {
        CLServerResultReceiver receiver = latest;
        latest = null;
        return receiver;
    }
}
