/*
 * Request codes held as two-digit strings, from 51 through 56.
 */
package app.wallet;

public interface RequestCodes {
    String code51="51";
    String code52="52";
    String code53="53";
    String code54="54";
    String code55="55";
    String code56="56";
}
