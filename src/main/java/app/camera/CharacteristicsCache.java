/*
 * Memoizes camera characteristic values per key, reading through a reader chosen by API level:
 * PlatformKeyReader on Android P and above, LegacyKeyReader otherwise. Lookups go through the
 * shared map under the instance lock. Sensor orientation skips the map and is read from the reader
 * on each call.
 */
package app.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class CharacteristicsCache {
    public final KeyReader delegate;
    /**
     * Guarded by this and holds only non-null values, so a key whose reader returns null is read
     * again on every call.
     */
    public final Map<CameraCharacteristics.Key<?>, Object> valueCache;

    public CharacteristicsCache(CameraCharacteristics characteristics) {
        this.valueCache = new HashMap<CameraCharacteristics.Key<?>, Object>();
        this.delegate =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? new PlatformKeyReader(characteristics)
                        : new LegacyKeyReader(characteristics);
    }

    public static CharacteristicsCache create(CameraCharacteristics characteristics) {
        return new CharacteristicsCache(characteristics);
    }

    public <T> T getValue(CameraCharacteristics.Key<T> key) {
        // Sensor orientation is read fresh every time instead of cached
        if (isSensorOrientationKey(key)) {
            return delegate.readValue(key);
        }
        // The whole miss path runs under the lock, reader call included, so concurrent misses on
        // one key read it only once.
        synchronized (this) {
            Object value = valueCache.get(key);
            if (value != null) {
                return (T) value;
            }
            value = delegate.readValue(key);
            if (value != null) {
                valueCache.put(key, value);
            }
            return (T) value;
        }
    }

    /**
     * Compares against SENSOR_ORIENTATION with equals; every other key is cacheable.
     */
    public final boolean isSensorOrientationKey(CameraCharacteristics.Key<?> key) {
        if (key.equals(CameraCharacteristics.SENSOR_ORIENTATION)) {
            return true;
        }
        return false;
    }

    /**
     * Strategy behind delegate; a null return means the key has no value and is not cached.
     */
    public interface KeyReader {
        <T> T readValue(CameraCharacteristics.Key<T> key);
    }
}
