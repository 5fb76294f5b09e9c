// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
package com.pos.device.emv;

/**
 * Plain holder for the terminal's kernel configuration, with setters storing arguments as given
 * and arrays kept by reference. Only terminalCapabilities, additionalTerminalCapabilities,
 * terminalType and supportForcedOnlineCapability can be read back; posEntryMode and the other
 * flags are write-only here.
 */
public class TerminalMckConfigure {
    private byte[] terminalCapabilities;
    private byte[] additionalTerminalCapabilities;
    private int terminalType;
    private int posEntryMode;
    private boolean supportByPassPinEntry;
    private boolean supportCardholderConfirmation;
    private boolean supportCardInitiatedVoiceReferrals;
    private boolean supportForcedAcceptanceCapability;
    private boolean supportPSESelectionMethod;
    private boolean supportForcedOnlineCapability;

    public byte[] getTerminalCapabilities() {
        return terminalCapabilities;
    }

    public void setTerminalCapabilities(byte[] terminalCapabilities) {
        this.terminalCapabilities = terminalCapabilities;
    }

    public byte[] getAdditionalTerminalCapabilities() {
        return additionalTerminalCapabilities;
    }

    public void setAdditionalTerminalCapabilities(byte[] additionalTerminalCapabilities) {
        this.additionalTerminalCapabilities = additionalTerminalCapabilities;
    }

    public int getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    public void setPosEntryMode(int posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public void setSupportByPassPinEntry(boolean supportByPassPinEntry) {
        this.supportByPassPinEntry = supportByPassPinEntry;
    }

    public void setSupportCardholderConfirmation(boolean supportCardholderConfirmation) {
        this.supportCardholderConfirmation = supportCardholderConfirmation;
    }

    public void setSupportCardInitiatedVoiceReferrals(boolean supportCardInitiatedVoiceReferrals) {
        this.supportCardInitiatedVoiceReferrals = supportCardInitiatedVoiceReferrals;
    }

    public void setSupportForcedAcceptanceCapability(boolean supportForcedAcceptanceCapability) {
        this.supportForcedAcceptanceCapability = supportForcedAcceptanceCapability;
    }

    public void setSupportPSESelectionMethod(boolean supportPSESelectionMethod) {
        this.supportPSESelectionMethod = supportPSESelectionMethod;
    }

    public boolean isSupportForcedOnlineCapability() {
        return supportForcedOnlineCapability;
    }

    public void setSupportForcedOnlineCapability(boolean supportForcedOnlineCapability) {
        this.supportForcedOnlineCapability = supportForcedOnlineCapability;
    }
}
