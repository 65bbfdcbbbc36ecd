package upi.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The credential service the app binds (CLServices.initService): hands out the binder of a
 * RemoteServiceImpl made for the service type named in the bind intent.
 */
public class RemoteService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new RemoteServiceImpl(this, intent.getStringExtra("serviceType")).stub;
    }
}
