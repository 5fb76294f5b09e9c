// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
package com.pos.device.emv;

public class CoreParam {
    private byte[] terminalCountryCode;
    private byte[] transactionCurrencyCode;
    private byte[] merchantId;
    private int merchantNameLocLen;
    private byte[] merchantNameLoc;
    private byte[] merchantCateCode;
    private byte[] referCurrencyCode;
    private int referCurrencyExponent;
    private int referCurrencyCoefficient;
    private int transactionCurrencyExponent;
    private byte[] terminalId;
    private IEMVHandler.EMVTransType transactionType;

    public byte[] getTerminalCountryCode() {
        return terminalCountryCode;
    }

    public void setTerminalCountryCode(byte[] terminalCountryCode) {
        this.terminalCountryCode = terminalCountryCode;
    }

    public byte[] getTransactionCurrencyCode() {
        return transactionCurrencyCode;
    }

    public void setTransactionCurrencyCode(byte[] transactionCurrencyCode) {
        this.transactionCurrencyCode = transactionCurrencyCode;
    }

    public byte[] getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(byte[] merchantId) {
        this.merchantId = merchantId;
    }

    public int getMerchantNameLocLen() {
        return merchantNameLocLen;
    }

    public void setMerchantNameLocLen(int merchantNameLocLen) {
        this.merchantNameLocLen = merchantNameLocLen;
    }

    public byte[] getMerchantNameLoc() {
        return merchantNameLoc;
    }

    public void setMerchantNameLoc(byte[] merchantNameLoc) {
        this.merchantNameLoc = merchantNameLoc;
    }

    public byte[] getMerchantCateCode() {
        return merchantCateCode;
    }

    public void setMerchantCateCode(byte[] merchantCateCode) {
        this.merchantCateCode = merchantCateCode;
    }

    public byte[] getReferCurrencyCode() {
        return referCurrencyCode;
    }

    public void setReferCurrencyCode(byte[] referCurrencyCode) {
        this.referCurrencyCode = referCurrencyCode;
    }

    public int getReferCurrencyExponent() {
        return referCurrencyExponent;
    }

    public void setReferCurrencyExponent(int referCurrencyExponent) {
        this.referCurrencyExponent = referCurrencyExponent;
    }

    public int getReferCurrencyCoefficient() {
        return referCurrencyCoefficient;
    }

    public void setReferCurrencyCoefficient(int referCurrencyCoefficient) {
        this.referCurrencyCoefficient = referCurrencyCoefficient;
    }

    public int getTransactionCurrencyExponent() {
        return transactionCurrencyExponent;
    }

    public void setTransactionCurrencyExponent(int transactionCurrencyExponent) {
        this.transactionCurrencyExponent = transactionCurrencyExponent;
    }

    public byte[] getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(byte[] terminalId) {
        this.terminalId = terminalId;
    }

    public void setTransactionType(IEMVHandler.EMVTransType transactionType) {
        this.transactionType = transactionType;
    }
}
