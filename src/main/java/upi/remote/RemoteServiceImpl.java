/*
 * Exposes a remote binder service whose calls either pass straight to a ServiceBackend or open the
 * GetCredential activity to collect credentials. The constructor builds the binder stub and the
 * backend from the same context and service type. The stub reaches the backend and the bundle
 * builder through its enclosing instance. Credential requests go through buildBundle, which packs
 * the request fields into a Bundle and registers the caller's result receiver before the activity
 * is started or its intent is returned.
 */
package upi.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.elnenor.upi.security.pinactivitycomponent.CLServerResultReceiver;
import org.elnenor.upi.security.pinactivitycomponent.GetCredential;
import org.elnenor.upi.security.services.CLRemoteService;
import org.elnenor.upi.security.services.CLResultReceiver;

public class RemoteServiceImpl {

    public ServiceBackend serviceImpl;
    public CLRemoteService.Stub stub;
    public String serviceType;
    public Context context;

    public ServiceBackend getServiceImpl() {
        return this.serviceImpl;
    }

    /**
     * Any exception while creating the stub or backend is replaced by a RuntimeException, so the
     * caller never gets a partly built instance.
     */
    public RemoteServiceImpl(Context context2, String serviceType2) {
        try {
            this.serviceType = serviceType2;
            this.context = context2;
            stub = new ServiceStub(context2);
            serviceImpl = new ServiceBackend(context2, serviceType2);
        } catch (Exception e) {
            throw new RuntimeException("Exception in CLRemoteServiceImpl constructor");
        }
    }

    /**
     * Each call registers a new wrapped receiver with ReceiverRegistry as a side effect, so it
     * should run once per credential request. serviceType comes from this instance rather than
     * from the arguments, and isTxnOffline is always false.
     */
    public final android.os.Bundle buildBundle(String keyCode,String keyXmlPayload,String controls,
                                          String configuration, String salt,String payInfo,String trust,String languagePref,CLResultReceiver resultReceiver)
    {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("keyCode", keyCode);
        bundle.putString("serviceType", this.serviceType);
        bundle.putString("keyXmlPayload", keyXmlPayload);
        bundle.putString("controls",controls);
        bundle.putBoolean("isTxnOffline",false);
        bundle.putString("configuration",configuration);
        bundle.putString("salt",salt);
        bundle.putString("payInfo",payInfo);
        bundle.putString("trust",trust);
        bundle.putString("languagePref",languagePref);
        ReceiverRegistry.register(new CLServerResultReceiver(resultReceiver));
        return bundle;
    }


    /**
     * As an inner class it calls getServiceImpl and buildBundle on the enclosing instance. Its own
     * context field shadows the outer one, but the outer constructor passes the same context to
     * both.
     */
    public class ServiceStub extends CLRemoteService.Stub {
        public Context context = null;

        public ServiceStub(Context context2) {
            this.context = context2;
        }

        /**
         * Hands the response to the GetCredential instance currently held, if there is one. When
         * none is held, the response is dropped without any error.
         */
        @Override
        public void execute(String response) {
            if (GetCredential._getInstance() != null) {
                GetCredential._getInstance().triggredOTPResponse(response);
            }
        }

        @Override
        public String getBalance(String mobile, String accountXml, String pin) {
            return getServiceImpl().getBalance(mobile, accountXml, pin);
        }

        @Override
        public String getChallenge(String keyCode, String keyAlgo) {
            return getServiceImpl().getChallenge(keyCode, keyAlgo);
        }

        @Override
        public void getCredential(String keyCode, String keyXmlPayload, String controls, String configuration
                , String salt, String payInfo, String trust, String languagePref,CLResultReceiver clResultReceiver) {

            // The language preference is saved under a fixed key before the activity starts, and
            // it is also passed in the bundle.
            LanguagePrefs languagePrefs = new LanguagePrefs(context);
            languagePrefs.save("org.elnenor.upi.language.pref", languagePref);
            android.os.Bundle bundle = buildBundle(keyCode,keyXmlPayload,controls,configuration,salt,payInfo,trust,languagePref,clResultReceiver);
            GetCredential.setRecevier(clResultReceiver);
            Intent intent = new Intent(this.context, GetCredential.class);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            this.context.startActivity(intent);
        }

        /**
         * Unlike getCredential, this saves no language preference, sets no receiver on
         * GetCredential, adds no task flag and starts nothing; the caller must start the returned
         * intent. The receiver is still registered through buildBundle.
         */
        @Override
        public Intent getCredentialIntent(String keyCode, String keyXmlPayload, String controls, String configuration, String salt, String payInfo, String trust, String languagePref, CLResultReceiver clResultReceiver) {
            android.os.Bundle bundle = buildBundle(keyCode,keyXmlPayload,controls,configuration,salt,payInfo,trust,languagePref,clResultReceiver);
            Intent intent = new Intent(this.context, GetCredential.class);
            intent.putExtras(bundle);
            return intent;
        }

        /**
         * This method and the ones below it pass their arguments unchanged to the backend and
         * return its result as is.
         */
        @Override
        public String isBound(String mobile, String accountXml, String pin) {
            return getServiceImpl().isBound(mobile, accountXml, pin);
        }

        @Override
        public boolean isDeviceSupported() {
            return getServiceImpl().isDeviceSupported();
        }

        @Override
        public boolean registerApp(String registerXml, String mobile, String accountXml, String otpXml, String pin) {
            return getServiceImpl().registerApp(registerXml, mobile, accountXml, otpXml, pin);
        }

        @Override
        public boolean registerState(String mobile, String accountXml, String pin, String response) {
            return getServiceImpl().registerState(mobile, accountXml, pin, response);
        }

        @Override
        public boolean registerVaultOnboarding(String body, String headers, String url, String kycId) {
            return getServiceImpl().registerVaultOnboarding(body, headers, url, kycId);
        }

        @Override
        public boolean unBindDevice(String mobile, String accountXml, String pin) {
            return getServiceImpl().unBindDevice(mobile, accountXml, pin);
        }
    }

}
