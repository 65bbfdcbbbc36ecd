package org.elnenor.upi.security.pinactivitycomponent;

import android.os.Bundle;

import org.elnenor.upi.security.services.CLResultReceiver;

/**
 * The service's side of a credential request's receiver: the screen answers the request through
 * it, and it hands the result to the app's receiver.
 */
public class CLServerResultReceiver {

    private final CLResultReceiver receiver;

    public CLServerResultReceiver(CLResultReceiver receiver) {
        this.receiver = receiver;
    }

    public void send(int resultCode, Bundle resultData) {
        receiver.send(resultCode, resultData);
    }
}
