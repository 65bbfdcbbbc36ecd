/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve: the analysis use case,
 * which hands each frame to its analyzer on the analyzer's executor, as a YUV_420_888 image whose
 * first plane holds the frame's luminance (Y), one byte per pixel.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int STRATEGY_BLOCK_PRODUCER = 1;

    /** Reads the frames. It must close each image it is given. */
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public void onFrame(Bitmap frame) {
        Executor target = executor;
        Analyzer reader = analyzer;
        if (target == null || reader == null) {
            return;
        }
        ImageProxy image = luminanceImage(frame);
        target.execute(() -> reader.analyze(image));
    }

    /** Y = 0.299 R + 0.587 G + 0.114 B of each pixel, rows packed without padding. */
    private static ImageProxy luminanceImage(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] luma = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            luma[i] = (byte) ((299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000);
        }
        ImageProxy.PlaneProxy plane = new ImageProxy.PlaneProxy() {
            @Override
            public int getRowStride() {
                return width;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }

            @Override
            public ByteBuffer getBuffer() {
                return ByteBuffer.wrap(luma);
            }
        };
        return new ImageProxy() {
            @Override
            public int getFormat() {
                return ImageFormat.YUV_420_888;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public PlaneProxy[] getPlanes() {
                return new PlaneProxy[]{plane};
            }

            @Override
            public void close() {
                // A one-image camera keeps no buffers to hand back.
            }
        };
    }

    /**
     * The frame keeps the size of the image the camera is pointed at; resolution, backpressure and
     * queue depth change nothing for a camera that shows one image at a time.
     */
    public static final class Builder {
        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setImageQueueDepth(int depth) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
