// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
package com.pos.device.emv;

public class CandidateListApp {
    private final byte[] candAppName;

    public CandidateListApp(byte[] candAppName) {
        this.candAppName = candAppName;
    }

    public byte[] gettCandAppName() {
        return candAppName;
    }
}
