package org.elnenor.upi.security.services;

/**
 * Told when the credential service binding given to CLServices.initService comes up or goes away.
 */
public interface ServiceConnectionStatusNotifier {

    void serviceConnected(CLServices clService);

    void serviceDisconnected();
}
