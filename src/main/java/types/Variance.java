/*
 * Three variance kinds; the explicit constructor does nothing.
 */
package types;

public enum Variance {
    INVARIANT,
    IN,
    OUT;

    Variance() {
    }
}
