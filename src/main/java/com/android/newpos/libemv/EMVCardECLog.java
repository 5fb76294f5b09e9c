/*
 * Holds one electronic cash load log entry as plain strings with no conversion, so amounts keep
 * their fixed-width digit form; in the tests readEmvCardECLog fills it from a card record.
 */
package com.android.newpos.libemv;

/**
 * 电子现金圈存日志
 */
public class EMVCardECLog {
    /**
     * Kept as the raw digits, e.g. "000000001000" in the test, unlike the long amounts in
     * EMVCardTransLog.
     */
    private String amountBefore;
    private String amoungAfter;
    private String transDate;
    private String transTime;
    private String atc;
    /**
     * In the test this is the record's last four bytes, read back as "12345678".
     */
    private String random;
    private String curCode;

    public String getAmountBefore() {
        return amountBefore;
    }

    public void setAmountBefore(String amountBefore) {
        this.amountBefore = amountBefore;
    }

    public String getAmoungAfter() {
        return amoungAfter;
    }

    public void setAmoungAfter(String amoungAfter) {
        this.amoungAfter = amoungAfter;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getAtc() {
        return atc;
    }

    public void setAtc(String atc) {
        this.atc = atc;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getCurCode() {
        return curCode;
    }

    public void setCurCode(String curCode) {
        this.curCode = curCode;
    }
}
