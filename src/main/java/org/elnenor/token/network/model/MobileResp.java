/*
 * Plain holder for a reply's values, each kept as a string with a getter and a setter; nothing is
 * parsed, checked or converted, so every value comes back exactly as set, and a field never set
 * reads as null.
 */
package org.elnenor.token.network.model;

public class MobileResp {
    /**
     * The four limits stay text here, so a caller that compares amounts or token counts has to
     * parse them and deal with null or non-numeric values.
     */
    public String perTxnAmountLimit;
    public String perTxnTokensLimit;
    public String walletMaxAmountLimit;
    public String walletMaxTokensLimit;
    /**
     * code, result and loginToken are separate fields, and setting one never changes another.
     */
    public String code;
    public String disputeText;
    public String phone;
    /**
     * Kept as plain text, so no date or time check happens in this class.
     */
    public String exp;
    public String result;
    public String loginToken;

    public String getCode() {
        return code;
    }

    public String getDisputeText() {
        return disputeText;
    }

    public String getExp() {
        return exp;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getPerTxnAmountLimit() {
        return perTxnAmountLimit;
    }

    public String getPerTxnTokensLimit() { return perTxnTokensLimit; }

    public String getPhone() {
        return phone;
    }

    public String getResult() {
        return result;
    }

    public String getWalletMaxAmountLimit() {
        return walletMaxAmountLimit;
    }

    public String getWalletMaxTokensLimit() {
        return walletMaxTokensLimit;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDisputeText(String disputeText) {
        this.disputeText = disputeText;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setPerTxnAmountLimit(String perTxnAmountLimit) {
        this.perTxnAmountLimit = perTxnAmountLimit;
    }

    public void setPerTxnTokensLimit(String perTxnTokensLimit) {
        this.perTxnTokensLimit = perTxnTokensLimit;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setWalletMaxAmountLimit(String walletMaxAmountLimit) {
        this.walletMaxAmountLimit = walletMaxAmountLimit;
    }

    public void setWalletMaxTokensLimit(String walletMaxTokensLimit) {
        this.walletMaxTokensLimit = walletMaxTokensLimit;
    }
}
