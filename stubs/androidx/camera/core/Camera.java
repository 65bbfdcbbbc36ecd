/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve: the camera that
 * ProcessCameraProvider.bindToLifecycle returns. The QR scanner keeps it and calls nothing on it.
 */
package androidx.camera.core;

public interface Camera {
}
