package org.elnenor.token.utils.model;

/**
 * One active token of the wallet: its denomination and serial number.
 */
public class TokenSort {

    private final double denomination;
    private final String serialNumber;

    public TokenSort(double denomination, String serialNumber) {
        this.denomination = denomination;
        this.serialNumber = serialNumber;
    }

    public double getDenomination() {
        return denomination;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
