/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve: the device's camera.
 * It has one lens, on the back. pointAt(image) (called by the start or a test, as a person points a
 * phone) sets what it sees; every bound use case then gets a frame of it, and each use case bound
 * later gets one when it is bound.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    /** What the camera sees; null while nothing is in front of it. */
    private static Bitmap scene;

    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(INSTANCE);
        return future;
    }

    /** Points the camera at an image (null: at nothing); the bound use cases get a frame of it. */
    public static void pointAt(Bitmap image) {
        scene = image;
        INSTANCE.showScene(new ArrayList<>(INSTANCE.bound));
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector,
                                  UseCase... useCases) {
        if (cameraSelector.lensFacing != null
                && cameraSelector.lensFacing != CameraSelector.LENS_FACING_BACK) {
            throw new IllegalArgumentException("No available camera can be found with the selector");
        }
        List<UseCase> added = new ArrayList<>();
        for (UseCase useCase : useCases) {
            if (!bound.contains(useCase)) {
                bound.add(useCase);
                added.add(useCase);
            }
        }
        showScene(added);
        return new Camera() {
        };
    }

    public void unbindAll() {
        bound.clear();
    }

    private void showScene(List<UseCase> useCases) {
        Bitmap frame = scene;
        if (frame == null) {
            return;
        }
        for (UseCase useCase : useCases) {
            useCase.onFrame(frame);
        }
    }
}
