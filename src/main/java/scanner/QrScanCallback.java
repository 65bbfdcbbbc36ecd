package scanner;

/**
 * What QrCodeAnalyzer reports for a camera frame: the text of a QR code it read, or a code it found
 * but could not read.
 */
public interface QrScanCallback {
    void onQrScanned(String result);

    void onScanFailed();
}
