// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
package com.pos.device.qpboc;

public class QPbocParameters {
    private byte statusCheckSupported;
    private byte[] transactionProperty;

    public void setStatusCheckSupported(byte statusCheckSupported) {
        this.statusCheckSupported = statusCheckSupported;
    }

    public byte[] getTransactionProperty() {
        return transactionProperty;
    }

    public void setTransactionProperty(byte[] transactionProperty) {
        this.transactionProperty = transactionProperty;
    }
}
