package org.elnenor.token.getCredential.model.request;

/**
 * Trust of a credential request, sent as JSON: the signed digest under the key of its flow
 * (binding, pay, kyc or changeTpin). Unset keys stay null and are left out.
 */
public class Trust {
    private String binding;
    private String pay;
    private String kyc;
    private String changeTpin;

    public void setBinding(String binding) {
        this.binding = binding;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public void setKyc(String kyc) {
        this.kyc = kyc;
    }

    public void setChangeTpin(String changeTpin) {
        this.changeTpin = changeTpin;
    }
}
