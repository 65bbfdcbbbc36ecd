package org.elnenor.token;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.elnenor.upi.security.services.CLServices;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Security;

import keystore.AndroidKeyStoreProvider;
import session.SessionManager;
import tsp.TspServer;
import upi.remote.RemoteService;

/**
 * The start: runs the program here, with Robolectric as the Android host. It starts the TSP
 * stand-in on loopback and points the app at it, sets up the phone (keystore, a SIM, the app's
 * bound credential service, SMS delivery to the stand-in), starts MainActivity, prints the texts
 * of the first screen and writes it to target/start-screen.png. Not a test (Surefire's default
 * includes skip it); run it with
 * mvn test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramStart {

    // The phone's SIM: its subscription and number.
    static final int SIM = 1;
    static final String PHONE = "919800000001";

    @Test
    public void start() throws Exception {
        TspServer server = new TspServer(0).start();
        System.setProperty("tsp.server.url", "http://127.0.0.1:" + server.port() + "/");
        Application app = setUpPhone();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        deliverSms(server);

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        server.stop();
    }

    /** The device's parts as a phone has them: keystore, a ready SIM, the credential service. */
    static Application setUpPhone() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.insertProviderAt(new AndroidKeyStoreProvider(), 1);
        }
        // A new process: the credential client and session an earlier test in this JVM bound are gone.
        for (Class<?> singleton : new Class<?>[]{CLServices.class, SessionManager.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setLine1Number(PHONE);
        shadowOf(telephony).setSimSerialNumber("8991000900000000001");
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(SIM).setSimSlotIndex(0).setNumber(PHONE).setIccId("8991000900000000001").buildSubscriptionInfo());
        ShadowSmsManager.setDefaultSmsSubscriptionId(SIM);

        Intent intent = new Intent(app, RemoteService.class).putExtra("serviceType", "ERUPEE");
        IBinder binder = Robolectric.buildService(RemoteService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteService.class), binder);
        return app;
    }

    /** The mobile network: an SMS the SIM sent reaches the stand-in, and the radio reports it sent. */
    static void deliverSms(TspServer server) {
        for (SmsManager sms : new SmsManager[]{SmsManager.getDefault(), SmsManager.getSmsManagerForSubscriptionId(SIM)}) {
            ShadowSmsManager.TextSmsParams sent = shadowOf(sms).getLastSentTextMessageParams();
            if (sent != null) {
                server.relaySms(PHONE, sent.getDestinationAddress(), sent.getText());
                shadowOf(sms).clearLastSentTextMessageParams();
                if (sent.getSentIntent() != null) {
                    // The radio reports the send to the app.
                    try {
                        sent.getSentIntent().send(Activity.RESULT_OK);
                    } catch (PendingIntent.CanceledException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
