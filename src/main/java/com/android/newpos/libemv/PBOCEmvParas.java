/*
 * Holds the per-AID terminal parameters that setEmvParas builds from a TLV block and that
 * getEmvParasBytes turns back into one. Strings hold hex, limits are longs and percentages are
 * ints, and every field starts at its Java default. It is Serializable, which lets a list of these
 * go through PBOCUtil.object2File and come back from file2Object.
 */
package com.android.newpos.libemv;

import java.io.Serializable;

/**
 * AID参数
 */
public class PBOCEmvParas implements Serializable {
    private String AID;
    /**
     * Inverted against the byte that sets it in the tests: DF01 value 00 gives 1 and 01 gives 0,
     * and an export followed by a re-import keeps the result.
     */
    private int selFlag;
    private String version;
    private String acquierId;
    private String tacDefault;
    private String tacOnline;
    private String tacDenial;
    /**
     * In the test both this and threshold are 200000, matching the binary values 030D40 and
     * 00030D40 in the block rather than a BCD reading.
     */
    private long floorLimit;
    private boolean floorlimitCheck;
    private long threshold;
    /**
     * Read as BCD: a value byte of 99 gives 99, not 0x99 (153).
     */
    private int maxTargetPer;
    private int targetPer;
    /**
     * A hex string of the object list, e.g. "9F3704" in the test.
     */
    private String DDOL;
    private String TDOL;
    private String riskManageData;
    private boolean onlinePin;
    /**
     * Read as BCD digits: six bytes of 000000100000 give 100000 in the test.
     */
    private long rdClssFLmt;
    private long rdClssTxnLmt;
    private long rdCVMLmt;
    private long ECTTLVal;

    public String getAID() {
        return AID;
    }

    public void setAID(String AID) {
        this.AID = AID;
    }

    public int getSelFlag() {
        return selFlag;
    }

    public void setSelFlag(int selFlag) {
        this.selFlag = selFlag;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAcquierId() {
        return acquierId;
    }

    public void setAcquierId(String acquierId) {
        this.acquierId = acquierId;
    }

    public String getTacDefault() {
        return tacDefault;
    }

    public void setTacDefault(String tacDefault) {
        this.tacDefault = tacDefault;
    }

    public String getTacOnline() {
        return tacOnline;
    }

    public void setTacOnline(String tacOnline) {
        this.tacOnline = tacOnline;
    }

    public String getTacDenial() {
        return tacDenial;
    }

    public void setTacDenial(String tacDenial) {
        this.tacDenial = tacDenial;
    }

    public long getFloorLimit() {
        return floorLimit;
    }

    public void setFloorLimit(long floorLimit) {
        this.floorLimit = floorLimit;
    }

    public boolean isFloorlimitCheck() {
        return floorlimitCheck;
    }

    public void setFloorlimitCheck(boolean floorlimitCheck) {
        this.floorlimitCheck = floorlimitCheck;
    }

    public long getThreshold() {
        return threshold;
    }

    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }

    public int getMaxTargetPer() {
        return maxTargetPer;
    }

    public void setMaxTargetPer(int maxTargetPer) {
        this.maxTargetPer = maxTargetPer;
    }

    public int getTargetPer() {
        return targetPer;
    }

    public void setTargetPer(int targetPer) {
        this.targetPer = targetPer;
    }

    public String getDDOL() {
        return DDOL;
    }

    public void setDDOL(String DDOL) {
        this.DDOL = DDOL;
    }

    public String getTDOL() {
        return TDOL;
    }

    public void setTDOL(String TDOL) {
        this.TDOL = TDOL;
    }

    public String getRiskManageData() {
        return riskManageData;
    }

    public void setRiskManageData(String riskManageData) {
        this.riskManageData = riskManageData;
    }

    public boolean isOnlinePin() {
        return onlinePin;
    }

    public void setOnlinePin(boolean onlinePin) {
        this.onlinePin = onlinePin;
    }

    public long getRdClssFLmt() {
        return rdClssFLmt;
    }

    public void setRdClssFLmt(long rdClssFLmt) {
        this.rdClssFLmt = rdClssFLmt;
    }

    public long getRdClssTxnLmt() {
        return rdClssTxnLmt;
    }

    public void setRdClssTxnLmt(long rdClssTxnLmt) {
        this.rdClssTxnLmt = rdClssTxnLmt;
    }

    public long getRdCVMLmt() {
        return rdCVMLmt;
    }

    public void setRdCVMLmt(long rdCVMLmt) {
        this.rdCVMLmt = rdCVMLmt;
    }

    public long getECTTLVal() {
        return ECTTLVal;
    }

    public void setECTTLVal(long ECTTLVal) {
        this.ECTTLVal = ECTTLVal;
    }
}
