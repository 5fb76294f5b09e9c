/*
 * Gives each test a PBOCManager with its EMV parameters and CA keys cleared, then releases it and
 * restores System.in afterwards. Tests add AIDs with addAid, add card data with putCard, setTLV or
 * appendRecord, and queue PIN-pad input with typeOnPad. They then start a transaction built by
 * property(). The nested Listener plays the payment app: it logs selection and certificate
 * callbacks and answers from fields the test sets beforehand.
 */
package com.android.newpos.libemv;

import com.pos.device.icc.IccReader;
import com.pos.device.icc.OperatorMode;
import com.pos.device.icc.SlotType;
import com.pos.device.icc.VCC;

import org.junit.After;
import org.junit.Before;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A terminal with the manager, and a card put in as into a kernel that has read it.
 */
public abstract class PBOCTestBase {
    /**
     * The PAN has 19 digits, an odd count, so putCard adds an F nibble to make ten whole bytes.
     */
    static final String AID = "A000000333010101";
    static final String PAN = "6222021234567890123";
    /**
     * Saved when the test is built, so releaseTerminal can put back the stream that typeOnPad
     * replaces.
     */
    private final InputStream stdin = System.in;
    PBOCManager manager;

    @Before
    public void setUpTerminal() {
        manager = PBOCManager.getInstance();
        manager.clearEmvParas();
        manager.clearEmvCapks();
    }

    @After
    public void releaseTerminal() {
        manager.release();
        System.setIn(stdin);
    }

    static byte[] hex(String s) {
        return PBOCUtil.hex2byte(s);
    }

    /**
     * Each call adds one AID entry. The tests expect candidates to be offered in the order they
     * were added, and Listener.selectedApp indexes that order.
     */
    void addAid(String aid, long floorLimit) {
        PBOCEmvParas paras = new PBOCEmvParas();
        paras.setAID(aid);
        paras.setFloorLimit(floorLimit);
        manager.setEmvParas(paras);
    }

    /** A card with a PAN and the given CVM rule as the first of its CVM list. */
    void putCard(String cvmRule) {
        manager.setTLV(0x5A, hex(PAN + "F"));
        // Eight zero bytes fill the two amount fields, then one rule follows as CVM code and
        // condition 03, so putCard("02") writes 00000000000000000203.
        manager.setTLV(0x8E, hex("0000000000000000" + cvmRule + "03"));
    }

    /** APPEND RECORD onto the inserted card. */
    static void appendRecord(int sfi, String record) throws Exception {
        // Builds CLA 00, INS E2, P1 00, P2 as the SFI shifted left by three (SFI 1 gives 08), then
        // Lc as the record length. A record must fit in 255 bytes for the one-byte Lc.
        byte[] data = hex(record);
        byte[] apdu = new byte[5 + data.length];
        System.arraycopy(new byte[]{0x00, (byte) 0xE2, 0x00, (byte) (sfi << 3), (byte) data.length}, 0, apdu, 0, 5);
        System.arraycopy(data, 0, apdu, 5, data.length);
        IccReader reader = IccReader.getInstance(SlotType.USER_CARD);
        reader.transmit(reader.connectCard(VCC.VOLT_5, OperatorMode.ISO_MODE), apdu);
    }

    /**
     * Each entry ends with a newline, as in "1234\n" for a PIN or "\n" for an empty entry.
     */
    static void typeOnPad(String lines) {
        System.setIn(new ByteArrayInputStream(lines.getBytes()));
    }

    static PBOCTransProperty property(PBOCTransFlow flow, boolean icCard, long amount) {
        PBOCTransProperty property = new PBOCTransProperty();
        property.setTransFlow(flow);
        property.setIcCard(icCard);
        property.setAmount(amount);
        // Every test runs with transaction type 9C at 00 and trace number 1.
        property.setTag9c((byte) 0x00);
        property.setTraceNO(1);
        return property;
    }

    /** A payment app's listener: it notes what it was asked and answers as set. */
    static class Listener implements PBOCListenerEx {
        /**
         * Entries appear in callback order, which tests read with calls.get(0).
         */
        final List<String> calls = new ArrayList<>();
        PBOCPinType pinType;
        int selectedApp;
        /**
         * Result code put into every PIN answer. The tests use 3 to have the PIN read from the pad
         * input, and 4 to get the same outcome as an empty entry.
         */
        int pinRet = 1;
        String cardNo;
        /**
         * Returned as is, and null until a test sets it, for example {500, 20} as amount and other
         * amount.
         */
        long[] amounts;

        @Override
        public int callbackSelApp(String[] apps) {
            calls.add("selApp:" + String.join(",", apps));
            return selectedApp;
        }

        @Override
        public void pbocBeforeGPO() {
        }

        @Override
        public void dispMsg(int type, String msg, int timeout) {
        }

        @Override
        public PBOCPin callbackEnterPIN(PBOCPinType pinType) {
            this.pinType = pinType;
            PBOCPin pin = new PBOCPin();
            pin.setPbocPinRet(pinRet);
            pin.setPinBlock(hex("1122334455667788"));
            return pin;
        }

        @Override
        public int callbackVerifyCert(int certType, String certNo) {
            calls.add("cert:" + certType + ":" + certNo);
            return 0;
        }

        @Override
        public int adviceProcess(int result) {
            return 0;
        }

        @Override
        public int callbackCardNo(String cardNo) {
            this.cardNo = cardNo;
            return 0;
        }

        @Override
        public long[] getAmounts() {
            return amounts;
        }
    }
}
