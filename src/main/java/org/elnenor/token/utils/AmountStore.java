package org.elnenor.token.utils;

/**
 * Holds the wallet balance that AppUtils.computeTokenBalance writes after each balance refresh,
 * and whether the bank selection was opened to add an account rather than during onboarding.
 */
public class AmountStore {

    private static AmountStore mInstance;

    private String balance;
    private boolean bankAccountFlow;

    private AmountStore() {
    }

    /**
     * Starts a fresh store; MainActivity calls it before the first screen is shown.
     */
    public static void initialize() {
        mInstance = new AmountStore();
    }

    public static AmountStore getInstance() {
        if (mInstance == null) {
            mInstance = new AmountStore();
        }
        return mInstance;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public boolean isBankAccountFlow() {
        return bankAccountFlow;
    }

    public void setBankAccountFlow(boolean bankAccountFlow) {
        this.bankAccountFlow = bankAccountFlow;
    }
}
