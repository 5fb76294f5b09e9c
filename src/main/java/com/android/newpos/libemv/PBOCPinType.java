/*
 * Describes a PIN request passed to PBOCListener.callbackEnterPIN: online or offline, the card
 * number, an offline attempt count, whether the PIN is plain, and an RsaPinKey from the device PED
 * library.
 */
package com.android.newpos.libemv;

import com.pos.device.ped.RsaPinKey;

/**
 * PIN输入请求
 */
public class PBOCPinType {
    private boolean onlinePin;
    private String cardNO;
    private int offlinePinCounts;
    private boolean plainPin;
    /**
     * Null unless set; the RsaPinKey object is held by reference.
     */
    private RsaPinKey pinKey;

    public boolean isOnlinePin() {
        return onlinePin;
    }

    public void setOnlinePin(boolean onlinePin) {
        this.onlinePin = onlinePin;
    }

    public String getCardNO() {
        return cardNO;
    }

    public void setCardNO(String cardNO) {
        this.cardNO = cardNO;
    }

    public int getOfflinePinCounts() {
        return offlinePinCounts;
    }

    public void setOfflinePinCounts(int offlinePinCounts) {
        this.offlinePinCounts = offlinePinCounts;
    }

    public boolean isPlainPin() {
        return plainPin;
    }

    public void setPlainPin(boolean plainPin) {
        this.plainPin = plainPin;
    }

    public RsaPinKey getPinKey() {
        return pinKey;
    }

    public void setPinKey(RsaPinKey pinKey) {
        this.pinKey = pinKey;
    }
}
