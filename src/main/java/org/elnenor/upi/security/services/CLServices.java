package org.elnenor.upi.security.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import upi.remote.RemoteService;

/**
 * The app's handle on the credential service. initService binds the service once; the notifier
 * gets this object when the binding is up, and each call is forwarded to the service's binder.
 */
public class CLServices {

    private static CLServices clServices;

    private final Context context;
    private final ServiceConnectionStatusNotifier notifier;
    private CLRemoteService remoteService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = CLRemoteService.Stub.asInterface(service);
            notifier.serviceConnected(CLServices.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays; the system connects it again when the service is back.
            remoteService = null;
            notifier.serviceDisconnected();
        }
    };

    private CLServices(Context context, ServiceConnectionStatusNotifier notifier) {
        this.context = context;
        this.notifier = notifier;
    }

    /**
     * Binds the credential service for the given service type ("ERUPEE"). A second call throws
     * "Service already initiated"; the first binding keeps serving.
     */
    public static synchronized void initService(Context context, ServiceConnectionStatusNotifier notifier, String serviceType) throws Exception {
        if (clServices != null) {
            throw new Exception("Service already initiated");
        }
        CLServices services = new CLServices(context.getApplicationContext(), notifier);
        Intent intent = new Intent(services.context, RemoteService.class);
        intent.putExtra("serviceType", serviceType);
        if (!services.context.bindService(intent, services.connection, Context.BIND_AUTO_CREATE)) {
            throw new Exception("Credential service not found");
        }
        clServices = services;
    }

    private interface RemoteCall<T> {
        T run(CLRemoteService service) throws RemoteException;
    }

    // A service that died during the call answers with the failed value.
    private <T> T call(RemoteCall<T> remoteCall, T failed) {
        try {
            CLRemoteService service = remoteService;
            if (service == null) {
                return failed;
            }
            return remoteCall.run(service);
        } catch (RemoteException e) {
            return failed;
        }
    }

    /**
     * type is "initial" for a new challenge or "rotate" to replace the one issued before (null if
     * none was).
     */
    public String getChallenge(String type, String deviceId) {
        return call(service -> service.getChallenge(type, deviceId), null);
    }

    /**
     * Starts the credential screens; the blocks come back in the receiver's "credBlocks" bundle.
     */
    public void getCredential(String keyCode, String keyXmlPayload, String controls, String configuration, String salt, String payInfo, String trust, String languagePref, CLRemoteResultReceiver receiver) {
        call(service -> {
            service.getCredential(keyCode, keyXmlPayload, controls, configuration, salt, payInfo, trust, languagePref, receiver);
            return null;
        }, null);
    }

    public boolean registerDeviceBinding(String mobile, String captcha, String identityBlock, String signature, String randomKey) {
        return call(service -> service.registerApp(mobile, captcha, identityBlock, signature, randomKey), false);
    }

    /**
     * JSON with the wallet's "kycStatus".
     */
    public String isBound(String mobile, String deviceId, String walletAddress) {
        return call(service -> service.isBound(mobile, deviceId, walletAddress), null);
    }

    /**
     * JSON {"activeTokens":[{"denomination":..,"serialNumber":..}]} of the tokens the vault holds.
     */
    public String getBalance(String mobile, String deviceId, String walletAddress) {
        return call(service -> service.getBalance(mobile, deviceId, walletAddress), null);
    }

    /**
     * Stores the wallet state the server's sync returned.
     */
    public boolean registerState(String mobile, String deviceId, String walletAddress, String state) {
        return call(service -> service.registerState(mobile, deviceId, walletAddress, state), false);
    }

    public boolean registerVaultOnboarding(String mobile, String deviceId, String walletAddress, String walletKeyPayload) {
        return call(service -> service.registerVaultOnboarding(mobile, deviceId, walletAddress, walletKeyPayload), false);
    }
}
