/*
 * Wraps an int code and also puts it in the message, so code 5 reads "PBOC error 5".
 */
package com.android.newpos.libemv;

/**
 * PBOC流程异常
 */
public class PBOCException extends Exception {
    private final int code;

    public PBOCException(int code) {
        super("PBOC error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
