/*
 * Payment-system names; upiSystem equals ExtraKeys.upiName, since both hold UPI.
 */
package app.wallet;

public interface PaymentSystems {
    String upiSystem = "UPI";
    String eRupeeSystem = "ERUPEE";
}
