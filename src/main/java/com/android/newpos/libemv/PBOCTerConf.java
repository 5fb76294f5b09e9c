/*
 * Holds terminal-wide settings that setTerConf stores and getTerConf returns, as the tests check
 * field by field; setTerConf refuses a null configuration with -1. Codes and capabilities are hex
 * or digit strings, while exponents and terminal type are ints. It is Serializable.
 */
package com.android.newpos.libemv;

import java.io.Serializable;

/**
 * 终端参数
 */
public class PBOCTerConf implements Serializable {
    /**
     * A three-byte hex string in the test, "E0F9C8"; the extended form below uses five bytes,
     * "6000F0A001".
     */
    private String capability;
    private String extCapability;
    /**
     * An int, e.g. 0x22 in the test, which round-trips unchanged.
     */
    private int termType;
    private String countryCode;
    /**
     * A four-digit string such as "0156"; the reference currency code uses the same form.
     */
    private String transCurrCode;
    /**
     * Number of decimal places, 2 in the test for both currencies.
     */
    private int transCurrExp;
    private String referCurrCode;
    private int referCurrExp;
    private long referCurrCon;
    /**
     * Fifteen characters in the test; the terminal ID has eight.
     */
    private String merchId;
    private String merchName;
    private String merchCateCode;
    private String termId;

    public String getCapability() {
        return capability;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public String getExtCapability() {
        return extCapability;
    }

    public void setExtCapability(String extCapability) {
        this.extCapability = extCapability;
    }

    public int getTermType() {
        return termType;
    }

    public void setTermType(int termType) {
        this.termType = termType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getTransCurrCode() {
        return transCurrCode;
    }

    public void setTransCurrCode(String transCurrCode) {
        this.transCurrCode = transCurrCode;
    }

    public int getTransCurrExp() {
        return transCurrExp;
    }

    public void setTransCurrExp(int transCurrExp) {
        this.transCurrExp = transCurrExp;
    }

    public String getReferCurrCode() {
        return referCurrCode;
    }

    public void setReferCurrCode(String referCurrCode) {
        this.referCurrCode = referCurrCode;
    }

    public int getReferCurrExp() {
        return referCurrExp;
    }

    public void setReferCurrExp(int referCurrExp) {
        this.referCurrExp = referCurrExp;
    }

    public long getReferCurrCon() {
        return referCurrCon;
    }

    public void setReferCurrCon(long referCurrCon) {
        this.referCurrCon = referCurrCon;
    }

    public String getMerchId() {
        return merchId;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }

    public String getMerchName() {
        return merchName;
    }

    public void setMerchName(String merchName) {
        this.merchName = merchName;
    }

    public String getMerchCateCode() {
        return merchCateCode;
    }

    public void setMerchCateCode(String merchCateCode) {
        this.merchCateCode = merchCateCode;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }
}
