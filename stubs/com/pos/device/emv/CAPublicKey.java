// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
package com.pos.device.emv;

public class CAPublicKey {
    private byte[] RID;
    private int index;
    private byte[] modulus;
    private int lenOfModulus;
    private byte[] exponent;
    private int lenOfExponent;
    private byte[] checksum;
    private byte[] expirationDate;

    public byte[] getRID() {
        return RID;
    }

    public void setRID(byte[] RID) {
        this.RID = RID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public byte[] getModulus() {
        return modulus;
    }

    public void setModulus(byte[] modulus) {
        this.modulus = modulus;
    }

    public int getLenOfModulus() {
        return lenOfModulus;
    }

    public void setLenOfModulus(int lenOfModulus) {
        this.lenOfModulus = lenOfModulus;
    }

    public byte[] getExponent() {
        return exponent;
    }

    public void setExponent(byte[] exponent) {
        this.exponent = exponent;
    }

    public int getLenOfExponent() {
        return lenOfExponent;
    }

    public void setLenOfExponent(int lenOfExponent) {
        this.lenOfExponent = lenOfExponent;
    }

    public byte[] getChecksum() {
        return checksum;
    }

    public void setChecksum(byte[] checksum) {
        this.checksum = checksum;
    }

    public byte[] getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(byte[] expirationDate) {
        this.expirationDate = expirationDate;
    }
}
