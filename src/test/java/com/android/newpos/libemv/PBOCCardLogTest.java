/*
 * Exercises PBOCManager's card log and balance readers and the PBOCUtil helpers under Robolectric,
 * using manager, addAid, hex and appendRecord from PBOCTestBase. The log tests first expect null
 * before the log entry tag is set, then write records and read them back field by field. The
 * helper tests pin down edge behaviour: odd-length hex, BCD widths, TLV length forms, padding and
 * trimming rules, and empty or missing input.
 */
package com.android.newpos.libemv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.pos.device.emv.EMVHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PBOCCardLogTest extends PBOCTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ecBalanceContactAndContactless() throws Exception {
        addAid(AID, 0);
        // The balances and codes for both currencies go in directly as data objects; 000000010000
        // must come back as 10000 and 000000000500 as 500.
        manager.setTLV(0x9F79, hex("000000010000"));
        manager.setTLV(0x9F51, hex("0156"));
        manager.setTLV(0xDF71, hex("0840"));
        manager.setTLV(0xDF79, hex("000000000500"));
        for (boolean contact : new boolean[]{true, false}) {
            PBOCECBalance balance = manager.readECBlance(contact);
            assertEquals(10000, balance.getFirstCurrencyBalance());
            assertEquals("0156", balance.getFirstCurrencyCode());
            assertEquals("0840", balance.getSecondCurrencyCode());
            assertEquals(500, balance.getSecondCurrencyBalance());
        }
        // With parameters cleared, the read still returns an object with " " codes and records the
        // failure in getLastError instead of throwing.
        manager.clearEmvParas();
        PBOCECBalance none = manager.readECBlance(true);
        assertEquals(" ", none.getFirstCurrencyCode());
        assertEquals(" ", none.getSecondCurrencyCode());
        assertEquals(EMVHandler.NO_APPLICATION, manager.getLastError());
    }

    @Test
    public void cardTransactionLog() throws Exception {
        addAid(AID, 0);
        // Without a log entry object the reader returns null, not an empty list.
        assertNull(manager.readEmvCardTransLog(true));
        // Its first byte, 0x0B, is the value appendRecord receives below, which is where the
        // reader finds the records.
        manager.setTLV(0x9F4D, new byte[]{0x0B, 0x0A});
        // Tag and length pairs for date 3, time 3, amount 6, other amount 6, country 2, currency
        // 2, merchant name 0x14, type 1 and counter 2 bytes; each record below lists its fields in
        // this order.
        manager.setTLV(0x9F4F, hex("9A039F21039F02069F03069F1A025F2A029F4E149C019F3602"));
        // Eight hex digits for SHOP plus 32 from the filler make 40 digits, the 20 bytes that 0x14
        // in the format list requires.
        String shop = PBOCUtil.hexString("SHOP".getBytes()) + "2020202020202020202020202020202020202020".substring(8);
        appendRecord(0x0B, "261201" + "093015" + "000000001000" + "000000000200" + "0156" + "0156" + shop + "00" + "0012");
        appendRecord(0x0B, "261202" + "101010" + "000000002000" + "000000000000" + "0156" + "0156" + shop + "31" + "0013");
        List<EMVCardTransLog> logs = manager.readEmvCardTransLog(false);
        assertEquals(2, logs.size());
        EMVCardTransLog first = logs.get(0);
        assertEquals(1000, first.getAmount());
        assertEquals(200, first.getOtherAmount());
        assertEquals("261201", first.getTransDate());
        assertEquals("093015", first.getTransTime());
        assertEquals("0012", first.getATC());
        // Type 0 here and 0x31 below show that the byte is taken raw.
        assertEquals(0, first.getTransType());
        assertEquals("0156", first.getCountryCode());
        assertEquals("0156", first.getCurrencyCode());
        assertEquals("SHOP", first.getMerchName().trim());
        assertEquals("0013", logs.get(1).getATC());
        assertEquals(0x31, logs.get(1).getTransType());
    }

    @Test
    public void ecLoadLog() throws Exception {
        addAid(AID, 0);
        assertNull(manager.readEmvCardECLog(true));
        manager.setTLV(0xDF4D, new byte[]{0x0C, 0x0A});
        // DF4D's first byte 0x0C matches this record; there is no format list, so the layout is
        // fixed: two leading bytes, 12-digit amounts before and after, date, time, counter and
        // four trailing bytes.
        appendRecord(0x0C, "0000" + "000000001000" + "000000006000" + "261201" + "093015" + "0021" + "12345678");
        List<EMVCardECLog> logs = manager.readEmvCardECLog(false);
        assertEquals(1, logs.size());
        EMVCardECLog log = logs.get(0);
        assertEquals("000000001000", log.getAmountBefore());
        assertEquals("000000006000", log.getAmoungAfter());
        assertEquals("261201", log.getTransDate());
        assertEquals("093015", log.getTransTime());
        assertEquals("0021", log.getAtc());
        assertEquals("12345678", log.getRandom());
    }

    @Test
    public void conversions() {
        // An odd length gets a leading 0 nibble, so "1A2" is read as "01A2".
        assertArrayEquals(new byte[]{0x01, (byte) 0xA2}, PBOCUtil.hex2byte("1A2"));
        assertEquals("01A2", PBOCUtil.hexString(new byte[]{0x01, (byte) 0xA2}));
        assertEquals("A2", PBOCUtil.byte2hex(new byte[]{0x01, (byte) 0xA2}, 1, 1));
        assertEquals(59, PBOCUtil.bcd2int((byte) 0x59));
        assertEquals(123456, PBOCUtil.bcd2int(hex("123456"), 0, 3));
        // A one-byte width keeps only the last two digits, so 1234 becomes 0x34.
        assertArrayEquals(new byte[]{0x34}, PBOCUtil.int2bcd(1234, 1));
        assertNull(PBOCUtil.int2bcd(1, 3));
        assertEquals(258, PBOCUtil.byte2int(new byte[]{0x01, 0x02}));
        assertEquals(255, PBOCUtil.byte2int(new byte[]{(byte) 0xFF}));
        // The output is only as long as the value needs: 0x10000 takes three bytes, while -1 takes
        // all four.
        assertArrayEquals(new byte[]{0x01, 0x00, 0x00}, PBOCUtil.int2byte(0x10000));
        assertArrayEquals(hex("FFFFFFFF"), PBOCUtil.int2byte(-1));
        // Despite the name, 100000 becomes three bytes, 0186A0, and 0x9F02 becomes two.
        assertArrayEquals(hex("0186A0"), PBOCUtil.intToByte4(100000));
        assertArrayEquals(hex("9F02"), PBOCUtil.intToByte4(0x9F02));
    }

    @Test
    public void twoDigitBcdHighByte() {
        assertArrayEquals(new byte[]{0x12, 0x34}, PBOCUtil.int2bcd(1234, 2));
    }

    @Test
    public void emptyValueReachesTheKernel() {
        assertEquals("", PBOCUtil.byte2hex(new byte[0]));
        // An empty value is accepted, and the driver's checkDataElement then returns 0 for DF31.
        assertEquals(0, manager.setTLV(0xDF31, new byte[0]));
        assertEquals(0, manager.getCurrentDriver().checkDataElement(new byte[]{(byte) 0xDF, 0x31}));
        try {
            PBOCUtil.byte2hex(new byte[2], 1, 2);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tlv() {
        assertArrayEquals(hex("9F020105"), PBOCUtil.bytes2TLV(0x9F02, (byte) 5));
        assertEquals("5A81C8", PBOCUtil.hexString(PBOCUtil.bytes2TLV(0x5A, 200, new byte[200])).substring(0, 6));
        assertEquals("5A82012C", PBOCUtil.hexString(PBOCUtil.bytes2TLV(0x5A, 300, new byte[300])).substring(0, 8));
        // 0x120 'A' characters are 144 bytes, matching the 0x90 in the 8190 length.
        byte[] data = hex("9F0206000000000100" + "91" + "8190" + PBOCUtil.padleft("", 0x120, 'A'));
        byte[] out = new byte[256];
        // With false only the value is copied, so the result is its length, 6.
        assertEquals(6, PBOCUtil.get_tlv_data(data, data.length, 0x9F02, out, false));
        // With true the tag and length are included: 1 + 2 + 0x90 = 0x93 bytes.
        assertEquals(0x93, PBOCUtil.get_tlv_data(data, data.length, 0x91, out, true));
        assertArrayEquals(hex("918190AAAA"), java.util.Arrays.copyOf(out, 5));
        assertEquals(0, PBOCUtil.get_tlv_data(data, data.length, 0x71, out, true));
        assertEquals(0, PBOCUtil.get_tlv_data(data, 0, 0x9F02, out, true));
    }

    @Test
    public void strings() {
        // Trailing F or f are stripped, so all-F input gives "".
        assertEquals("6222", PBOCUtil.trimf("6222FFf"));
        assertEquals("", PBOCUtil.trimf("FF"));
        assertNull(PBOCUtil.trimf(null));
        // Spaces are trimmed first, so " 12 " pads to "0012"; input longer than the width throws.
        assertEquals("0012", PBOCUtil.padleft(" 12 ", 4, '0'));
        try {
            PBOCUtil.padleft("12345", 4, '0');
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("12  ", PBOCUtil.padright("12", 4, ' '));
        assertEquals("12345", PBOCUtil.padright("12345", 4, ' '));
        assertEquals("12.34", PBOCUtil.addAmontDot("1234"));
        assertEquals("0.00", PBOCUtil.addAmontDot(null));
        assertEquals("A", PBOCUtil.HexToAsciiString("414"));
        assertEquals("身份证", PBOCUtil.getCertTypeCN(0));
        assertEquals("", PBOCUtil.getCertTypeCN(9));
    }

    @Test
    public void loadRecordsBlockKeepsEachEntrysAtc() {
        // The header's last byte, 02, equals the number of entries that follow; each entry has 2
        // bytes, the before and after amounts, date, time and counter.
        List<EMVCardTransLog> logs = PBOCUtil.transferCardLog(hex("FFFF02"
                + "0000" + "000000001000" + "000000003000" + "261201" + "093015" + "0021"
                + "0000" + "000000003000" + "000000003500" + "261202" + "101010" + "0022"));
        assertEquals(2, logs.size());
        // The amount is after minus before, 3000 - 1000 = 2000, and the date gains "20" in front.
        assertEquals(2000, logs.get(0).getAmount());
        assertEquals("20261201", logs.get(0).getTransDate());
        assertEquals("093015", logs.get(0).getTransTime());
        assertEquals("0021", logs.get(0).getATC());
        assertEquals(500, logs.get(1).getAmount());
        assertEquals("0022", logs.get(1).getATC());
    }

    @Test
    public void savedObjectComesBack() throws Exception {
        List<PBOCEmvParas> apps = new ArrayList<>();
        PBOCEmvParas paras = new PBOCEmvParas();
        paras.setAID(AID);
        apps.add(paras);
        File file = new File(folder.getRoot(), "apps.dat");
        PBOCUtil.object2File(apps, file.getPath());
        List<?> back = (List<?>) PBOCUtil.file2Object(file.getPath());
        assertEquals(AID, ((PBOCEmvParas) back.get(0)).getAID());
        assertNull(PBOCUtil.file2Object(new File(folder.getRoot(), "none.dat").getPath()));
    }
}
