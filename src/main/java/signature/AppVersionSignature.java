/*
 * Builds one Glide cache Key per package from the app's version code and keeps it in a
 * process-wide map, so cached images can be tied to the installed version. getVersionKey reads the
 * map and creates a key only when none is stored.
 */
package signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class AppVersionSignature {
    public static final ConcurrentMap<String, Key> keyCache = new ConcurrentHashMap<>();

    public static PackageInfo fetchPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
        }
        return null;
    }

    public static Key getVersionKey(Context context) {
        String packageName = context.getPackageName();
        Key key = keyCache.get(packageName);

        if (key == null) {
            key = createKey(context);
            // If another thread stored a key first, that key wins, so all callers end up with the
            // same instance.
            Key alreadyInCache = keyCache.putIfAbsent(packageName, key);
            if(alreadyInCache != null) {
                key = alreadyInCache;
            }
        }

        return key;
    }

    public static Key createKey(Context context) {
        String versionCode = getVersionSignature(fetchPackageInfo(context));
        return new ObjectKey(versionCode);
    }

    public static String getVersionSignature(PackageInfo packageInfo) {
        // Without package info a random UUID is used; because the key is cached, it stays fixed
        // for the process but differs on each run.
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    }
}
