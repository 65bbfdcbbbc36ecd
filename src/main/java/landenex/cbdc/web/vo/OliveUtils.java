/*
 * Static helpers for SHA-256 hashing to uppercase hex, a random six-digit code returned as its
 * SHA-256 hex, a check for a file named su in a fixed list of system directories, and a call that
 * replaces the main activity's container with a new SplashFragment.
 */
package landenex.cbdc.web.vo;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.elnenor.token.R;
import org.elnenor.token.login.SplashFragment;
import org.elnenor.token.utils.AppUtils;

public class OliveUtils {
    /**
     * Index 0 to 15 maps a nibble to its uppercase hex digit.
     */
    public static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static  String SHA256(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // Hashes the UTF-8 bytes, so the 64-character result depends only on the text.
        md.update(text.getBytes("UTF-8"));
        byte[] digest = md.digest();

        return bytesToHex(digest);

    }
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns a signed byte into 0 to 255; for -1 that gives 255, which is written
            // as "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String createPasscode (String username){

        SecureRandom rnd = new SecureRandom();
        // nextInt(899999) yields 0 to 899998, so n lies between 100000 and 999998.
        int n = 100000 + rnd.nextInt(899999);
        StringBuffer buf = new StringBuffer(String.valueOf(n));
        while (buf.length() < 6) {
            buf.append("1");
        }
        String shaPasscode = null;
        // If hashing throws, the exception is dropped and the method returns null.
        try {
            shaPasscode = SHA256(buf.toString());
        } catch (Exception e1) {
            e1.getMessage();
        }
        return shaPasscode;
    }
    public static boolean isRooted() {
        String[] paths = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/",
                "/system/", "/system/bin/.ext/", "/system/usr/we-need-root/"};
        boolean isRooted = false;
        for (String path : paths) {
            // Returns on the first match; true means one of these paths plus su names an existing
            // file.
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return isRooted;
    }

    public static void sessionTimeOut(Context context){
        // Replaces the content of fl_main_activity under the tag SPLASH_FRAGMENT; the two boolean
        // flags go to AppUtils as given.
        AppUtils.getInstance().replaceFragment(context, SplashFragment.newInstance(),
                "SPLASH_FRAGMENT", R.id.fl_main_activity,false,true);
    }
}
