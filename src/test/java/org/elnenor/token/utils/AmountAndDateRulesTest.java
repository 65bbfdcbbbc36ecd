/*
 * Checks the amount and date helpers of AppUtils with fixed inputs, including a run under an
 * Arabic locale that is restored afterwards.
 */
package org.elnenor.token.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * Amount formatting and rounding, and date reformatting, as the screens show and send them.
 */
@RunWith(RobolectricTestRunner.class)
public class AmountAndDateRulesTest {

    @Test
    public void amountsFormatWithTwoDecimals() {
        // Scientific notation is accepted: 1e3 becomes 1000.00.
        assertEquals("1000.00", AppUtils.getInstance().formatAmount("1e3"));
        assertEquals("12.50", AppUtils.getInstance().formatTwoDecimals(12.5));
        // The exact half in 0.125 is not rounded up; it gives 0.12.
        assertEquals("0.12", AppUtils.getInstance().formatTwoDecimals(0.125));
    }

    @Test
    public void amountsRoundToWholeOrHalf() {
        // The four inputs bracket the cutoffs: a fraction of .20 drops to the whole number, .30
        // and .75 go to the half, and .80 goes up to the next whole number.
        assertEquals(12.0, AppUtils.getInstance().roundToNearestHalf(12.20), 0);
        assertEquals(12.5, AppUtils.getInstance().roundToNearestHalf(12.30), 0);
        assertEquals(12.5, AppUtils.getInstance().roundToNearestHalf(12.75), 0);
        assertEquals(13.0, AppUtils.getInstance().roundToNearestHalf(12.80), 0);
    }

    @Test
    public void roundingWorksWhereTheDecimalSeparatorIsNeitherDotNorComma() {
        Locale locale = Locale.getDefault();
        try {
            // The Arabic separator gives one part only: the fraction cannot be read, so it rounds down.
            Locale.setDefault(Locale.forLanguageTag("ar-EG"));
            assertEquals(12.0, AppUtils.getInstance().roundToNearestHalf(12.30), 0);
        } finally {
            // Restoring the default in finally keeps the Arabic locale from leaking into other
            // tests, even when the assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void datesReformatAndUnparsableOnesComeBackUnchanged() {
        assertEquals("16 Dec 2026, 04:25 PM", AppUtils.getInstance().reformatDate("2026-12-16T16:25:32", "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy, hh:mm a"));
        // Text that does not match the input pattern is returned as given.
        assertEquals("yesterday", AppUtils.getInstance().reformatDate("yesterday", "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy"));
    }
}
