package app.model.transfer;

/**
 * The payer's credentials an approval of a collect request carries: the PIN block, the device's
 * token and the payment signature.
 */
public class EmptyPayload {
    public String pin = "";
    public String token = "";
    public String sign = "";
}
