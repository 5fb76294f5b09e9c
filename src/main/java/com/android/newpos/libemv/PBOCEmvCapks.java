/*
 * Holds one CA public key as hex strings plus an int key index, and is Serializable. The hash and
 * algorithm identifiers are fixed constants with no backing field.
 */
package com.android.newpos.libemv;

import java.io.Serializable;

/**
 * CA公钥参数
 */
public class PBOCEmvCapks implements Serializable {
    private String RID;
    /**
     * An int, so a one-byte index such as 0x80 may read as 128 or -128; the test compares it after
     * casting to byte.
     */
    private int keyID;
    private String modul;
    private String exponent;
    /**
     * The test expects 40 hex digits of SHA-1 over RID, index, modulus and exponent, even when a
     * longer check value was supplied.
     */
    private String checkSum;
    private String expDate;

    public String getRID() {
        return RID;
    }

    public void setRID(String RID) {
        this.RID = RID;
    }

    public int getKeyID() {
        return keyID;
    }

    public void setKeyID(int keyID) {
        this.keyID = keyID;
    }

    public String getModul() {
        return modul;
    }

    public void setModul(String modul) {
        this.modul = modul;
    }

    public String getExponent() {
        return exponent;
    }

    public void setExponent(String exponent) {
        this.exponent = exponent;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    /**
     * 哈希算法标识，1为SHA-1
     */
    public int getHashInd() {
        return 1;
    }

    /**
     * 公钥算法标识，1为RSA
     */
    public int getArithInd() {
        return 1;
    }
}
