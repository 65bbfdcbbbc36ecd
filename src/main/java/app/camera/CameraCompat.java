/*
 * Puts camera manager access behind an interface. Its methods take an executor for callbacks and
 * report access failures as CameraAccessWrapperException. A callback wrapper posts each
 * availability event to an executor until it is invalidated. Its lock makes the invalid check and
 * the post one step with respect to invalidate. So once invalidate returns, no new event is
 * posted, though events already posted still run on the executor.
 */
package app.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;

import java.util.concurrent.Executor;

public final class CameraCompat {

    /** The camera manager calls, with callbacks run on the caller's executor. */
    public interface CameraManagerCompat {
        void registerAvailabilityCallback(Executor executor, CameraManager.AvailabilityCallback callback);

        void unregisterAvailabilityCallback(CameraManager.AvailabilityCallback callback);

        CameraCharacteristics getCameraCharacteristics(String cameraId) throws CameraAccessWrapperException;

        void openCamera(String cameraId, Executor executor, CameraDevice.StateCallback callback) throws CameraAccessWrapperException;

        String[] getCameraIdList() throws CameraAccessWrapperException;
    }

    /**
     * Hands each availability change to the wrapped callback on the executor; after invalidate()
     * nothing more is handed on.
     */
    public static final class AvailabilityCallbackWrapper extends CameraManager.AvailabilityCallback {
        public final Executor executor;
        public final CameraManager.AvailabilityCallback wrapped;
        /**
         * Set to true only by invalidate and never set back. All reads and writes here happen
         * under the lock.
         */
        public volatile boolean invalid = false;
        private final Object lock = new Object();

        public AvailabilityCallbackWrapper(Executor executor, CameraManager.AvailabilityCallback wrapped) {
            this.executor = executor;
            this.wrapped = wrapped;
        }

        public void invalidate() {
            // Taking the lock waits for any callback that is posting at that moment. After this
            // returns, no new post can start.
            synchronized (lock) {
                invalid = true;
            }
        }

        @Override
        public void onCameraAvailable(String cameraId) {
            synchronized (lock) {
                // The lambda captures cameraId, and the wrapped callback gets it later on an
                // executor thread, not on the thread that called this method.
                if (!invalid) executor.execute(() -> wrapped.onCameraAvailable(cameraId));
            }
        }

        @Override
        public void onCameraUnavailable(String cameraId) {
            synchronized (lock) {
                if (!invalid) executor.execute(() -> wrapped.onCameraUnavailable(cameraId));
            }
        }

        @Override
        public void onCameraAccessPrioritiesChanged() {
            synchronized (lock) {
                if (!invalid) executor.execute(() -> wrapped.onCameraAccessPrioritiesChanged());
            }
        }
    }
}
