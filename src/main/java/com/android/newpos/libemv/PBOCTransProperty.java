/*
 * Groups the inputs for starting a PBOC flow: which of the three PBOCTransFlow paths to run, the
 * icCard flag, the amounts, a one-byte transaction type, a trace number, and the forceOnline and
 * firstEC flags. Each field is a plain value that keeps its Java default until set, so transFlow
 * starts null.
 */
package com.android.newpos.libemv;

/**
 * PBOC流程启动参数
 */
public class PBOCTransProperty {
    private PBOCTransFlow transFlow;
    private boolean icCard;
    private long amount;
    private long otherAmount;
    /**
     * One byte, the same width as the 9C entry ("9C01") in the log format list the tests use.
     */
    private byte tag9c;
    private int traceNO;
    private boolean forceOnline;
    private boolean firstEC;

    public PBOCTransFlow getTransFlow() {
        return transFlow;
    }

    public void setTransFlow(PBOCTransFlow transFlow) {
        this.transFlow = transFlow;
    }

    public boolean isIcCard() {
        return icCard;
    }

    public void setIcCard(boolean icCard) {
        this.icCard = icCard;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(long otherAmount) {
        this.otherAmount = otherAmount;
    }

    public byte getTag9c() {
        return tag9c;
    }

    public void setTag9c(byte tag9c) {
        this.tag9c = tag9c;
    }

    public int getTraceNO() {
        return traceNO;
    }

    public void setTraceNO(int traceNO) {
        this.traceNO = traceNO;
    }

    public boolean isForceOnline() {
        return forceOnline;
    }

    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }

    public boolean isFirstEC() {
        return firstEC;
    }

    public void setFirstEC(boolean firstEC) {
        this.firstEC = firstEC;
    }
}
