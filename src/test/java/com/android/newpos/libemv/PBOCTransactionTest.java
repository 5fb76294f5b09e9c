/*
 * Runs whole transactions through PBOCManager under Robolectric and checks return codes, data
 * objects read back with getTLV, and what the Listener was asked. contact() starts the full
 * contact flow, and contactless() starts a given contactless flow. Online transactions are
 * finished with afterOnlineProc, fed by online(), which builds a successful host answer from a
 * field 39 response code and optional field 55 TLV data. Setup leaves no AIDs, so each test adds
 * its own along with card data.
 */
package com.android.newpos.libemv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PBOCTransactionTest extends PBOCTestBase {
    /**
     * JUnit builds a new test instance for each test method, so every test starts with a Listener
     * at its defaults.
     */
    private final Listener listener = new Listener();

    private int contact(long amount) throws PBOCException {
        return manager.startPBOC(property(PBOCTransFlow.FULL, true, amount), listener);
    }

    private int contactless(PBOCTransFlow flow, long amount) throws PBOCException {
        return manager.startPBOC(property(flow, false, amount), listener);
    }

    private static PBOCOnlineResult online(String field39, String field55) {
        PBOCOnlineResult result = new PBOCOnlineResult();
        result.setResultCode(PBOCOnlineResult.ONLINECODE.SUCCESS);
        // Field 39 is sent as ASCII, so "00" becomes 30 30.
        result.setField39(field39.getBytes());
        result.setField55(field55 == null ? null : hex(field55));
        return result;
    }

    /**
     * Two AIDs are offered in the order added, and selectedApp 1 picks the second. The amount of
     * 1000 sits at the 1000 floor limit, and the test expects the transaction to go online with
     * 6012. It also expects an online PIN request whose block is the listener's fixed one.
     */
    @Test
    public void contactSelectsAskedAppAndGoesOnlineWithOnlinePin() throws Exception {
        addAid("A0000003330101", 1000);
        addAid(AID, 1000);
        putCard("02");
        listener.selectedApp = 1;
        assertEquals(6012, contact(1000));
        assertEquals("selApp:A0000003330101," + AID, listener.calls.get(0));
        assertArrayEquals(hex(AID), manager.getTLV(0x4F));
        assertEquals(PAN, listener.cardNo);
        assertTrue(listener.pinType.isOnlinePin());
        assertEquals(PAN, listener.pinType.getCardNO());
        assertArrayEquals(hex("1122334455667788"), manager.getPinBlock());
    }

    /**
     * The amount of 999 stays under the 1000 floor limit, so both parts expect 6010. The second
     * part reuses the card, replacing only PAN and CVM list. It uses rule 20 with a certificate
     * type (9F62) and number (9F61), which should reach the listener as type 2 and the number's
     * bytes in hex.
     */
    @Test
    public void contactOfflinePinAndCardholderIdApproveOffline() throws Exception {
        addAid(AID, 1000);
        putCard("04");
        // The PIN try counter starts at 3. The test expects it to be reported in the PIN type and
        // left at 0 after the offline PIN.
        manager.setTLV(0x9F17, new byte[]{3});
        assertEquals(6010, contact(999));
        assertFalse(listener.pinType.isOnlinePin());
        assertFalse(listener.pinType.isPlainPin());
        assertEquals(3, listener.pinType.getOfflinePinCounts());
        assertArrayEquals(new byte[]{0}, manager.getTLV(0x9F17));

        putCard("20");
        manager.setTLV(0x9F62, new byte[]{2});
        manager.setTLV(0x9F61, "E1234".getBytes());
        assertEquals(6010, contact(999));
        assertEquals("cert:2:" + PBOCUtil.hexString("E1234".getBytes()), listener.calls.get(0));
    }

    @Test
    public void contactErrors() throws Exception {
        try {
            manager.startPBOC(null, listener);
            fail();
        } catch (PBOCException expected) {
            assertEquals(6015, manager.getLastError());
        }
        try {
            manager.startPBOC(property(PBOCTransFlow.FULL, true, 1), null);
            fail();
        } catch (PBOCException expected) {
            assertEquals(-1, expected.getCode());
        }
        // No AID has been added since setup, so there is nothing to select, and 6022 is both
        // returned and kept as the last error.
        putCard("1F");
        assertEquals(6022, contact(1));
        assertEquals(6022, manager.getLastError());

        addAid(AID, 1000);
        manager.setTLV(0x5A, new byte[0]);
        assertEquals(6016, contact(1));
    }

    /**
     * On contact, the SIMPLE flow is expected to stop once the card number is known (6013), before
     * any PIN request. On contactless it goes online, and the card is reported to take an online
     * PIN.
     */
    @Test
    public void simpleFlowStopsAfterCardNumberOrGoesOnlineContactless() throws Exception {
        addAid(AID, 100000);
        putCard("02");
        assertEquals(6013, manager.startPBOC(property(PBOCTransFlow.SIMPLE, true, 1), listener));
        assertEquals(PAN, listener.cardNo);
        assertNull(listener.pinType);
        assertEquals(6012, manager.startPBOC(property(PBOCTransFlow.SIMPLE, false, 1), listener));
        assertTrue(manager.isCardSupportedOnlinePIN());
    }

    @Test
    public void qpbocResults() throws Exception {
        addAid(AID, 100000);
        putCard("1F");
        // An amount of 100, under the 100000 floor limit, with rule 1F (no CVM required) is
        // expected to approve offline with 6010.
        assertEquals(6010, contactless(PBOCTransFlow.QPASS, 100));
        manager.setTLV(0x9F74, "ECC001".getBytes());
        assertEquals(6014, contactless(PBOCTransFlow.QPASS, 100));
        // The cryptogram information data 9F27 decides the result: 00 (AAC) gives 6011 and 80
        // (ARQC) gives 6012.
        manager.setTLV(0x9F27, new byte[]{0x00});
        assertEquals(6011, contactless(PBOCTransFlow.QPASS, 100));
        manager.setTLV(0x9F27, new byte[]{(byte) 0x80});
        assertEquals(6012, contactless(PBOCTransFlow.QPASS, 100));
        // 2147483648 is 2^31, one past the largest int, and is expected to give 6019.
        assertEquals(6019, contactless(PBOCTransFlow.QPASS, 2147483648L));
        try {
            manager.startPBOC(property(PBOCTransFlow.QPASS, true, 100), listener);
            fail();
        } catch (PBOCException expected) {
            assertEquals(-1, expected.getCode());
        }
        // Once the parameters are cleared, the result is 6011 and the last error is 6003.
        manager.clearEmvParas();
        assertEquals(6011, contactless(PBOCTransFlow.QPASS, 100));
        assertEquals(6003, manager.getLastError());
    }

    /**
     * A floor limit of 0 sends the amount of 100 online (6012). Each afterOnlineProc call then
     * completes from the host answer alone. Response code 00 gives 6013 with getISResult 0, and 05
     * gives 6011. A FAIL result code gives 6009 despite 00, and a null answer gives 6017, which is
     * also kept as the last error.
     */
    @Test
    public void onlineCompletionByResponseCode() throws Exception {
        addAid(AID, 0);
        putCard("1F");
        assertEquals(6012, contact(100));
        assertEquals(6013, manager.afterOnlineProc(online("00", null)));
        assertEquals(0, manager.getISResult());
        assertEquals(6011, manager.afterOnlineProc(online("05", null)));
        PBOCOnlineResult failed = online("00", null);
        failed.setResultCode(PBOCOnlineResult.ONLINECODE.FAIL);
        assertEquals(6009, manager.afterOnlineProc(failed));
        assertEquals(6017, manager.afterOnlineProc(null));
        assertEquals(6017, manager.getLastError());
    }

    @Test
    public void issuerDataAndScriptsReachTheCard() throws Exception {
        addAid(AID, 0);
        putCard("1F");
        contact(100);
        // A template 72 script (length 14 hex, 20 bytes) holds script ID 9F18 = 00000001 and one
        // command: 86 0B 04DA9F7906000000005000. That command is a PUT DATA writing 000000005000
        // into the card's 9F79, while tag 91 before it carries ten bytes ending in ASCII "00".
        String putBalance = "860B04DA9F7906000000005000";
        assertEquals(6013, manager.afterOnlineProc(online("00",
                "910A1122334455667788303072149F180400000001" + putBalance)));
        assertArrayEquals(hex("11223344556677883030"), manager.getTLV(0x91));
        assertArrayEquals(hex("000000005000"), manager.getTLV(0x9F79));
        // DF31 holds one result per script: status 20 when every command succeeded, then the
        // four-byte script ID.
        assertArrayEquals(hex("2000000001"), manager.getTLV(0xDF31));
        assertEquals(1, manager.getISResult());

        contact(100);
        // A template 71 script whose one command, 80 B0 00 00 00, the card rejects. The failure is
        // expected to show as mask 0x10 of the fifth TVR byte (before final GENERATE AC), not
        // 0x20.
        assertEquals(6013, manager.afterOnlineProc(online("00", "7107860580B0000000")));
        assertEquals(0x10, manager.getTLV(0x95)[4] & 0x30);
        assertEquals(3, manager.getISResult());
    }

    @Test
    public void pinPadTakesOnlineAndOfflinePinOrBypass() throws Exception {
        addAid(AID, 0);
        putCard("02");
        listener.pinRet = 3;
        typeOnPad("1234\n");
        assertEquals(6012, contact(100));
        // This is ISO 9564 format 0: PIN field 0, length 4, PIN 1234 and F padding, XORed with
        // 0000 plus the twelve PAN digits before the check digit. For this PAN those digits give
        // 0000123456789012.
        byte[] expected = hex("041234FFFFFFFFFF");
        byte[] account = hex("0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1));
        for (int i = 0; i < 8; i++) {
            expected[i] ^= account[i];
        }
        assertArrayEquals(expected, manager.getPinBlock());

        // Rule 01 takes the same pad entry as an offline PIN, after which 9F17 is expected to be
        // 0.
        putCard("01");
        typeOnPad("1234\n");
        assertEquals(6012, contact(100));
        assertArrayEquals(new byte[]{0}, manager.getTLV(0x9F17));

        putCard("02");
        // An empty entry is expected to count as bypass, setting mask 0x08 in the third TVR byte.
        // pinRet 4 below is expected to set the same bit.
        typeOnPad("\n");
        assertEquals(6012, contact(100));
        assertEquals(0x08, manager.getTLV(0x95)[2]);

        listener.pinRet = 4;
        contact(100);
        assertEquals(0x08, manager.getTLV(0x95)[2]);
    }

    /**
     * Calls the private notifyPinDone before waitForPin starts on another thread, so the signal
     * must be kept rather than lost. If it were lost, the thread would still be waiting after the
     * 5000 ms join and hung would be true. interrupt keeps a hung thread from outliving the test.
     */
    @Test
    public void pinAnswerBeforeTheWaitIsKept() throws Exception {
        final Method notifyPinDone = PBOCManager.class.getDeclaredMethod("notifyPinDone");
        final Method waitForPin = PBOCManager.class.getDeclaredMethod("waitForPin");
        notifyPinDone.setAccessible(true);
        waitForPin.setAccessible(true);
        notifyPinDone.invoke(manager);
        Thread waiting = new Thread() {
            @Override
            public void run() {
                try {
                    waitForPin.invoke(manager);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        waiting.start();
        waiting.join(5000);
        boolean hung = waiting.isAlive();
        waiting.interrupt();
        assertFalse(hung);
    }

    /**
     * The amounts {500, 20} replace the amount of 1 passed in and show up as n12 BCD in 9F02 and
     * 9F03. 500 under the floor limit with rule 1F gives 6010. With card number callbacks off,
     * callbackCardNo is never called.
     */
    @Test
    public void callbackSwitches() throws Exception {
        addAid(AID, 100000);
        putCard("1F");
        listener.amounts = new long[]{500, 20};
        manager.setNeedCallbackAmount(true).setNeedCallbackCardNO(false);
        assertEquals(6010, contact(1));
        assertArrayEquals(hex("000000000500"), manager.getTLV(0x9F02));
        assertArrayEquals(hex("000000000020"), manager.getTLV(0x9F03));
        assertNull(listener.cardNo);
    }

    /**
     * GET DATA for 5A answers with the tag, one-byte length 0A, the ten value bytes and status
     * 9000. After the contactless run, GET DATA for 9F79 answers 6A88. A three-byte command,
     * shorter than the four-byte header, gives null and last error 6018.
     */
    @Test
    public void rawApduGoesToTheConnectedCard() throws Exception {
        addAid(AID, 100000);
        putCard("1F");
        contact(1);
        assertArrayEquals(hex("5A0A" + PAN + "F9000"), manager.exeAPDU(hex("80CA005A00")));
        contactless(PBOCTransFlow.QPASS, 1);
        assertArrayEquals(hex("6A88"), manager.exeAPDU(hex("80CA9F7900")));
        assertNull(manager.exeAPDU(new byte[3]));
        assertEquals(6018, manager.getLastError());
    }

    /**
     * The PDOL lists 9F7A (1 byte), 9F02 (6 bytes) and 5F2A (2 bytes). The card is expected to
     * count as EC-capable only when the property sets firstEC, and not on the next run without it.
     */
    @Test
    public void cardSupportsEcWhenPdolAsksAndEcComesFirst() throws Exception {
        addAid(AID, 100000);
        putCard("1F");
        manager.setTLV(0x9F38, hex("9F7A019F02065F2A02"));
        PBOCTransProperty property = property(PBOCTransFlow.FULL, true, 1);
        property.setFirstEC(true);
        manager.startPBOC(property, listener);
        assertTrue(manager.isCardSupportedEC());
        manager.startPBOC(property(PBOCTransFlow.FULL, true, 1), listener);
        assertFalse(manager.isCardSupportedEC());
    }

    /**
     * Track 2 is the PAN, separator D, YYMM 2512, service code 201 and F padding, which
     * getCardTrack2 drops. The expiry comes from 5F24 (2712), not from track 2, and sequence
     * number 1 is padded to 001. A floor limit of 0 sends the transaction online, so field 55
     * starts with CID 80 and carries the amount of 100 as 9F02 06 000000000100.
     */
    @Test
    public void cardDataForTheOnlineMessage() throws Exception {
        addAid(AID, 0);
        putCard("1F");
        manager.setTLV(0x57, hex(PAN + "D2512201F"));
        manager.setTLV(0x5F24, hex("271231"));
        manager.setTLV(0x5F34, new byte[]{1});
        contact(100);
        PBOCCardInfo info = PBOCUtil.getPBOCCardInfo();
        assertEquals(PAN, info.getCardNO());
        assertEquals(PAN + "D2512201", info.getCardTrack2());
        assertEquals("2712", info.getExpDate());
        assertEquals("001", info.getCardSeqNo());
        String f55 = PBOCUtil.hexString(PBOCUtil.getF55Data(PBOCUtil.wOnlineTags));
        assertTrue(f55, f55.startsWith("9F270180"));
        assertTrue(f55, f55.contains("9F0206000000000100"));
    }

    /**
     * No transaction runs here. Setting issuer application data 9F10 alone is expected to make
     * 9F27 a single byte 00.
     */
    @Test
    public void aacDerivedFromIssuerDataIsOneByte() {
        manager.setTLV(0x9F10, hex("07010103000000010A01"));
        assertArrayEquals(new byte[]{0x00}, manager.getTLV(0x9F27));
    }
}
