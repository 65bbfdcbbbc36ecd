package app.camera;

import android.hardware.camera2.CameraAccessException;

/** A camera access failure; the platform exception, with its reason, is the cause. */
public class CameraAccessWrapperException extends Exception {
    public CameraAccessWrapperException(CameraAccessException cause) {
        super(cause.getMessage(), cause);
    }

    public static CameraAccessWrapperException wrap(CameraAccessException e) {
        return new CameraAccessWrapperException(e);
    }
}
