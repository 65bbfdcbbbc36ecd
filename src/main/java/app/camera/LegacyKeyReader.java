/*
 * Adapts a CameraCharacteristics object to the KeyReader interface. Each lookup goes straight to
 * the platform's get method, and nothing is cached here.
 */
package app.camera;

import android.hardware.camera2.CameraCharacteristics;

/** Reads each value straight from the platform characteristics. */
public class LegacyKeyReader implements CharacteristicsCache.KeyReader {
    public final CameraCharacteristics characteristics;

    public LegacyKeyReader(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    @Override
    public <T> T readValue(CameraCharacteristics.Key<T> key) {
        // CameraCharacteristics.get returns null when the device does not report the key.
        return characteristics.get(key);
    }
}
