// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
// The contactless (qPBOC) kernel: it works on the same kernel and card as EMVHandler.
package com.pos.device.qpboc;

import com.pos.device.InsertedCard;
import com.pos.device.emv.EMVHandler;

public class QPbocHandler {
    private static final byte[] CID = {(byte) 0x9F, 0x27};
    private static QPbocHandler instance;
    private QPbocParameters parameters = new QPbocParameters();
    private int get9F51;

    public static QPbocHandler getInstance() {
        if (instance == null) {
            instance = new QPbocHandler();
        }
        return instance;
    }

    public int setParameter(QPbocParameters parameters) {
        this.parameters = parameters;
        return 0;
    }

    public void uiccEnableGet9F51(int enable) {
        get9F51 = enable;
    }

    public int preTramsaction(int traceNo, byte transType, int amount) {
        InsertedCard.put(new byte[]{(byte) 0x9F, 0x02}, InsertedCard.bcd12(amount));
        InsertedCard.put(new byte[]{(byte) 0x9C}, new byte[]{transType});
        return 0;
    }

    public int uiccReadData(int traceNo, int flag) {
        int ret = EMVHandler.getInstance().applicationSelectNoGPO();
        if (ret != 0) {
            return ret;
        }
        return InsertedCard.get(new byte[]{0x5A}) != null || InsertedCard.get(new byte[]{0x57}) != null ? 0 : -1;
    }

    /** Goes online when the terminal asks for it or the card's CID asks for an ARQC; else the card's CID, or TC. */
    public int complete() {
        byte[] property = parameters.getTransactionProperty();
        byte[] cid = InsertedCard.get(CID);
        if ((property != null && (property[1] & 0x80) != 0) || (cid != null && (cid[0] & 0xC0) == 0x80)) {
            EMVHandler kernel = EMVHandler.getInstance();
            int ret = kernel.getEMVInitCallback().checkOnlinePIN();
            if (ret != 0) {
                return ret;
            }
            return kernel.getEMVInitCallback().onlineTransactionProcess(new byte[2], new byte[6], new int[1],
                    new byte[16], new int[1], new byte[512], new int[1], new byte[1]);
        }
        if (cid == null) {
            InsertedCard.put(CID, new byte[]{0x40});
        }
        return 0;
    }

    public int selectNoGpo(int traceNo) {
        return EMVHandler.getInstance().applicationSelectNoGPO();
    }
}
