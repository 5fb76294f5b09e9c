// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
package com.pos.device.emv;

/**
 * Plain holder for one terminal AID's parameters: each setter stores its argument as given and
 * each getter returns the stored field, so byte arrays are shared by reference and no length field
 * is checked against its array. The AID length pairs getAIDLength with setAIDdLength, and
 * applicationPriority and lenOfTerminalRiskManagementData have setters but no getters here.
 */
public class TerminalAidInfo {
    private byte[] aId;
    private int aidLength;
    private byte[] acquirerIdentifier;
    private byte[] applicationVersion;
    private int applicationPriority;
    private int clCVMAmount;
    private int clFloorLimit;
    private int clReaderMaxTransAmount;
    private byte[] defaultDDOL;
    private int lenOfDefaultDDOL;
    private byte[] defaultTDOL;
    private int lenOfDefaultTDOL;
    private int maximumTargetPercentage;
    private boolean supportPartialAIDSelect;
    private byte[] terminalRiskManagementData;
    private int lenOfTerminalRiskManagementData;
    private int targetPercentage;
    private byte[] terminalActionCodeDefault;
    private byte[] terminalActionCodeDenial;
    private byte[] terminalActionCodeOnline;
    private int terminalFloorLimit;
    private int thresholdValue;

    public byte[] getAId() {
        return aId;
    }

    public void setAId(byte[] aId) {
        this.aId = aId;
    }

    public int getAIDLength() {
        return aidLength;
    }

    public void setAIDdLength(int aidLength) {
        this.aidLength = aidLength;
    }

    public byte[] getAcquirerIdentifier() {
        return acquirerIdentifier;
    }

    public void setAcquirerIdentifier(byte[] acquirerIdentifier) {
        this.acquirerIdentifier = acquirerIdentifier;
    }

    public byte[] getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(byte[] applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setApplicationPriority(int applicationPriority) {
        this.applicationPriority = applicationPriority;
    }

    public int getClCVMAmount() {
        return clCVMAmount;
    }

    public void setClCVMAmount(int clCVMAmount) {
        this.clCVMAmount = clCVMAmount;
    }

    public int getClFloorLimit() {
        return clFloorLimit;
    }

    public void setClFloorLimit(int clFloorLimit) {
        this.clFloorLimit = clFloorLimit;
    }

    public int getClReaderMaxTransAmount() {
        return clReaderMaxTransAmount;
    }

    public void setClReaderMaxTransAmount(int clReaderMaxTransAmount) {
        this.clReaderMaxTransAmount = clReaderMaxTransAmount;
    }

    public byte[] getDefaultDDOL() {
        return defaultDDOL;
    }

    public void setDefaultDDOL(byte[] defaultDDOL) {
        this.defaultDDOL = defaultDDOL;
    }

    public int getLenOfDefaultDDOL() {
        return lenOfDefaultDDOL;
    }

    public void setLenOfDefaultDDOL(int lenOfDefaultDDOL) {
        this.lenOfDefaultDDOL = lenOfDefaultDDOL;
    }

    public byte[] getDefaultTDOL() {
        return defaultTDOL;
    }

    public void setDefaultTDOL(byte[] defaultTDOL) {
        this.defaultTDOL = defaultTDOL;
    }

    public int getLenOfDefaultTDOL() {
        return lenOfDefaultTDOL;
    }

    public void setLenOfDefaultTDOL(int lenOfDefaultTDOL) {
        this.lenOfDefaultTDOL = lenOfDefaultTDOL;
    }

    public int getMaximumTargetPercentage() {
        return maximumTargetPercentage;
    }

    public void setMaximumTargetPercentage(int maximumTargetPercentage) {
        this.maximumTargetPercentage = maximumTargetPercentage;
    }

    public boolean getSupportPartialAIDSelect() {
        return supportPartialAIDSelect;
    }

    public void setSupportPartialAIDSelect(boolean supportPartialAIDSelect) {
        this.supportPartialAIDSelect = supportPartialAIDSelect;
    }

    public byte[] getTerminalRiskManagementData() {
        return terminalRiskManagementData;
    }

    public void setTerminalRiskManagementData(byte[] terminalRiskManagementData) {
        this.terminalRiskManagementData = terminalRiskManagementData;
    }

    public void setLenOfTerminalRiskManagementData(int lenOfTerminalRiskManagementData) {
        this.lenOfTerminalRiskManagementData = lenOfTerminalRiskManagementData;
    }

    public int getTargetPercentage() {
        return targetPercentage;
    }

    public void setTargetPercentage(int targetPercentage) {
        this.targetPercentage = targetPercentage;
    }

    public byte[] getTerminalActionCodeDefault() {
        return terminalActionCodeDefault;
    }

    public void setTerminalActionCodeDefault(byte[] terminalActionCodeDefault) {
        this.terminalActionCodeDefault = terminalActionCodeDefault;
    }

    public byte[] getTerminalActionCodeDenial() {
        return terminalActionCodeDenial;
    }

    public void setTerminalActionCodeDenial(byte[] terminalActionCodeDenial) {
        this.terminalActionCodeDenial = terminalActionCodeDenial;
    }

    public byte[] getTerminalActionCodeOnline() {
        return terminalActionCodeOnline;
    }

    public void setTerminalActionCodeOnline(byte[] terminalActionCodeOnline) {
        this.terminalActionCodeOnline = terminalActionCodeOnline;
    }

    public int getTerminalFloorLimit() {
        return terminalFloorLimit;
    }

    public void setTerminalFloorLimit(int terminalFloorLimit) {
        this.terminalFloorLimit = terminalFloorLimit;
    }

    public int getThresholdValue() {
        return thresholdValue;
    }

    public void setThresholdValue(int thresholdValue) {
        this.thresholdValue = thresholdValue;
    }
}
