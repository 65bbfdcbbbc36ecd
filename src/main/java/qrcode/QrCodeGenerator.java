package qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;

import org.elnenor.token.utils.ErrorLogger;

/**
 * Makes the QR image of a payment URI, with a logo drawn in its centre.
 */
public class QrCodeGenerator {

    /**
     * Returns a 1000×1000 QR bitmap of the payload with the logo centred on it, or null when the
     * payload cannot be encoded.
     */
    public Bitmap generateQrCode(Context context, String payload, int logoDrawable) {
        try {
            Bitmap qrBitmap = new QrBitmapEncoder().createBitmap(new MultiFormatWriter().encode(payload, BarcodeFormat.QR_CODE, 1000, 1000));
            Bitmap logo = BitmapFactory.decodeResource(context.getResources(), logoDrawable);
            // A logo that cannot be decoded leaves the plain code, which still scans.
            if (logo != null) {
                new Canvas(qrBitmap).drawBitmap(logo, (qrBitmap.getWidth() - logo.getWidth()) / 2f, (qrBitmap.getHeight() - logo.getHeight()) / 2f, null);
            }
            return qrBitmap;
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
        return null;
    }
}
