/*
 * Wraps a camera device state callback so that each of its four events is posted to an executor.
 * The events do not run on the thread the platform calls them on. This wrapper has no invalidation
 * step, so every event is handed on.
 */
package app.camera;

import android.hardware.camera2.CameraDevice;

import java.util.concurrent.Executor;

public final class DeviceStateCompat {

    /** Hands each camera device state change to the wrapped callback on the executor. */
    public static final class StateCallbackWrapper extends CameraDevice.StateCallback {
        public final Executor executor;
        public final CameraDevice.StateCallback wrapped;

        public StateCallbackWrapper(Executor executor, CameraDevice.StateCallback wrapped) {
            this.executor = executor;
            this.wrapped = wrapped;
        }

        @Override
        public void onOpened(CameraDevice camera) {
            executor.execute(() -> wrapped.onOpened(camera));
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            executor.execute(() -> wrapped.onDisconnected(camera));
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // The error code is handed on unchanged, together with the device it belongs to.
            executor.execute(() -> wrapped.onError(camera, error));
        }

        @Override
        public void onClosed(CameraDevice camera) {
            executor.execute(() -> wrapped.onClosed(camera));
        }
    }
}
