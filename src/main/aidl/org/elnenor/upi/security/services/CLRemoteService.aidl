package org.elnenor.upi.security.services;

import org.elnenor.upi.security.services.CLResultReceiver;

// The credential service the app binds (CLServices); upi.remote.RemoteServiceImpl implements it.
interface CLRemoteService {
    void execute(String response);
    String getBalance(String mobile, String accountXml, String pin);
    String getChallenge(String keyCode, String keyAlgo);
    void getCredential(String keyCode, String keyXmlPayload, String controls, String configuration,
            String salt, String payInfo, String trust, String languagePref, in CLResultReceiver receiver);
    Intent getCredentialIntent(String keyCode, String keyXmlPayload, String controls, String configuration,
            String salt, String payInfo, String trust, String languagePref, in CLResultReceiver receiver);
    String isBound(String mobile, String accountXml, String pin);
    boolean isDeviceSupported();
    boolean registerApp(String registerXml, String mobile, String accountXml, String otpXml, String pin);
    boolean registerState(String mobile, String accountXml, String pin, String response);
    boolean registerVaultOnboarding(String body, String headers, String url, String kycId);
    boolean unBindDevice(String mobile, String accountXml, String pin);
}
