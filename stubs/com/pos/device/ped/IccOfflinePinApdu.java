// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
package com.pos.device.ped;

public class IccOfflinePinApdu {
    private RsaPinKey rsakey;
    private int cla;
    private int ins;
    private int p1;
    private int p2;
    private int le;
    private int leflg;

    public void setRsakey(RsaPinKey rsakey) {
        this.rsakey = rsakey;
    }

    public void setCla(int cla) {
        this.cla = cla;
    }

    public void setIns(int ins) {
        this.ins = ins;
    }

    public void setP1(int p1) {
        this.p1 = p1;
    }

    public void setP2(int p2) {
        this.p2 = p2;
    }

    public void setLe(int le) {
        this.le = le;
    }

    public void setLeflg(int leflg) {
        this.leflg = leflg;
    }
}
