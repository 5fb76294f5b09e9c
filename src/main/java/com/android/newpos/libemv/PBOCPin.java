/*
 * Returned by PBOCListener.callbackEnterPIN to report a PIN entry; the PIN block array is kept by
 * reference, and the int fields stay 0 until set.
 */
package com.android.newpos.libemv;

/**
 * 持卡人输入的PIN
 */
public class PBOCPin {
    private int pbocPinRet;
    /**
     * Not copied, so later changes to the caller's array show up here.
     */
    private byte[] pinBlock;
    private int pinKeyIndex;
    private int errno;

    public int getPbocPinRet() {
        return pbocPinRet;
    }

    public void setPbocPinRet(int pbocPinRet) {
        this.pbocPinRet = pbocPinRet;
    }

    public byte[] getPinBlock() {
        return pinBlock;
    }

    public void setPinBlock(byte[] pinBlock) {
        this.pinBlock = pinBlock;
    }

    public int getPinKeyIndex() {
        return pinKeyIndex;
    }

    public void setPinKeyIndex(int pinKeyIndex) {
        this.pinKeyIndex = pinKeyIndex;
    }

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }
}
