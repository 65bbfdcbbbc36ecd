package org.elnenor.upi.security.services;

import android.os.ResultReceiver;

/**
 * The app's side of a credential request's receiver: wraps the ResultReceiver whose
 * onReceiveResult reads the "credBlocks" bundle, and is passed to CLServices.getCredential.
 */
public class CLRemoteResultReceiver extends CLResultReceiver {

    public CLRemoteResultReceiver(ResultReceiver receiver) {
        super(receiver);
    }
}
