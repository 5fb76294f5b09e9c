/*
 * Checks PBOCManager's parameter storage under Robolectric: debug logging and release, terminal
 * configuration, AID and CA key parameters in object and TLV byte form, and single data objects by
 * tag. Most tests store, read back, export to bytes, clear, re-import and compare, so each format
 * must survive a round trip. Failures in these tests show up as -1 or null, with getLastError
 * holding a code.
 */
package com.android.newpos.libemv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pos.device.emv.EMVHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PBOCManagerParamsTest extends PBOCTestBase {

    @Test
    public void sessionDebugsAndReleasesToFreshData() {
        // setDEBUG returns the manager so calls chain; only the setTLV made while debugging is
        // logged, with its tag in decimal, 0x9F79 = 40825.
        manager.setDEBUG(true).setTLV(0x9F79, hex("000000001000"));
        manager.setDEBUG(false);
        assertEquals("==setTLV==T:40825,V:000000001000", ShadowLog.getLogsForTag("PBOCManager").get(0).msg);
        assertEquals("v3.3", manager.getVersion());
        assertTrue(manager.getCurrentDriver() instanceof EMVHandler);
        // After release, getInstance hands out a new object without the old data, so the test must
        // switch to it.
        manager.release();
        PBOCManager fresh = PBOCManager.getInstance();
        assertNotSame(manager, fresh);
        manager = fresh;
        assertNull(manager.getTLV(0x9F79));
        assertEquals(6016, manager.getLastError());
    }

    @Test
    public void terminalParametersComeBack() {
        PBOCTerConf conf = new PBOCTerConf();
        conf.setCapability("E0F9C8");
        conf.setExtCapability("6000F0A001");
        conf.setTermType(0x22);
        conf.setTransCurrCode("0156");
        conf.setTransCurrExp(2);
        conf.setReferCurrCode("0840");
        conf.setReferCurrExp(2);
        conf.setMerchId("123456789012345");
        conf.setMerchName("SHOP");
        conf.setMerchCateCode("5411");
        conf.setTermId("12345678");
        assertEquals(0, manager.setTerConf(conf));

        PBOCTerConf back = manager.getTerConf();
        assertEquals("E0F9C8", back.getCapability());
        assertEquals("6000F0A001", back.getExtCapability());
        assertEquals(0x22, back.getTermType());
        assertEquals("0156", back.getTransCurrCode());
        assertEquals(2, back.getTransCurrExp());
        assertEquals("0840", back.getReferCurrCode());
        assertEquals(2, back.getReferCurrExp());
        assertEquals("123456789012345", back.getMerchId());
        assertEquals("SHOP", back.getMerchName());
        assertEquals("5411", back.getMerchCateCode());
        assertEquals("12345678", back.getTermId());

        // A null configuration is refused with -1 rather than an exception.
        assertEquals(-1, manager.setTerConf(null));
        assertEquals(6015, manager.getLastError());
    }

    @Test
    public void aidParametersGoThroughTlvAndBack() {
        // AID parameters as tag, length and value triples; the asserts below pin down which values
        // are read as binary, as BCD or as hex strings.
        String tlv = "9F0608" + AID + "DF010100" + "9F09020020" + "DF1105D84000A800" + "DF1205D84004F800"
                + "DF13050010000000" + "9F1B03030D40" + "DF150400030D40" + "DF160199" + "DF170199"
                + "DF14039F3704" + "DF180101" + "DF1906000000100000" + "DF2006000000200000"
                + "DF2106000000050000";
        assertEquals(0, manager.setEmvParas(hex(tlv)));
        PBOCEmvParas first = manager.getEmvParas(0);
        assertEquals(AID, first.getAID());
        // DF01's 00 yields selection flag 1.
        assertEquals(1, first.getSelFlag());
        assertEquals(200000, first.getFloorLimit());
        assertEquals(200000, first.getThreshold());
        // 99 shows the value byte is read as BCD, not as 0x99.
        assertEquals(99, first.getMaxTargetPer());
        assertEquals("9F3704", first.getDDOL());
        assertTrue(first.isOnlinePin());
        assertEquals(100000, first.getRdClssFLmt());

        // Export, clear and re-import: the bytes must rebuild an equal object and export
        // identically again.
        byte[] out = manager.getEmvParasBytes(0);
        manager.clearEmvParas();
        assertEquals(0, manager.getAllEmvParas().size());
        assertEquals(0, manager.setEmvParas(out));
        PBOCEmvParas again = manager.getEmvParas(0);
        assertEquals(1, again.getSelFlag());
        assertEquals(200000, again.getFloorLimit());
        assertEquals(200000, again.getThreshold());
        assertEquals(first.getTacOnline(), again.getTacOnline());
        assertEquals(first.getRdCVMLmt(), again.getRdCVMLmt());
        assertArrayEquals(out, manager.getAllEmvParasBytes().get(0));
    }

    @Test
    public void aidParameterErrors() {
        assertEquals(-1, manager.setEmvParas((PBOCEmvParas) null));
        assertEquals(6015, manager.getLastError());
        // An empty block fails the same way as a null object.
        assertEquals(-1, manager.setEmvParas(new byte[0]));
        assertEquals(6015, manager.getLastError());
        // Index 3 is out of range here, so the result is null.
        assertNull(manager.getEmvParas(3));
        assertEquals(6016, manager.getLastError());
        assertNull(manager.getEmvParasBytes(3));
    }

    @Test
    public void fullSelectionFlagSurvivesExport() {
        // DF01 01 gives flag 0, and that value must survive export and re-import; the copy is read
        // at index 1, beside the original at 0.
        manager.setEmvParas(hex("9F0608" + AID + "DF010101"));
        assertEquals(0, manager.getEmvParas(0).getSelFlag());
        manager.setEmvParas(manager.getEmvParasBytes(0));
        assertEquals(0, manager.getEmvParas(1).getSelFlag());
    }

    @Test
    public void caKeysHashLongCheckValuesAndKeepTheirExpiry() throws Exception {
        String rid = "A000000333";
        String modulus = "C696034213D7D8546984579D1D0F0EA519CFF8DEFFC429354CF3A871A6F7183F";
        // DF02 and DF03 both carry the 32-byte modulus, so the check value is longer than a SHA-1
        // digest.
        String tlv = "9F0605" + rid + "9F220180" + "DF05083230313031323331" + "DF0220" + modulus
                + "DF040103" + "DF0320" + modulus;
        assertEquals(0, manager.setEmvCapks(hex(tlv)));
        PBOCEmvCapks key = manager.getEmvCapks(0);
        // The stored checksum is recomputed as SHA-1 over RID, key index, modulus and exponent,
        // not copied from DF03.
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(hex(rid + "80" + modulus + "03"));
        assertEquals(PBOCUtil.hexString(hash), key.getCheckSum());
        assertEquals("101231", key.getExpDate());
        // Compared as bytes because the int key index may hold 0x80 as 128 or -128.
        assertEquals((byte) 0x80, (byte) key.getKeyID());
        assertEquals(modulus, key.getModul());

        byte[] out = manager.getEmvCapksBytes(0);
        manager.clearEmvCapks();
        assertTrue(manager.getAllEmvCapks().isEmpty());
        manager.setEmvCapks(out);
        assertArrayEquals(out, manager.getAllEmvCapksBytes().get(0));
        // Only one key exists after the re-import, so index 1 is null.
        assertNull(manager.getEmvCapks(1));
        assertEquals(6016, manager.getLastError());
    }

    @Test
    public void dataObjectsByTag() {
        assertEquals(0, manager.setTLV(0x9F1A, hex("0156")));
        assertEquals(0, manager.setTLV(0x5A, hex(PAN + "F")));
        assertArrayEquals(hex("0156"), manager.getTLV(0x9F1A));
        // The absent 9F4E is skipped, so two values come back and the PAN is at index 1.
        List<byte[]> list = manager.getTLVList(new int[]{0x9F1A, 0x9F4E, 0x5A});
        assertEquals(2, list.size());
        assertArrayEquals(hex(PAN + "F"), list.get(1));
        assertNull(manager.getTLV(0x9F4E));
        assertEquals(6016, manager.getLastError());
    }
}
