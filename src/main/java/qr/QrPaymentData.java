/*
 * A plain holder filled through setters: the two flags mark a code to turn down, and the other
 * fields keep the QR's values as text, unparsed.
 */
package qr;

/**
 * What a scanned payment QR carries, as AppUtils.parseQrData reads it. A UPI code is invalid for
 * this wallet; a collect code is expired more than a minute after its QRexpire time.
 */
public class QrPaymentData {

    /**
     * Set for a code this wallet doesn't pay; it is kept apart from expired, so a reader checks
     * both.
     */
    private boolean invalid;
    private boolean expired;
    private String payeeVpa;
    private String payeeName;
    /**
     * Kept as the QR's text; no number parsing or currency check happens here.
     */
    private String amount;
    private String currency;
    private String orgId;
    /**
     * Raw text from the code; the comparison that sets expired is done by the parser, not by this
     * class.
     */
    private String qrTimestamp;
    private String qrExpiry;

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public String getPayeeVpa() {
        return payeeVpa;
    }

    public void setPayeeVpa(String payeeVpa) {
        this.payeeVpa = payeeVpa;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getQrTimestamp() {
        return qrTimestamp;
    }

    public void setQrTimestamp(String qrTimestamp) {
        this.qrTimestamp = qrTimestamp;
    }

    public String getQrExpiry() {
        return qrExpiry;
    }

    public void setQrExpiry(String qrExpiry) {
        this.qrExpiry = qrExpiry;
    }
}
