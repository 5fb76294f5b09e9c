/*
 * Carries the online response back into the flow: a SUCCESS or FAIL code plus raw byte arrays,
 * which the setters store by reference without copying.
 */
package com.android.newpos.libemv;

/**
 * 联机处理结果
 */
public class PBOCOnlineResult {
    private ONLINECODE resultCode;
    private byte[] field39;
    private byte[] filed38;
    private byte[] field55;

    public ONLINECODE getResultCode() {
        return resultCode;
    }

    public void setResultCode(ONLINECODE resultCode) {
        this.resultCode = resultCode;
    }

    public byte[] getField39() {
        return field39;
    }

    public void setField39(byte[] field39) {
        this.field39 = field39;
    }

    public byte[] getFiled38() {
        return filed38;
    }

    public void setFiled38(byte[] filed38) {
        this.filed38 = filed38;
    }

    public byte[] getField55() {
        return field55;
    }

    public void setField55(byte[] field55) {
        this.field55 = field55;
    }

    /**
     * getValue gives SUCCESS 0 and FAIL 1, fixed by the constructor argument rather than by
     * declaration order.
     */
    public enum ONLINECODE {
        SUCCESS(0),
        FAIL(1);

        private final int value;

        ONLINECODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
