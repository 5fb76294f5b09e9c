/*
 * Holds the card number, track 1 and track 2 data, expiry date and card sequence number as plain
 * strings; nothing is checked or converted, and each field stays null until its setter runs.
 */
package com.android.newpos.libemv;

/**
 * 卡片信息
 */
public class PBOCCardInfo {
    private String cardNO;
    /**
     * Stored exactly as given; no separator or padding handling happens here.
     */
    private String cardTrack2;
    private String expDate;
    private String cardTrack1;
    private String cardSeqNo;

    public String getCardNO() {
        return cardNO;
    }

    public void setCardNO(String cardNO) {
        this.cardNO = cardNO;
    }

    public String getCardTrack2() {
        return cardTrack2;
    }

    public void setCardTrack2(String cardTrack2) {
        this.cardTrack2 = cardTrack2;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getCardTrack1() {
        return cardTrack1;
    }

    public void setCardTrack1(String cardTrack1) {
        this.cardTrack1 = cardTrack1;
    }

    public String getCardSeqNo() {
        return cardSeqNo;
    }

    public void setCardSeqNo(String cardSeqNo) {
        this.cardSeqNo = cardSeqNo;
    }
}
