package app.camera;

import android.hardware.camera2.CameraCharacteristics;

/** The reader for Android P and later; values are read the same way as before P. */
public class PlatformKeyReader extends LegacyKeyReader {
    public PlatformKeyReader(CameraCharacteristics characteristics) {
        super(characteristics);
    }
}
