/*
 * Holds electronic cash balances for up to two currencies, each as a code string and a long
 * balance; in the tests readECBlance fills it for both contact and contactless reads.
 */
package com.android.newpos.libemv;

/**
 * 电子现金余额
 */
public class PBOCECBalance {
    private String firstCurrencyCode;
    /**
     * The test reads 000000010000 into 10000; with no application loaded it expects " " for both
     * currency codes.
     */
    private long firstCurrencyBalance;
    private String secondCurrencyCode;
    private long secondCurrencyBalance;

    public String getFirstCurrencyCode() {
        return firstCurrencyCode;
    }

    public void setFirstCurrencyCode(String firstCurrencyCode) {
        this.firstCurrencyCode = firstCurrencyCode;
    }

    public long getFirstCurrencyBalance() {
        return firstCurrencyBalance;
    }

    public void setFirstCurrencyBalance(long firstCurrencyBalance) {
        this.firstCurrencyBalance = firstCurrencyBalance;
    }

    public String getSecondCurrencyCode() {
        return secondCurrencyCode;
    }

    public void setSecondCurrencyCode(String secondCurrencyCode) {
        this.secondCurrencyCode = secondCurrencyCode;
    }

    public long getSecondCurrencyBalance() {
        return secondCurrencyBalance;
    }

    public void setSecondCurrencyBalance(long secondCurrencyBalance) {
        this.secondCurrencyBalance = secondCurrencyBalance;
    }
}
