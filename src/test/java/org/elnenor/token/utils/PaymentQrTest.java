/*
 * Builds payment QR text with buildQrUri and reads it back with parseQrData, checking the fields,
 * expiry and validity that come out.
 */
package org.elnenor.token.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qr.QrPaymentData;

/**
 * The payment QR text the receive screens build and the scan screen reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentQrTest {

    @Test
    public void collectQrReadsBackWithItsPayeeAmountAndLiveExpiry() {
        // A non-empty amount makes this a collect QR with a timestamp and an expiry.
        String uri = AppUtils.getInstance().buildQrUri(RuntimeEnvironment.getApplication(), "Asha Rao", "9800000001@tsp", "150.00");

        QrPaymentData data = AppUtils.getInstance().parseQrData(uri);

        assertEquals("9800000001@tsp", data.getPayeeVpa());
        assertEquals("Asha Rao", data.getPayeeName());
        assertEquals("150.00", data.getAmount());
        assertFalse(data.isInvalid());
        assertFalse(data.isExpired());
        // The expiry is set 15 minutes after the timestamp, both read in the pattern given here.
        assertEquals(15, AppUtils.getInstance().minutesBetween(data.getQrTimestamp(), data.getQrExpiry(), "yyyy-MM-dd HH:mm:ss z"));
    }

    @Test
    public void payQrHasNoAmountAndNeverExpires() {
        // An empty amount gives a pay QR: no amount and no expiry, so it cannot expire.
        QrPaymentData data = AppUtils.getInstance().parseQrData(AppUtils.getInstance().buildQrUri(RuntimeEnvironment.getApplication(), "Asha", "a@tsp", ""));
        assertNull(data.getAmount());
        assertNull(data.getQrExpiry());
        assertFalse(data.isExpired());
    }

    @Test
    public void collectQrPastItsExpiryIsExpiredAndUpiQrIsInvalid() {
        // A fixed timestamp and expiry far in the past, fifteen minutes apart.
        QrPaymentData old = AppUtils.getInstance().parseQrData("DigitalRupee://collect?pa=a@tsp&am=5&pn=A&cu=INR&mode=22&orgid=129026"
                + "&QRts=2020-01-01 10:00:00 GMT&QRexpire=2020-01-01 10:15:00 GMT&ver=01&qrMedium=02");
        assertTrue(old.isExpired());

        // A upi scheme is read but marked invalid, while an unrelated link gives null.
        assertTrue(AppUtils.getInstance().parseQrData("upi://pay?pa=a@bank&pn=A").isInvalid());
        assertNull(AppUtils.getInstance().parseQrData("https://example.org"));
    }
}
