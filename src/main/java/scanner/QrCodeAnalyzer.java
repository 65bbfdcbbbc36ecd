package scanner;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;

/**
 * Reads QR codes from camera frames. The luminance (first) plane of each frame goes to ZXing; a
 * decoded code is reported with onQrScanned, a code that is seen but can't be read with
 * onScanFailed, and a frame without any code is passed over silently.
 */
public class QrCodeAnalyzer implements ImageAnalysis.Analyzer {
    public final QrScanCallback callback;
    public final QRCodeReader reader = new QRCodeReader();

    public QrCodeAnalyzer(QrScanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void analyze(@NonNull ImageProxy image) {
        try {
            ImageProxy.PlaneProxy luminance = image.getPlanes()[0];
            ByteBuffer buffer = luminance.getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            // The row stride can be wider than the image; the source reads only the image's width.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                    luminance.getRowStride(), image.getHeight(), 0, 0,
                    image.getWidth(), image.getHeight(), false);
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            callback.onQrScanned(text);
        } catch (NotFoundException e) {
            // No code in this frame: wait for the next one.
        } catch (FormatException | ChecksumException e) {
            callback.onScanFailed();
        } finally {
            image.close();
        }
    }
}
