/*
 * Money defaults: zero as two-decimal text, and a decimal-place count of 12.
 */
package app.wallet;

public interface AmountConstants {
    String zeroAmount = "0.00";
    int decimalPlaces = 12;
}
