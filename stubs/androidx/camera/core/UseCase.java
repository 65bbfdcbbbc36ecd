/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve: only the members the
 * QR scanner calls. Its camera is a device: ProcessCameraProvider.pointAt(image) (the start or a
 * test) shows it an image, and each bound use case gets a frame of that image.
 */
package androidx.camera.core;

import android.graphics.Bitmap;

/**
 * A use of the camera (preview or analysis) that ProcessCameraProvider binds.
 */
public abstract class UseCase {
    /**
     * Receives one frame of what the camera sees while this use case is bound (stand-in plumbing,
     * called by ProcessCameraProvider).
     */
    public abstract void onFrame(Bitmap frame);
}
