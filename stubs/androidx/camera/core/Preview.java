/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve: the preview use case,
 * which hands each frame to its surface provider (a PreviewView shows it).
 */
package androidx.camera.core;

import android.graphics.Bitmap;

public final class Preview extends UseCase {

    /** Where the preview frames go (stand-in: a frame is handed over as a bitmap). */
    public interface SurfaceProvider {
        void onFrame(Bitmap frame);
    }

    private SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    @Override
    public void onFrame(Bitmap frame) {
        if (surfaceProvider != null) {
            surfaceProvider.onFrame(frame);
        }
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
