/*
 * Holds one card transaction log entry in which every value field is paired with a boolean Exist
 * flag. The flags default to false and are set separately from the values. An unset amount reads
 * as 0 and an unset string as null, so a reader must check the flag before trusting the value. The
 * tests fill it from logs built from a tag format list, and from load record blocks through
 * PBOCUtil.transferCardLog.
 */
package com.android.newpos.libemv;

/**
 * 卡片交易日志
 */
public class EMVCardTransLog {
    /**
     * Parsed from the six-byte amount in the record, so 000000001000 becomes 1000; for load
     * records the test expects after minus before, 3000 - 1000 = 2000.
     */
    private long amount;
    private boolean amountExist;
    private long otherAmount;
    private boolean otherAmountExist;
    /**
     * The length depends on the source: "261201" from a format-list log, but "20261201" with a
     * century prefix from a load record block.
     */
    private String transDate;
    private boolean dateExist;
    private String transTime;
    private boolean timeExist;
    /**
     * Kept as hex digits, e.g. "0012" from the two-byte counter.
     */
    private String ATC;
    private boolean ATCExist;
    /**
     * Taken as a raw byte, not decoded as BCD, so "31" reads 0x31; Java bytes are signed, so
     * values from 0x80 up come back negative unless masked with 0xFF.
     */
    private byte transType;
    private boolean transTypeExist;
    private String countryCode;
    private boolean countryCodeExist;
    private String currencyCode;
    private boolean currencyExist;
    /**
     * May carry trailing filler; the test trims it before comparing to "SHOP".
     */
    private String merchName;
    private boolean merchNameExist;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public boolean isAmountExist() {
        return amountExist;
    }

    public void setAmountExist(boolean amountExist) {
        this.amountExist = amountExist;
    }

    public long getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(long otherAmount) {
        this.otherAmount = otherAmount;
    }

    public boolean isOtherAmountExist() {
        return otherAmountExist;
    }

    public void setOtherAmountExist(boolean otherAmountExist) {
        this.otherAmountExist = otherAmountExist;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public boolean isDateExist() {
        return dateExist;
    }

    public void setDateExist(boolean dateExist) {
        this.dateExist = dateExist;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public boolean isTimeExist() {
        return timeExist;
    }

    public void setTimeExist(boolean timeExist) {
        this.timeExist = timeExist;
    }

    public String getATC() {
        return ATC;
    }

    public void setATC(String ATC) {
        this.ATC = ATC;
    }

    public boolean isATCExist() {
        return ATCExist;
    }

    public void setATCExist(boolean ATCExist) {
        this.ATCExist = ATCExist;
    }

    public byte getTransType() {
        return transType;
    }

    public void setTransType(byte transType) {
        this.transType = transType;
    }

    public boolean isTransTypeExist() {
        return transTypeExist;
    }

    public void setTransTypeExist(boolean transTypeExist) {
        this.transTypeExist = transTypeExist;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isCountryCodeExist() {
        return countryCodeExist;
    }

    public void setCountryCodeExist(boolean countryCodeExist) {
        this.countryCodeExist = countryCodeExist;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public boolean isCurrencyExist() {
        return currencyExist;
    }

    public void setCurrencyExist(boolean currencyExist) {
        this.currencyExist = currencyExist;
    }

    public String getMerchName() {
        return merchName;
    }

    public void setMerchName(String merchName) {
        this.merchName = merchName;
    }

    public boolean isMerchNameExist() {
        return merchNameExist;
    }

    public void setMerchNameExist(boolean merchNameExist) {
        this.merchNameExist = merchNameExist;
    }
}
