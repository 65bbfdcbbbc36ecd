package org.elnenor.token.utils;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The amount fields of the load, send and receive screens take a rupee amount only.
 */
@RunWith(RobolectricTestRunner.class)
public class AmountInputFilterTest {

    private static String type(String keys) {
        SpannableStringBuilder field = new SpannableStringBuilder();
        field.setFilters(new InputFilter[]{new AmountInputFilter()});
        for (char key : keys.toCharArray()) {
            field.append(key);
        }
        return field.toString();
    }

    @Test
    public void keepsDigitsWithOnePointAndTwoDecimals() {
        assertEquals("120.50", type("120.50"));
        assertEquals("0.5", type("0.5"));
        // a third decimal, a second point and letters are refused
        assertEquals("9.99", type("9.999"));
        assertEquals("1.23", type("1.2.3"));
        assertEquals("15", type("1e5"));
    }
}
