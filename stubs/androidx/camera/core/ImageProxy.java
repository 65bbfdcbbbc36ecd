/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve: one camera frame as
 * the analyzer reads it.
 */
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {

    /** One plane of the frame's pixels. */
    interface PlaneProxy {
        int getRowStride();

        int getPixelStride();

        ByteBuffer getBuffer();
    }

    int getFormat();

    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    /** Hands the frame back to the camera. */
    @Override
    void close();
}
