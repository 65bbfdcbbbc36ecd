package org.elnenor.token.getCredential.model.request;

/**
 * One credential asked for: its type (PIN, CARD, DEVICE, ARQC), subtype (TPIN, NTPIN, OTP,
 * AADHAR, DEBITCARD, IDENTITY, SIGNATURE), data type and length, sent as JSON.
 */
public class CredAllowed {
    private String type;
    private String subtype;
    private String dType;
    private String dLength;

    public void setType(String type) {
        this.type = type;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setdType(String dType) {
        this.dType = dType;
    }

    public void setdLength(String dLength) {
        this.dLength = dLength;
    }
}
