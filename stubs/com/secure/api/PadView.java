// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
package com.secure.api;

/**
 * Four texts for the PIN pad, stored and returned as given, each null until set.
 */
public class PadView {
    private String titleMsg;
    private String pinTips;
    private String amountTitle;
    private String amount;

    public String getTitleMsg() {
        return titleMsg;
    }

    public void setTitleMsg(String titleMsg) {
        this.titleMsg = titleMsg;
    }

    public String getPinTips() {
        return pinTips;
    }

    public void setPinTips(String pinTips) {
        this.pinTips = pinTips;
    }

    public String getAmountTitle() {
        return amountTitle;
    }

    public void setAmountTitle(String amountTitle) {
        this.amountTitle = amountTitle;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
