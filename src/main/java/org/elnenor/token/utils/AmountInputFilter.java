package org.elnenor.token.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps an amount field to a rupee amount: digits with at most one decimal point and two digits
 * after it, e.g. "120", "0.5" or "99.50". An edit that would give any other text is refused.
 */
public class AmountInputFilter implements InputFilter {

    private static final Pattern AMOUNT = Pattern.compile("\\d*(\\.\\d{0,2})?");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        // null keeps the edit as typed, "" drops it
        return AMOUNT.matcher(result).matches() ? null : "";
    }
}
