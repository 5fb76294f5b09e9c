/*
 * Drives the device EMV kernel and the contactless qPBOC handler: it loads terminal, AID and CA
 * public key parameters and runs card transactions. Parameters arrive as objects or as TLV byte
 * arrays, which are parsed into objects first, and can be read back and re-encoded as TLV.
 * startPBOC stores the transaction property and listener, then runs either the full contact flow
 * or the quick contactless flow; both connect the card in initKernel and register the two callback
 * objects through which the kernel asks for application choice, amounts, PINs, host results and
 * APDU exchange. A full-flow result that needs the host is finished by afterOnlineProc, which
 * stores the host reply for the kernel's onlineTransactionProcess callback. PIN pad entry is
 * asynchronous, so the calling thread blocks on a shared lock until the pad callback signals.
 */
package com.android.newpos.libemv;

import android.os.SystemClock;
import android.util.Log;

import com.pos.device.SDKException;
import com.pos.device.emv.CAPublicKey;
import com.pos.device.emv.CandidateListApp;
import com.pos.device.emv.CoreParam;
import com.pos.device.emv.EMVHandler;
import com.pos.device.emv.IEMVCallback;
import com.pos.device.emv.IEMVHandler;
import com.pos.device.emv.TerminalAidInfo;
import com.pos.device.emv.TerminalMckConfigure;
import com.pos.device.icc.ContactCard;
import com.pos.device.icc.IccReader;
import com.pos.device.icc.OperatorMode;
import com.pos.device.icc.SlotType;
import com.pos.device.icc.VCC;
import com.pos.device.ped.IccOfflinePinApdu;
import com.pos.device.ped.KeySystem;
import com.pos.device.ped.Ped;
import com.pos.device.ped.PinBlockCallback;
import com.pos.device.ped.PinBlockFormat;
import com.pos.device.ped.RsaPinKey;
import com.pos.device.picc.EmvContactlessCard;
import com.pos.device.picc.PiccReader;
import com.pos.device.qpboc.QPbocHandler;
import com.pos.device.qpboc.QPbocParameters;
import com.secure.api.PadView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * -EMV内核管理类
 *
 */

public class PBOCManager {

    /**
     * Used in two places: checkExpiryDate parses it plus the stored date as yyyyMMdd, and
     * getEmvCapksBytes writes it in front of the hex expiry date.
     */
    private final static String centuryPrefix = "20"; // 过期日期前2位，默认20不需改变
    /**
     * Returned unchanged by getVersion; nothing in this class modifies it.
     */
    private static String sdkVersion = "v3.3";
    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance
     * builds a new manager and re-runs the kernel set-up in the constructor.
     */
    private static PBOCManager instance = null;
    /**
     * Static, so it is shared by every manager and survives release; it gates all output from
     * debug().
     */
    private static boolean debugEnabled = false;
    /**
     * Holds the code of the most recent failure. It is not reset on success, except in methods
     * such as setEmvParas, setEmvCapks and setTLV that store the kernel's return value directly,
     * which is 0 when the call succeeds.
     */
    private int lastError;

    /**
     * Obtained in the constructor and used by almost every method; release sets it to null, so a
     * released manager must not be called again.
     */
    private IEMVHandler emvHandler = null;
    /**
     * Fetched from QPbocHandler.getInstance() in the contactless read paths and in
     * runQpassProcess, not in the constructor.
     */
    private QPbocHandler qpbocHandler = null;
    /**
     * The contact reader and card are set by initDevice for contact transactions; exeAPDU needs
     * both before it can transmit anything.
     */
    private IccReader iccReader = null;
    private PiccReader piccReader = null;
    /**
     * A null here makes exeAPDU return null for contact transactions instead of throwing.
     */
    private ContactCard contactCard = null;
    /**
     * Set by initDevice for contactless transactions; exeAPDU polls its status before each
     * transmit.
     */
    private EmvContactlessCard contactlessCard = null;

    /**
     * Receives the card-number, application-choice, PIN, certificate and advice callbacks; set
     * only by startPBOC.
     */
    private PBOCListener listener = null;
    /**
     * Replaced by startPBOC and by the three card-reading methods. initDevice, exeAPDU and several
     * callbacks read it without a null check, so one of those methods must run first.
     */
    private PBOCTransProperty transProperty = null;

    /**
     * Copied from the transaction property in startPBOC. getAmount hands both values to the
     * kernel, runQpassProcess passes amount as an int, and the online PIN pad shows amount when it
     * is nonzero.
     */
    private long amount;
    private long otherAmount;


    /**
     * Both flags are restored to these defaults by the constructor and by release, so settings
     * made through the chaining setters do not carry over to a new instance.
     */
    private boolean needCallbackAmount = false;
    private boolean needCallbackCardNo = true;
    /**
     * Result code read by getISResult. onlineTransactionProcess sets it to 2 when the host reply
     * carries tag 71 or 72 data and to 0 otherwise; afterOnlineProc can then change it to 1 or 3
     * from the TSI and TVR bits.
     */
    private int isResult;
    /**
     * Updated from tag 9F17 in getOfflinePin and from pinVerifyResult; when it is 0,
     * promptOfflinePin leaves the remaining-tries line off the pad.
     */
    private int offlinePinCounts;

    /**
     * The three host reply fields are stored by afterOnlineProc and read later by the
     * onlineTransactionProcess callback, which runs inside emvHandler.onlineTransaction().
     */
    private byte[] field39Bytes;
    private byte[] field38Bytes;
    private byte[] field55Bytes;

    /**
     * afterOnlineProc sets this to 0 for a SUCCESS result and to 1 otherwise.
     * onlineTransactionProcess then replaces it with 0, 2 or 1 according to field 39.
     */
    private int onlineResultCode;
    private PBOCOnlineResult onlineResult;
    /**
     * Online PIN block, taken from the listener's PBOCPin or from the PIN pad callback in
     * getOnlinePinBlock; getPinBlock returns it.
     */
    private byte[] pinBlock;
    /**
     * The kernel's pintype, saved only when the listener asks the manager to prompt for an offline
     * PIN; the value 1 selects the cipher key system, the RSA key and P2 0x88.
     */
    private int offlinePinType;


    /**
     * 获取PBOCManager实例
     * @return PBOCManager
     */
    public static PBOCManager getInstance() {
        // No lock guards this check, so the first call should come from one thread. After release,
        // the next call constructs a fresh manager.
        if (instance == null) {
            instance = new PBOCManager();
        }
        return instance;
    }

    /**
     * EMV流程结束释放PBOCManager实例
     */
    public void release() {
        // Drops the per-transaction data so a later transaction cannot reuse a PIN block or host
        // reply. field55Bytes is left alone here; the next afterOnlineProc overwrites it.
        pinBlock = null;
        field39Bytes = null;
        field38Bytes = null;
        isResult = 0;

        contactCard = null;
        contactlessCard = null;
        iccReader = null;
        piccReader = null;

        // With the handler gone, this object must not be used again. Callers have to go through
        // getInstance, which sees the null instance below and builds a new manager.
        emvHandler = null;

        needCallbackCardNo = true;
        needCallbackAmount = false;
        instance = null;
    }

    private PBOCManager() {
        // Every new manager calls initDataElement and sets kernel type 1 on the handler from
        // EMVHandler.getInstance(), so a manager rebuilt after release starts the kernel data
        // elements again.
        emvHandler = EMVHandler.getInstance();
        emvHandler.initDataElement();
        emvHandler.setKernelType(1);
        needCallbackCardNo = true;
        needCallbackAmount = false;
    }

    /**
     * 设置EMV流程调试信息开关
     * @param bDEBUG 是否打开EMV流程调试信息
     * @return PBOCManager
     */
    public PBOCManager setDEBUG(boolean bDEBUG) {
        // The flag is static, but the return value is the current instance, which allows chaining
        // such as getInstance().setDEBUG(true).
        debugEnabled = bDEBUG;
        return instance;
    }

    /**
     * 获取SDK版本
     * @return internal version
     */
    public String getVersion() {
        return sdkVersion;
    }

    /**
     * 获取IEMVHandler
     * @return IEMVHandler
     */
    public IEMVHandler getCurrentDriver() {
        return emvHandler;
    }

    /**
     * 设置PBOC流程的终端参数
     * @param tc 终端参数PBOCTerConf
     * @return 0代表成功，非0失败
     */
    public int setTerConf(PBOCTerConf tc) {
        // Converts the hex-string fields of PBOCTerConf into the two kernel structures and pushes
        // both to the kernel. A null config gives -1 with lastError 6015; a kernel rejection
        // returns the kernel's own code.
        debug("==setTerConf==conf:" + tc);
        if (tc == null) {
            lastError = 6015;
            return -1;
        }
        TerminalMckConfigure tmc = new TerminalMckConfigure();
        CoreParam cp = new CoreParam();
        if (tc.getCapability() != null) {
            tmc.setTerminalCapabilities(PBOCUtil.hex2byte(tc.getCapability()));
        }
        if (tc.getExtCapability() != null) {
            tmc.setAdditionalTerminalCapabilities(PBOCUtil.hex2byte(tc.getExtCapability()));
        }
        tmc.setTerminalType(tc.getTermType());
        if (tc.getTransCurrCode() != null) {
            // Both codes are set only when a currency code is present, so a country code given
            // alone is ignored. If no country code is given, the currency code is used for both;
            // for example, currency "0156" with no country code sets both fields to bytes 01 56.
            cp.setTerminalCountryCode(PBOCUtil.hex2byte(tc.getCountryCode() != null ? tc.getCountryCode() : tc.getTransCurrCode()));
            cp.setTransactionCurrencyCode(PBOCUtil.hex2byte(tc.getTransCurrCode()));
        }
        if (tc.getMerchId() != null) {
            // The merchant id is right-padded with spaces to 15 characters and the terminal id to
            // 8, so "123" becomes "123" followed by twelve spaces. Longer ids are passed to
            // padright as given.
            cp.setMerchantId(PBOCUtil.padright(tc.getMerchId(), 15, ' ').getBytes());
        }
        if (tc.getMerchName() != null) {
            // The length is the byte count in the platform default charset, which can differ from
            // the character count for non-ASCII names.
            cp.setMerchantNameLocLen(tc.getMerchName().getBytes().length);
            cp.setMerchantNameLoc(tc.getMerchName().getBytes());
        }
        if (tc.getMerchCateCode() != null) {
            cp.setMerchantCateCode(PBOCUtil.hex2byte(tc.getMerchCateCode()));
        }
        if (tc.getReferCurrCode() != null) {
            cp.setReferCurrencyCode(PBOCUtil.hex2byte(tc.getReferCurrCode()));
        }
        cp.setReferCurrencyExponent(tc.getReferCurrExp());
        // The coefficient is narrowed to int before it reaches the kernel.
        cp.setReferCurrencyCoefficient((int) tc.getReferCurrCon());
        cp.setTransactionCurrencyExponent(tc.getTransCurrExp());
        if (tc.getTermId() != null) {
            cp.setTerminalId(PBOCUtil.padright(tc.getTermId(), 8, ' ').getBytes());
        }

        // The entry mode and the five support flags below are fixed here and do not depend on the
        // config passed in.
        tmc.setPosEntryMode(5);

        tmc.setSupportByPassPinEntry(true);
        tmc.setSupportCardholderConfirmation(true);
        tmc.setSupportCardInitiatedVoiceReferrals(false);
        tmc.setSupportForcedAcceptanceCapability(false);
        tmc.setSupportPSESelectionMethod(true);

        cp.setTransactionType(IEMVHandler.EMVTransType.EMV_GOODS);
        // Both structures are sent even when the first is rejected; when both fail, the first
        // error is the one returned.
        int ret1 = emvHandler.setMckConfigure(tmc);
        int ret2 = emvHandler.setCoreInitParameter(cp);
        if (ret1 != 0 || ret2 != 0) {
            lastError = ret1 != 0 ? ret1 : ret2;
            return lastError;
        }
        return 0;
    }

    /**
     * 获取PBOC流程的终端参数
     * @return 终端参数PBOCTerConf
     */
    public PBOCTerConf getTerConf() {
        // Rebuilds a PBOCTerConf from the kernel's current structures. A missing structure gives
        // null with lastError 6016, and an SDKException gives null with 6002.
        debug("==getTerConf==");
        try {
            TerminalMckConfigure tmc = emvHandler.getMckConfigure();
            CoreParam cp = emvHandler.getCoreInitParameter();
            if (tmc == null || cp == null) {
                debug("getTerConf->tmc:" + tmc + ",cp:" + cp);
                lastError = 6016;
                return null;
            }
            PBOCTerConf tc = new PBOCTerConf();
            if (tmc.getTerminalCapabilities() != null) {
                tc.setCapability(PBOCUtil.byte2hex(tmc.getTerminalCapabilities()));
            }
            if (tmc.getAdditionalTerminalCapabilities() != null) {
                tc.setExtCapability(PBOCUtil.byte2hex(tmc.getAdditionalTerminalCapabilities()));
            }
            if (cp.getTerminalCountryCode() != null) {
                tc.setCountryCode(PBOCUtil.byte2hex( cp.getTerminalCountryCode()));
            }
            if (cp.getMerchantId() != null) {
                tc.setMerchId(new String(cp.getMerchantId()));
            }
            if (cp.getMerchantNameLoc() != null) {
                // Only the first getMerchantNameLocLen() bytes are hex-encoded and then converted
                // back to ASCII, so padding after the stated length is dropped.
                tc.setMerchName(PBOCUtil.HexToAsciiString(PBOCUtil.byte2hex(cp.getMerchantNameLoc(), 0, cp.getMerchantNameLocLen())));
            }
            if (cp.getMerchantCateCode() != null) {
                tc.setMerchCateCode(PBOCUtil.byte2hex(cp.getMerchantCateCode()));
            }
            tc.setReferCurrExp(cp.getReferCurrencyExponent());
            tc.setReferCurrCon(cp.getReferCurrencyCoefficient());
            if (cp.getReferCurrencyCode() != null) {
                tc.setReferCurrCode(PBOCUtil.byte2hex(cp.getReferCurrencyCode()));
            }
            tc.setTransCurrExp(cp.getTransactionCurrencyExponent());
            if (cp.getTransactionCurrencyCode() != null) {
                tc.setTransCurrCode(PBOCUtil.byte2hex(cp.getTransactionCurrencyCode()));
            }
            if (cp.getTerminalId() != null) {
                tc.setTermId(new String(cp.getTerminalId()));
            }
            tc.setTermType(tmc.getTerminalType());

            return tc;
        } catch (SDKException e) {
            e.printStackTrace();
            debug("getTerConf->SDKException:" + e.toString());
            lastError = 6002;
        }
        return null;
    }

    /**
     * 设置PBOC流程的AID参数
     * @param ep AID参数PBOCEmvParas
     * @return 0代表成功，非0失败
     */
    public int setEmvParas(PBOCEmvParas ep) {
        // Builds one TerminalAidInfo from the hex strings and adds it to the kernel's AID list; a
        // null argument gives -1 with lastError 6015.
        debug("==setEmvParas==paras:" + ep);
        if (ep == null) {
            lastError = 6015;
            return -1;
        }
        TerminalAidInfo tai = new TerminalAidInfo();
        if (ep.getAID() != null) {
            tai.setAId(PBOCUtil.hex2byte(ep.getAID()));
            // The AID length comes from the decoded bytes, so a 14-character hex AID gives length
            // 7.
            tai.setAIDdLength(PBOCUtil.hex2byte(ep.getAID()).length);
        }
        if (ep.getAcquierId() != null) {
            tai.setAcquirerIdentifier(PBOCUtil.hex2byte(ep.getAcquierId()));
        }
        if (ep.getVersion() != null) {
            tai.setApplicationVersion(PBOCUtil.hex2byte(ep.getVersion()));
        }


        tai.setApplicationPriority(0x01);
        // The three contactless limits and, further down, the floor limit and threshold are
        // narrowed from long to int.
        tai.setClCVMAmount((int) ep.getRdCVMLmt());
        tai.setClFloorLimit((int) ep.getRdClssFLmt());
        tai.setClReaderMaxTransAmount((int) ep.getRdClssTxnLmt());

        if (ep.getDDOL() != null) {
            tai.setDefaultDDOL(PBOCUtil.hex2byte(ep.getDDOL()));
            tai.setLenOfDefaultDDOL(PBOCUtil.hex2byte(ep.getDDOL()).length);
        }
        if (ep.getTDOL() != null) {
            tai.setDefaultTDOL(PBOCUtil.hex2byte(ep.getTDOL()));
            tai.setLenOfDefaultTDOL(PBOCUtil.hex2byte(ep.getTDOL()).length);
        }
        tai.setMaximumTargetPercentage(ep.getMaxTargetPer());
        // selFlag 1 turns partial AID selection on; any other value turns it off.
        tai.setSupportPartialAIDSelect(ep.getSelFlag() == 1);
        if (ep.getRiskManageData() != null) {
            tai.setTerminalRiskManagementData(PBOCUtil.hex2byte(ep.getRiskManageData()));
            tai.setLenOfTerminalRiskManagementData(PBOCUtil.hex2byte(ep.getRiskManageData()).length);
        }
        tai.setTargetPercentage(ep.getTargetPer());
        if (ep.getTacDefault() != null) {
            tai.setTerminalActionCodeDefault(PBOCUtil.hex2byte(ep.getTacDefault()));
        }
        if (ep.getTacDenial() != null) {
            tai.setTerminalActionCodeDenial(PBOCUtil.hex2byte(ep.getTacDenial()));
        }

        if (ep.getTacOnline() != null) {
            tai.setTerminalActionCodeOnline(PBOCUtil.hex2byte(ep.getTacOnline()));
        }

        tai.setTerminalFloorLimit((int) ep.getFloorLimit());
        tai.setThresholdValue((int) ep.getThreshold());

        try {
            TerminalMckConfigure tmc = emvHandler.getMckConfigure();
            // This rewrites the global terminal capabilities, not a per-AID value, so the last AID
            // added decides online PIN support for all AIDs. The two strings differ only in their
            // middle byte, and getEmvParas tests for "E0F9C8" to recover the flag.
            tmc.setTerminalCapabilities(PBOCUtil.hex2byte(ep.isOnlinePin() ? "E0F9C8" : "E0B9C8"));
            emvHandler.setMckConfigure(tmc);
        } catch (SDKException e) {
            e.printStackTrace();
            debug("setEmvParas->SDKException:" + e.toString());
            lastError = 6002;
            return -1;
        }
        // A successful add leaves lastError at the kernel's success value.
        lastError = emvHandler.addAidInfo(tai);
        debug("add aid info 2 kernel :" + lastError);
        return lastError;
    }

    /**
     * 设置PBOC流程的AID参数
     * @param AIDParam AID参数部分TLV格式byte数组
     * @return 0代表成功，非0失败
     */
    public int setEmvParas(byte[] AIDParam) {
        // Parses a BER-TLV AID record into PBOCEmvParas and then calls the object overload. Tags
        // the switch does not know are skipped by their length, and tags that never appear leave
        // the object's defaults in place.
        debug("==setEmvParas==");
        if (AIDParam == null || AIDParam.length == 0) {
            debug("setEmvParas->AIDParam:null");
            lastError = 6015;
            return -1;
        }
        debug("==setEmvParas->AIDParam:" + PBOCUtil.byte2hex(AIDParam));
        int offset, length, tag;
        offset = 0;
        tag = 0;
        length = 0;

        byte[] buf = null;
        int totalLen = AIDParam.length;

        PBOCEmvParas paras = new PBOCEmvParas();
        while (offset < totalLen) {
            // When the low five bits of the first byte are all set, the tag is two bytes long. For
            // example, 9F 06 gives 0x9F06 and 5F 2D gives 0x5F2D, while 95 stays a one-byte tag.
            // Longer tags are not handled.
            if ((AIDParam[offset] & 0x1F) == 0x1F) {
                tag = PBOCUtil.byte2int(AIDParam, offset, 2);
                offset += 2;
            } else {
                tag = PBOCUtil.byte2int(new byte[]{AIDParam[offset++]});
            }
            debug("setEmvParas->Tag :" + tag);
            length = PBOCUtil.byte2int(new byte[]{AIDParam[offset++]});

            // A length byte with its high bit set announces a long form: its low two bits give the
            // number of length bytes that follow. For example, 81 F8 gives h=1 and length 248.
            if ((length & ~0x7F) != 0) {
                int h = length & 0x03;
                length = PBOCUtil.byte2int(AIDParam, offset, h);
                offset += h;
            }
            debug("setEmvParas->Len :" + length);

            switch (tag) {
                case 0x9F06:
                    buf = new byte[length];
                    System.arraycopy(AIDParam, offset, buf, 0, length);
                    offset += length;
                    paras.setAID(PBOCUtil.byte2hex(buf));
                    break;
                case 0xDF01:
                    buf = new byte[length];
                    System.arraycopy(AIDParam, offset, buf, 0, length);
                    offset += length;
                    // The stored flag is the inverse of the TLV byte: 00 gives selFlag 1 (partial
                    // match) and any other byte gives 0. getEmvParasBytes applies the same
                    // inversion in reverse.
                    byte selFlag = (byte) (buf[0] == 0 ? 1 : 0);
                    paras.setSelFlag(selFlag);
                    break;
                case 0x9F09:
                // Either version tag fills the same field; when both are present, the later one
                // wins.
                case 0x9F08:
                    buf = new byte[length];
                    System.arraycopy(AIDParam, offset, buf, 0, length);
                    offset += length;
                    paras.setVersion(PBOCUtil.hexString(buf));
                    break;
                case 0xDF11:
                    buf = new byte[length];
                    System.arraycopy(AIDParam, offset, buf, 0, length);
                    offset += length;
                    paras.setTacDefault(PBOCUtil.hexString(buf));
                    break;
                case 0xDF12:
                    buf = new byte[length];
                    System.arraycopy(AIDParam, offset, buf, 0, length);
                    offset += length;
                    paras.setTacOnline(PBOCUtil.hexString(buf));
                    break;
                case 0xDF13:
                    buf = new byte[length];
                    System.arraycopy(AIDParam, offset, buf, 0, length);
                    offset += length;
                    paras.setTacDenial(PBOCUtil.hexString(buf));
                    break;
                case 0x9F1B:
                    buf = new byte[length];
                    System.arraycopy(AIDParam, offset, buf, 0, length);
                    offset += length;
                    // The floor limit is read as a binary integer, unlike DF19 to DF21 below, and
                    // reading it also turns on the floor-limit check.
                    paras.setFloorLimit(PBOCUtil.byte2int(buf));
                    paras.setFloorlimitCheck(true);
                    break;
                case 0xDF14:
                    buf = new byte[length];
                    System.arraycopy(AIDParam, offset, buf, 0, length);
                    offset += length;
                    paras.setDDOL(PBOCUtil.hexString(buf));
                    break;
                case 0xDF15:
                    buf = new byte[length];
                    System.arraycopy(AIDParam, offset, buf, 0, length);
                    offset += length;
                    paras.setThreshold(PBOCUtil.byte2int(buf));
                    break;
                case 0xDF16:
                    // The target percentages are read with bcd2int, the counterpart of the int2bcd
                    // used when getEmvParasBytes writes them, then narrowed to a byte.
                    byte value = (byte) PBOCUtil.bcd2int(AIDParam, offset, length);
                    offset += length;
                    paras.setMaxTargetPer(value);
                    break;
                case 0xDF17:
                    value = (byte) PBOCUtil.bcd2int(AIDParam, offset, length);
                    offset += length;
                    paras.setTargetPer(value);
                    break;
                case 0xDF18:
                    buf = new byte[length];
                    System.arraycopy(AIDParam, offset, buf, 0, length);
                    offset += length;
                    // Only a first byte equal to 0x01 enables online PIN, which later picks the
                    // capabilities string in the object overload.
                    paras.setOnlinePin(buf[0] == 0x01);
                    break;
                case 0xDF19:
                    buf = new byte[length];
                    System.arraycopy(AIDParam, offset, buf, 0, length);
                    offset += length;
                    // DF19, DF20, DF21 and 9F7B are BCD amounts. getEmvParasBytes writes them as
                    // 12 decimal digits in six bytes, and the whole value is decoded here.
                    paras.setRdClssFLmt(PBOCUtil.bcd2int(buf, 0, length));
                    break;
                case 0xDF20:
                    buf = new byte[length];
                    System.arraycopy(AIDParam, offset, buf, 0, length);
                    offset += length;
                    paras.setRdClssTxnLmt(PBOCUtil.bcd2int(buf, 0, length));
                    break;
                case 0xDF21:
                    buf = new byte[length];
                    System.arraycopy(AIDParam, offset, buf, 0, length);
                    offset += length;
                    paras.setRdCVMLmt(PBOCUtil.bcd2int(buf, 0, length));
                    break;
                case 0x9F7B:
                    buf = new byte[length];
                    System.arraycopy(AIDParam, offset, buf, 0, length);
                    offset += length;
                    paras.setECTTLVal(PBOCUtil.bcd2int(buf, 0, length));
                    break;
                default:
                    offset += length;
                    break;
            }
        }
        // The parsed object goes through the same path as a caller-built one, so the capabilities
        // rewrite and addAidInfo happen here too.
        return setEmvParas(paras);
    }

    /**
     * 获取指定索引AID参数
     * @param i 索引
     * @return AID参数PBOCEmvParas, 没有找到返回null
     */
    public PBOCEmvParas getEmvParas(int i) {
        // Reads kernel AID entry i back into a PBOCEmvParas. A null entry gives lastError 6016 and
        // an SDKException gives 6002, both returning null.
        debug("==getEmvParas==i:" + i);
        try {
            PBOCEmvParas paras = new PBOCEmvParas();
            TerminalAidInfo tai = emvHandler.getAidInfo(i);
            if (tai == null) {
                debug("getEmvParas->aidInfo:" + tai);
                lastError = 6016;
                return null;
            }
            if (tai.getAId() != null) {
                // Only getAIDLength() bytes are copied, because the stored array can be longer
                // than the AID; DDOL and TDOL below are trimmed the same way.
                byte[] aid = new byte[tai.getAIDLength()];
                System.arraycopy(tai.getAId(), 0, aid, 0, aid.length);
                paras.setAID(PBOCUtil.hexString(aid));
            }

            if (tai.getAcquirerIdentifier() != null) {
                paras.setAcquierId(PBOCUtil.hexString(tai.getAcquirerIdentifier()));
            }
            if (tai.getApplicationVersion() != null) {
                paras.setVersion(PBOCUtil.hexString(tai.getApplicationVersion()));
            }
            paras.setRdCVMLmt(tai.getClCVMAmount());
            paras.setFloorLimit(tai.getTerminalFloorLimit());
            paras.setRdClssFLmt(tai.getClFloorLimit());
            paras.setRdClssTxnLmt(tai.getClReaderMaxTransAmount());
            if (tai.getDefaultDDOL() != null) {
                byte[] ddol = new byte[tai.getLenOfDefaultDDOL()];
                System.arraycopy(tai.getDefaultDDOL(), 0, ddol, 0, ddol.length);
                paras.setDDOL(PBOCUtil.hexString(ddol));
            }
            if (tai.getDefaultTDOL() != null) {
                byte[] tdol = new byte[tai.getLenOfDefaultTDOL()];
                System.arraycopy(tai.getDefaultTDOL(), 0, tdol, 0, tdol.length);
                paras.setTDOL(PBOCUtil.hexString(tdol));
            }
            paras.setMaxTargetPer(tai.getMaximumTargetPercentage());
            paras.setSelFlag(tai.getSupportPartialAIDSelect() ? 1 : 0);
            if (tai.getTerminalRiskManagementData() != null) {
                paras.setRiskManageData(PBOCUtil.hexString(tai.getTerminalRiskManagementData()));
            }
            paras.setTargetPer(tai.getTargetPercentage());
            if (tai.getTerminalActionCodeDefault() != null) {
                paras.setTacDefault(PBOCUtil.hexString(tai.getTerminalActionCodeDefault()));
            }
            if (tai.getTerminalActionCodeDenial() != null) {
                paras.setTacDenial(PBOCUtil.hexString(tai.getTerminalActionCodeDenial()));
            }
            if (tai.getTerminalActionCodeOnline() != null) {
                paras.setTacOnline(PBOCUtil.hexString(tai.getTerminalActionCodeOnline()));
            }
            paras.setThreshold(tai.getThresholdValue());

            // The online PIN flag is taken from the current global capabilities, so every AID
            // returned reports the same value.
            paras.setOnlinePin(PBOCUtil.byte2hex(emvHandler.getMckConfigure().getTerminalCapabilities()).equals("E0F9C8"));
            return paras;
        } catch (SDKException e) {
            e.printStackTrace();
            debug("==getEmvParas->SDKException:" + e.toString());
            lastError = 6002;
        }
        return null;
    }

    /**
     * 获取指定索引AID参数
     * @param i 索引
     * @return AID参数部分TLV格式byte数组
     */
    public byte[] getEmvParasBytes(int i) {
        // Rebuilds a TLV AID record from getEmvParas(i) in a 1024-byte work buffer. The order is
        // 9F06, DF01, 9F09, DF11 to DF13, 9F1B, DF15, DF16, DF17, DF14, DF18, DF19 to DF21, 9F7B.
        // Acquirer id, TDOL and risk data have no tag here and are not written.
        debug("==getEmvParasBytes==i:" + i);
        PBOCEmvParas paras = null;
        byte[] value = null;
        byte[] buf = new byte[1024];
        byte[] tlv = null;
        int totalLen = 0;
        paras = getEmvParas(i);
        if (paras == null) {
            debug("getEmvParasBytes->paras:" + paras);
            lastError = 6016;
            return null;
        }
        if (paras.getAID() != null) {
            value = PBOCUtil.hex2byte(paras.getAID());
            tlv = PBOCUtil.bytes2TLV(0x9F06, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }

        // This inverts the flag back, so selFlag 1 is written as 00, matching the parser.
        tlv = PBOCUtil.bytes2TLV(0xDF01, (byte) (paras.getSelFlag() == 1 ? 0 : 1)); //选择方式: 00部分匹配
        System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
        totalLen += tlv.length;

        if (paras.getVersion() != null) {
            value = PBOCUtil.hex2byte(paras.getVersion());
            tlv = PBOCUtil.bytes2TLV(0x9F09, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }

        if (paras.getTacDefault() != null) {
            value = PBOCUtil.hex2byte(paras.getTacDefault());
            tlv = PBOCUtil.bytes2TLV(0xDF11, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }

        if (paras.getTacOnline() != null) {
            value = PBOCUtil.hex2byte(paras.getTacOnline());
            tlv = PBOCUtil.bytes2TLV(0xDF12, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }

        if (paras.getTacDenial() != null) {
            value = PBOCUtil.hex2byte(paras.getTacDenial());
            tlv = PBOCUtil.bytes2TLV(0xDF13, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }

        // Floor limit and threshold are written as four-byte binary integers from intToByte4; the
        // parser reads them back with byte2int.
        value = PBOCUtil.intToByte4((int) paras.getFloorLimit());
        if (value != null) {
            tlv = PBOCUtil.bytes2TLV(0x9F1B, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }

        value = PBOCUtil.intToByte4((int) paras.getThreshold());
        if (value != null) {
            tlv = PBOCUtil.bytes2TLV(0xDF15, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }


        // Each target percentage is written as one BCD byte, the form the parser reads with
        // bcd2int.
        byte T_DF16 = PBOCUtil.int2bcd(paras.getMaxTargetPer(), 1)[0];
        tlv = PBOCUtil.bytes2TLV(0xDF16, T_DF16);
        System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
        totalLen += tlv.length;

        byte T_DF17 = PBOCUtil.int2bcd(paras.getTargetPer(), 1)[0];
        tlv = PBOCUtil.bytes2TLV(0xDF17, T_DF17);
        System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
        totalLen += tlv.length;

        if (paras.getDDOL() != null) {
            value = PBOCUtil.hex2byte(paras.getDDOL());
            tlv = PBOCUtil.bytes2TLV(0xDF14, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }
        int onlinePin = 0;
        // DF18 follows the global capabilities string. When the terminal config cannot be read,
        // online PIN is reported as supported.
        PBOCTerConf tc = getTerConf();
        if (tc != null) {
            onlinePin = tc.getCapability().equals("E0F9C8") ? 0x01 : 0x00;
        } else {
            onlinePin = 0x01;
        }
        tlv = PBOCUtil.bytes2TLV(0xDF18, (byte) onlinePin);
        System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
        totalLen += tlv.length;



        // Each amount is formatted as a decimal string, left-padded to 12 digits and hex-decoded,
        // which gives six BCD bytes. For example, 5000 becomes "000000005000", that is 00 00 00 00
        // 50 00.
        value = PBOCUtil.hex2byte(PBOCUtil.padleft(String.valueOf(paras.getRdClssFLmt()), 12, '0'));
        if (value != null) {
            tlv = PBOCUtil.bytes2TLV(0xDF19, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }

        value = PBOCUtil.hex2byte(PBOCUtil.padleft(String.valueOf(paras.getRdClssTxnLmt()), 12, '0'));
        if (value != null) {
            tlv = PBOCUtil.bytes2TLV(0xDF20, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }

        value = PBOCUtil.hex2byte(PBOCUtil.padleft(String.valueOf(paras.getRdCVMLmt()), 12, '0'));
        if (value != null) {
            tlv = PBOCUtil.bytes2TLV(0xDF21, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }

        value = PBOCUtil.hex2byte(PBOCUtil.padleft(String.valueOf(paras.getECTTLVal()), 12, '0'));
        if (value != null) {
            tlv = PBOCUtil.bytes2TLV(0x9F7B, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }

        // Only the bytes actually written are returned, not the whole 1024-byte work buffer.
        byte[] retBuf = new byte[totalLen];
        System.arraycopy(buf, 0, retBuf, 0, totalLen);
        return retBuf;
    }

    /**
     * 获取所有AID参数
     * @return AID参数部分TLV格式byte数组List
     */
    public List<byte[]> getAllEmvParasBytes() {
        // Each entry is re-read by index through getEmvParasBytes. The loop runs up to the number
        // of AIDs getAllEmvParas managed to read, and unreadable entries are skipped, not kept as
        // null.
        debug("==getAllEmvParasBytes==");
        List<byte[]> list = new ArrayList<byte[]>();
        byte[] buf = null;
        List<PBOCEmvParas> aids = getAllEmvParas();
        if (aids == null) {
            debug("getAllEmvParasBytes->aids:" + aids);
            lastError = 6016;
            return null;
        }
        for (int i = 0; i < aids.size(); i++) {
            buf = getEmvParasBytes(i);
            if (buf != null) {
                list.add(buf);
            }
        }
        return list;
    }

    /**
     * 获取所有AID参数
     * @return AID参数List
     */
    public List<PBOCEmvParas> getAllEmvParas() {
        debug("==getAllEmvParas==");
        // A negative count from the kernel gives null with lastError 6016; a count of zero gives
        // an empty list.
        int aid_counts = emvHandler.getAidInfoNum();
        debug("get aid num:" + aid_counts);
        if (aid_counts < 0) {
            lastError = 6016;
            return null;
        }

        List<PBOCEmvParas> list = new ArrayList<PBOCEmvParas>();
        PBOCEmvParas paras = null;
        for (int i = 0; i < aid_counts; i++) {
            paras = getEmvParas(i);
            if (paras != null) {
                list.add(paras);
            }
        }
        return list;
    }


    /**
     * 设置PBOC流程的CAPK参数
     * @param ek CAPK参数
     * @return 0代表成功，非0失败
     */
    public int setEmvCapks(PBOCEmvCapks ek) {
        // Converts the hex strings to a CAPublicKey and adds it to the kernel; a null argument
        // gives -1 with lastError 6015.
        debug("==setEmvCapks==capks:" + ek);
        if (ek == null) {
            lastError = 6015;
            return -1;
        }
        CAPublicKey pubKey = new CAPublicKey();
        if (ek.getRID() != null) {
            pubKey.setRID(PBOCUtil.hex2byte(ek.getRID()));
        }
        if (ek.getExponent() != null) {
            pubKey.setExponent(PBOCUtil.hex2byte(ek.getExponent()));
            pubKey.setLenOfExponent(PBOCUtil.hex2byte(ek.getExponent()).length);
        }
        if (ek.getCheckSum() != null) {
            pubKey.setChecksum(PBOCUtil.hex2byte(ek.getCheckSum()));
        }
        if (ek.getExpDate() != null) {
            // checkExpiryDate only logs an expired date and returns it unchanged, so expired keys
            // are loaded as well.
            pubKey.setExpirationDate(PBOCUtil.hex2byte(checkExpiryDate(ek.getExpDate())));
        }

        pubKey.setIndex(ek.getKeyID());

        if (ek.getModul() != null) {
            pubKey.setModulus(PBOCUtil.hex2byte(ek.getModul()));
            pubKey.setLenOfModulus(PBOCUtil.hex2byte(ek.getModul()).length);
        }

        lastError = emvHandler.addCAPublicKey(pubKey);
        debug("add capk info 2 kernel :" + lastError);
        return lastError;
    }

    /**
     * 设置PBOC流程的CAPK参数
     * @param CAPKParam CAPK参数部分TLV格式byte数组
     * @return 0代表成功，非0失败
     */
    public int setEmvCapks(byte[] CAPKParam) {
        // Parses a TLV CA key record with the same tag and length rules as the AID parser, then
        // calls the object overload. Tags not listed in the switch are skipped.
        debug("==setEmvCapks==");
        if (CAPKParam == null || CAPKParam.length == 0) {
            debug("setEmvCapks->CAPKParam=null");
            lastError = 6015;
            return -1;
        }
        debug("==setEmvCapks==CAPKParam:" + PBOCUtil.byte2hex(CAPKParam));
        int offset, length, tag;
        offset = 0;
        tag = -1;
        length = 0;
        byte[] value = null;
        int totalLen = CAPKParam.length;
        PBOCEmvCapks capks = new PBOCEmvCapks();
        while (offset < totalLen) {
            if ((CAPKParam[offset] & 0x1F) == 0x1F) {
                tag = PBOCUtil.byte2int(CAPKParam, offset, 2);
                offset += 2;
            } else {
                tag = PBOCUtil.byte2int(new byte[]{CAPKParam[offset++]});
            }

            length = PBOCUtil.byte2int(new byte[]{CAPKParam[offset++]});

            if ((length & ~0x7F) != 0) {
                int h = length & 0x03;
                length = PBOCUtil.byte2int(CAPKParam, offset, h);
                offset += h;
            }


            switch (tag) {
                case 0x9F06:
                    value = new byte[length];
                    System.arraycopy(CAPKParam, offset, value, 0, length);
                    offset += length;
                    capks.setRID(PBOCUtil.hexString(value));
                    break;
                case 0xDF02:
                    value = new byte[length];
                    System.arraycopy(CAPKParam, offset, value, 0, length);
                    offset += length;
                    capks.setModul(PBOCUtil.hexString(value));
                    break;
                case 0xDF04:
                    value = new byte[length];
                    System.arraycopy(CAPKParam, offset, value, 0, length);
                    offset += length;
                    capks.setExponent(PBOCUtil.hexString(value));
                    break;
                case 0xDF03:
                    value = new byte[length];
                    System.arraycopy(CAPKParam, offset, value, 0, length);
                    offset += length;
                    // A value longer than 20 bytes is replaced by a SHA-1 digest of RID, key
                    // index, modulus and exponent. It is built from the fields parsed so far, so
                    // 9F06, 9F22, DF02 and DF04 must come before DF03 in the record.
                    if (value.length > 20) {
                        value = computeCapkHash(value, capks);
                        capks.setCheckSum(PBOCUtil.hexString(value));
                    } else {
                        capks.setCheckSum(PBOCUtil.hexString(value));
                    }

                    break;
                case 0xDF05:
                    // A four-byte date value drops its first byte and keeps the other three. Any
                    // other length is read from two bytes into the value, which matches the ASCII
                    // form getEmvCapksBytes writes after the two-character century prefix.
                    value = new byte[3];
                    if (length == 4) {
                        System.arraycopy(CAPKParam, offset + 1, value, 0, 3);
                        offset += length;
                    } else {
                        value = PBOCUtil.hex2byte(CAPKParam, offset + 2, 3);
                        offset += length;
                    }
                    capks.setExpDate(PBOCUtil.hexString(value));
                    break;
                case 0x9F22:
                    // The key index may span several bytes but is narrowed to a byte.
                    int v = PBOCUtil.byte2int(CAPKParam, offset, length);
                    offset += length;
                    capks.setKeyID((byte) v);
                    break;
                default:
                    offset += length;
                    break;
            }
        }
        return setEmvCapks(capks);
    }

    /**
     * 获取指定索引CAPK参数
     * @param num 索引
     * @return CAPK参数, 没有找到返回null
     */
    public PBOCEmvCapks getEmvCapks(int num) {
        // Reads kernel key number num back into hex strings, trimming exponent and modulus to
        // their stored lengths. A null key gives 6016 and an SDKException gives 6002.
        debug("==getEmvCapks==num:" + num);
        try {
            PBOCEmvCapks capks = new PBOCEmvCapks();
            CAPublicKey key = emvHandler.getCAPubliKeyByNo(num);
            if (key == null) {
                debug("getEmvCapks->key:" + key);
                lastError = 6016;
                return null;
            }
            if (key.getRID() != null) {
                capks.setRID(PBOCUtil.hexString(key.getRID()));
            }
            if (key.getExponent() != null) {
                byte[] exponent = new byte[key.getLenOfExponent()];
                System.arraycopy(key.getExponent(), 0, exponent, 0, exponent.length);
                capks.setExponent(PBOCUtil.hexString(exponent));
            }
            if (key.getChecksum() != null) {
                capks.setCheckSum(PBOCUtil.hexString(key.getChecksum()));
            }
            if (key.getExpirationDate() != null) {
                capks.setExpDate(PBOCUtil.hexString(key.getExpirationDate()));
            }
            capks.setKeyID(key.getIndex());

            if (key.getModulus() != null) {
                byte[] modulus = new byte[key.getLenOfModulus()];
                System.arraycopy(key.getModulus(), 0, modulus, 0, modulus.length);
                capks.setModul(PBOCUtil.hexString(modulus));
            }

            return capks;
        } catch (SDKException e) {
            e.printStackTrace();
            debug("getEmvCapks->SDKException:" + e.toString());
            lastError = 6002;
        }
        return null;
    }

    /**
     * 获取指定索引CAPK参数
     * @param num 索引
     * @return CAPK参数部分TLV格式byte数组
     */
    public byte[] getEmvCapksBytes(int num) {
        // Rebuilds a TLV CA key record in the order 9F06, 9F22, DF05, DF06, DF07, DF02, DF04,
        // DF03, using a 1024-byte work buffer and returning only the bytes written.
        byte[] value;
        byte[] tlv;
        byte[] buf = new byte[1024];
        int totalLen = 0;
        PBOCEmvCapks capks = getEmvCapks(num);
        if (capks == null) {
            debug("getEmvCapksBytes->capks:" + capks);
            lastError = 6016;
            return null;
        }
        if (capks.getRID() != null) {
            value = PBOCUtil.hex2byte(capks.getRID());
            tlv = PBOCUtil.bytes2TLV(0x9F06, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }

        tlv = PBOCUtil.bytes2TLV(0x9F22, (byte) capks.getKeyID());
        System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
        totalLen += tlv.length;

        if (capks.getExpDate() != null) {
            value = PBOCUtil.hex2byte(capks.getExpDate());
            // The three stored date bytes are written as ASCII text: the century prefix followed
            // by their six hex digits, eight bytes in all. The parser's non-four-byte branch reads
            // this form.
            byte[] tmp = (centuryPrefix + PBOCUtil.hexString(value)).getBytes();
            tlv = PBOCUtil.bytes2TLV(0xDF05, tmp.length, tmp);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }

        // Hash and algorithm indicators are never set by this class's parser or getter, so the
        // values written come from the PBOCEmvCapks object itself.
        tlv = PBOCUtil.bytes2TLV(0xDF06, (byte) capks.getHashInd());
        System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
        totalLen += tlv.length;

        tlv = PBOCUtil.bytes2TLV(0xDF07, (byte) capks.getArithInd());
        System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
        totalLen += tlv.length;

        if (capks.getModul() != null) {
            value = PBOCUtil.hex2byte(capks.getModul());
            tlv = PBOCUtil.bytes2TLV(0xDF02, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }

        if (capks.getExponent() != null) {
            value = PBOCUtil.hex2byte(capks.getExponent());
            tlv = PBOCUtil.bytes2TLV(0xDF04, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }

        if (capks.getCheckSum() != null) {
            value = PBOCUtil.hex2byte(capks.getCheckSum());
            tlv = PBOCUtil.bytes2TLV(0xDF03, value.length, value);
            System.arraycopy(tlv, 0, buf, totalLen, tlv.length);
            totalLen += tlv.length;
        }


        byte[] retBuf = new byte[totalLen];
        System.arraycopy(buf, 0, retBuf, 0, totalLen);
        return retBuf;
    }

    /**
     * 获取所有CAPK参数
     * @return CAPK参数部分TLV格式byte数组List
     */
    public List<byte[]> getAllEmvCapksBytes() {
        // Like getAllEmvParasBytes, this re-reads keys 0 to n-1, where n is the number of keys
        // getAllEmvCapks could read, and drops any that fail.
        byte[] buf = null;
        List<byte[]> list = new ArrayList<byte[]>();
        List<PBOCEmvCapks> capks = getAllEmvCapks();
        if (capks == null) {
            debug("getAllEmvCapksBytes->capks:" + capks);
            lastError = 6016;
            return null;
        }
        for (int i = 0; i < capks.size(); i++) {
            buf = getEmvCapksBytes(i);
            if (buf != null) {
                list.add(buf);
            }
        }
        return list;
    }

    /**
     * 获取所有CAPK参数
     * @return CAPK Array
     */
    public List<PBOCEmvCapks> getAllEmvCapks() {
        debug("==getAllEmvCapks==");
        // A negative count gives null with lastError 6016; zero gives an empty list.
        int capks_counts = emvHandler.getCAPublicKeyNum();
        debug("get capk num:" + capks_counts);
        if (capks_counts < 0) {
            lastError = 6016;
            return null;
        }
        List<PBOCEmvCapks> list = new ArrayList<PBOCEmvCapks>();
        PBOCEmvCapks capk = null;
        for (int i = 0; i < capks_counts; i++) {
            capk = getEmvCapks(i);
            if (capk != null) {
                list.add(capk);
            }
        }
        return list;
    }

    /**
     * 清除PBOC流程的已存在的AID参数
     */
    public void clearEmvParas() {
        debug("==clearEmvParas==");
        // The kernel's return value is discarded, so a failed delete is not reported; the CAPK
        // clear below behaves the same way.
        emvHandler.deleteAllTerminalAids();
    }

    /**
     * 清除PBOC流程的已存在的CAPK参数
     */
    public void clearEmvCapks() {
        debug("==clearEmvCapks==");
        emvHandler.deleteAllCAPublicKeys();
    }

    /**
     * 设置EMV对象
     * @param tag TagID
     * @param value Value bytes
     * @return 0代表成功，非0失败
     */
    public int setTLV(int tag, byte[] value) {
        debug("==setTLV==T:" + tag + ",V:" + PBOCUtil.byte2hex(value));
        // The tag is passed as the four-byte array from intToByte4, and the kernel's return code
        // becomes lastError.
        lastError = emvHandler.setDataElement(PBOCUtil.intToByte4(tag), value);
        return lastError;
    }

    /**
     * 获取EMV对象数组
     * @param tags Tags数组
     * @return EMV对象数组List<byte[]>
     */
    public List<byte[]> getTLVList(int[] tags) {
        debug("==getTLVList==tags.length:" + tags.length);
        byte[] buf = null;
        List<byte[]> list = new ArrayList<byte[]>();
        // Tags with no value are skipped, so list positions do not line up with positions in tags.
        for (int i = 0; i < tags.length; i++) {
            buf = getTLV(tags[i]);
            if (buf != null) {
                list.add(buf);
            }
        }
        return list;
    }

    /**
     * 获取EMV对象
     * @param tag EMV TagID
     * @return EMV对象byte数组
     */
    public byte[] getTLV(int tag) {
        debug("==getTLV==tag:" + tag);
        byte[] tempbuf = new byte[256];
        // The value is read through PBOCUtil.get_tlv_data_kernel into a 256-byte buffer and
        // trimmed to the length returned; a length of zero or less gives null with lastError 6016.
        int len = PBOCUtil.get_tlv_data_kernel(tag, tempbuf);
        byte[] buf = null;
        if (len > 0) {
            buf = new byte[len];
            System.arraycopy(tempbuf, 0, buf, 0, len);
            return buf;
        } else {
            lastError = 6016;
            return null;
        }

    }

    /**
     * EMV流程开始启动
     * @param property PBOC流程启动参数
     * @param listener PBOC流程监听器
     * @return 返回PBOC流程的处理状态码
     * @throws PBOCException 错误异常
     */
    public int startPBOC(PBOCTransProperty property, PBOCListener listener) throws PBOCException {
        debug("==startPBOC==property:" + property);
        // A missing property or listener throws PBOCException(-1) after setting lastError 6015.
        if (property == null || listener == null) {
            lastError = 6015;
            throw new PBOCException(-1);
        }

        debug("==startPBOC==Tag9c:" + property.getTag9c());
        debug("==startPBOC==TransFlow:" + property.getTransFlow());
        debug("==startPBOC==Amount:" + property.getAmount());
        debug("==startPBOC==OtherAmount:" + property.getOtherAmount());
        debug("==startPBOC==TraceNO:" + property.getTraceNO());
        this.transProperty = property;
        this.listener = listener;
        amount = this.transProperty.getAmount();
        otherAmount = this.transProperty.getOtherAmount();
        // Each transaction sets the handler's EC switch from the property.
        emvHandler.pbocECenable(this.transProperty.isFirstEC());
        // FULL copies the force-online flag into the terminal config and runs the contact flow.
        // QPASS refuses contact cards. SIMPLE runs the contact flow for contact cards, where
        // runFullProcess stops with 6013 after the card number. For contactless cards it switches
        // the stored property to QPASS with force-online set.
        if (property.getTransFlow() == PBOCTransFlow.FULL) {
            setForceOnline();
            return runFullProcess();
        } else if (property.getTransFlow() == PBOCTransFlow.QPASS) {
            if (property.isIcCard()) {
                // This rejection throws without setting lastError, unlike the unknown-flow branch
                // below.
                throw new PBOCException(-1);
            }
            return runQpassProcess();
        } else if (property.getTransFlow() == PBOCTransFlow.SIMPLE) {
            if (property.isIcCard()) {
                setForceOnline();
                return runFullProcess();
            } else {
                this.transProperty.setTransFlow(PBOCTransFlow.QPASS);
                this.transProperty.setForceOnline(true);
                return runQpassProcess();
            }
        } else {
            lastError = 6015;
            throw new PBOCException(-1);
        }
    }

    /**
     * PBOC流程联机处理后的动作
     * @param result 联机处理结果
     * @return 返回PBOC流程的处理状态码
     */
    public int afterOnlineProc(PBOCOnlineResult result) {
        // Finishes a full-flow transaction that returned 6012. The host reply is stored first,
        // because onlineTransaction() calls back into onlineTransactionProcess, which reads it. A
        // null result returns 6017.
        debug("==afterOnlineProc==result:" + result);
        if (result == null) {
            lastError = 6017;
            return lastError;
        }
        this.field39Bytes = result.getField39();
        this.field38Bytes = result.getFiled38();
        this.field55Bytes = result.getField55();
        // Only SUCCESS maps to 0; every other result code maps to 1.
        this.onlineResultCode = result.getResultCode() == PBOCOnlineResult.ONLINECODE.SUCCESS ? 0 : 1;
        try {
            boolean ret = emvHandler.onlineTransaction();
            debug("afterOnlineProc->onlineTransaction =" + ret);
            if (ret) {
                // TVR (5 bytes), CID (1 byte) and TSI (2 bytes) must have their exact lengths. A
                // bad TVR or TSI returns 6011; a bad CID returns -1 with lastError 6015.
                byte[] tvr = emvHandler.getDataElement(new byte[]{(byte) 0x95});
                if (tvr == null || tvr.length != 5) {
                    return 6011;
                }

                byte[] cid = emvHandler.getDataElement(new byte[]{(byte) 0x9f, (byte) 0x27});
                if (cid == null || cid.length != 1) {
                    lastError = 6015;
                    return -1;
                }
                byte[] tsi = emvHandler.getDataElement(new byte[]{(byte) 0x9b});
                if (tsi == null || tsi.length != 2) {
                    return 6011;
                }
                // When bit 0x04 of the first TSI byte is set, isResult becomes 1 if bits 0x30 of
                // the last TVR byte are clear, and 3 otherwise.
                if ((tsi[0] & 0x04) != 0) {
                    if ((tvr[4] & 0x30) == 0) {
                        setIsResult(1);
                    } else {
                        setIsResult(3);
                    }
                }
                // When the top two CID bits are 01 the result is 6013; any other value is 6011.
                // For example, CID 0x40 gives 6013 and 0x00 gives 6011. A false return from
                // onlineTransaction gives 6009.
                if ((cid[0] & 0xC0) == 0x40) {
                    return 6013;
                }
                return 6011;
            }
            return 6009;
        } catch (SDKException e) {
            e.printStackTrace();
            debug("afterOnlineProc->SDKException:" + e.toString());
            lastError = 6002;
            return 6009;
        }
    }

    /**
     * 获取PBOC流程处理后的IS结果
     * @return IS结果
     */
    public int getISResult() {
        debug("==getISResult==");
        return isResult;
    }
    public byte[] getPinBlock() {
        return pinBlock;
    }

    /**
     * 获取脱机PIN所需参数
     * @return TransPIN
     */
    public IccOfflinePinApdu getIccOfflinePinApdu() {
        // Builds the VERIFY command parameters (CLA 00, INS 20) for promptOfflinePin. For pin type
        // 1 it adds the saved RSA key and uses P2 0x88; otherwise it uses P2 0x80.
        IccOfflinePinApdu transPIN = new IccOfflinePinApdu();
        if (offlinePinType == 1) {
            transPIN.setRsakey(rsaPinKey);
        }
        transPIN.setCla(0x00);
        transPIN.setIns(0x20);
        transPIN.setLe(0x00);
        transPIN.setLeflg(0x00);
        transPIN.setP1(0x00);
        transPIN.setP2(offlinePinType == 1 ? 0x88 : 0x80);
        return transPIN;
    }

    /**
     * 判断是否支持脱机余额查询
     * @return true=支持，false=不支持
     */
    public boolean isCardSupportedEC() {
        try {
            // The card's 9F38 value must be longer than 3 bytes, its hex must contain "9F7A", and
            // the property must allow EC. transProperty is read here, so a transaction or card
            // read must already have set it. An SDKException gives false.
            byte[] buf = emvHandler.getDataElement(new byte[]{(byte) 0x9f, (byte) 0x38});
            debug("getDataElement(9f38):" + buf);
            if (buf != null && buf.length > 3) {
                if (PBOCUtil.hexString(buf).contains("9F7A") && transProperty.isFirstEC()) {
                    debug("getDataElement(9f38):" + PBOCUtil.hexString(buf));
                    return true;
                }
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置支持脱机余额查询
     */
    public void enableTermSupportedEC() {
        emvHandler.pbocECenable(true);
        // The EC value set with the switch is 100 when enabling and 0 when disabling.
        emvHandler.pbocSetECTTL(100);
    }

    /**
     * 设置不支持脱机余额查询
     */
    public void disableTermSupportedEC() {
        emvHandler.pbocECenable(false);
        emvHandler.pbocSetECTTL(0);
    }

    /**
     * Reset by initKernel; set to true only by checkOnlinePIN during a QPASS flow.
     */
    private boolean onlinePinSupported = false;

    /**
     * 判断是否支持联机PIN
     * @return true=支持，false=不支持
     */
    public boolean isCardSupportedOnlinePIN() {
        return onlinePinSupported;
    }

    /**
     * 启用SM
     * @param enable 是否支持SM
     */
    public void enableSM(boolean enable) {
        emvHandler.pbocSMenable(enable);
    }

    /**
     * 脱机余额查询
     * @param bIsIcCard 是否IC卡
     * @return PBOCECBalance
     * @throws PBOCException 查询异常
     */
    public PBOCECBalance readECBlance(boolean bIsIcCard) throws PBOCException {
        debug("==readECBlance==iccard:" + bIsIcCard);
        // Uses a fresh property with trace number 1, so a property stored by an earlier startPBOC
        // is replaced. initKernel then connects the chosen interface and registers the callbacks
        // before selection.
        transProperty = new PBOCTransProperty();
        transProperty.setIcCard(bIsIcCard);
        transProperty.setTraceNO(1);
        emvHandler.pbocECenable(true);
        initKernel();
        int ret = -1;
        PBOCECBalance ecBal = new PBOCECBalance();
        // Blank currency codes keep these fields non-null when selection fails and the empty
        // balance is returned.
        ecBal.setFirstCurrencyCode(" ");
        ecBal.setSecondCurrencyCode(" ");
        if (bIsIcCard) {//接触界面
            try {
                // Application selection runs without GPO on either interface. A nonzero result is
                // stored in lastError and the default balance is returned, not an exception.
                ret = emvHandler.applicationSelectNoGPO();
            } catch (SDKException e) {
                e.printStackTrace();
                ret = 6002;
            }
        } else {//非接界面
            qpbocHandler = QPbocHandler.getInstance();
            ret = qpbocHandler.selectNoGpo(transProperty.getTraceNO());
            debug("readECBlance->selectNoGpo:" + ret);
        }
        if (ret != 0) {
            lastError = ret;
            return ecBal;
        }
        byte[] ec_Balance = emvHandler.pbocReadECBalance();
        if (ec_Balance != null) {
            debug("readECBlance->v9f79:" + PBOCUtil.byte2hex(ec_Balance));
            // Both currency codes and the second balance come from GET DATA commands sent through
            // readCardDataByTag, so they are null when the card does not answer with 9000.
            String ec_FirstCurrencyCode = readCardDataByTag("9F51");
            String ec_SecondCurrencyCode = readCardDataByTag("DF71");
            String ec_SecondCurrencyBalance = readCardDataByTag("DF79");
            setTLV(0x9f79, ec_Balance);
            if (ec_Balance != null && !ec_Balance.equals("")) {
                // The balance bytes are read as hex text and parsed as a decimal number, so BCD 00
                // 00 00 01 23 45 becomes "000000012345", that is 12345. A value with hex letters A
                // to F makes parseLong throw NumberFormatException.
                String strMsg = PBOCUtil.byte2hex(ec_Balance);
                long longMsg = Long.parseLong(strMsg);
                ecBal.setFirstCurrencyBalance(longMsg);
            }
            ecBal.setFirstCurrencyCode(ec_FirstCurrencyCode);
            if (ec_SecondCurrencyBalance != null && !ec_SecondCurrencyBalance.equals("")) {
                ecBal.setSecondCurrencyBalance(Long.parseLong(ec_SecondCurrencyBalance));
            }
            ecBal.setSecondCurrencyCode(ec_SecondCurrencyCode);
        }
        return ecBal;
    }

    /**
     * 读取IC持卡人交易相关信息
     * @param isEC 是否IC卡
     * @return List<EMVCardTransLog>
     * @throws PBOCException 查询异常
     */
    public List<EMVCardTransLog> readEmvCardTransLog(boolean isEC) throws PBOCException {
        debug("==readEmvCardTransLog==iccard:" + isEC);
        // Follows the same set-up as readECBlance, but a failed selection gives null with
        // lastError 6003.
        transProperty = new PBOCTransProperty();
        transProperty.setIcCard(isEC);
        transProperty.setTraceNO(1);
        emvHandler.pbocECenable(true);
        initKernel();
        int ret = -1;
        try {
            if (isEC) {//接触界面
                ret = emvHandler.applicationSelectNoGPO();
            } else {
                qpbocHandler = QPbocHandler.getInstance();
                ret = qpbocHandler.selectNoGpo(transProperty.getTraceNO());
                debug("readEmvCardTransLog->selectNoGpo:" + ret);
            }
            if (ret != 0) {
                lastError = 6003;
                return null;
            }

            byte[] data = emvHandler.getDataElement(new byte[]{(byte) 0x9f, (byte) 0x4d});
            if (data == null || data.length < 2) {
                return null;
            }
            debug("readEmvCardTransLog(9f4d):" + PBOCUtil.hexString(data));
            // The 9F4D value must have at least two bytes, and only its second byte is passed to
            // PBOCUtil.getEMVCardTransLogs.
            List<EMVCardTransLog> list = PBOCUtil.getEMVCardTransLogs(data[1]);
            return list;
        } catch (SDKException e) {
            e.printStackTrace();
            debug("readEmvCardTransLog->SDKException:" + e.toString());
            lastError = 6002;
        }
        return null;
    }

    /**
     * 读取IC脱机消费信息
     * @param isEC 是否IC卡
     * @return List<EMVCardECLog>
     * @throws PBOCException 查询异常
     */
    public List<EMVCardECLog> readEmvCardECLog(boolean isEC) throws PBOCException {
        debug("==readEmvCardECLog==iccard:" + isEC);
        transProperty = new PBOCTransProperty();
        transProperty.setIcCard(isEC);
        transProperty.setTraceNO(1);
        emvHandler.pbocECenable(true);
        initKernel();
        int ret = -1;
        try {
            if (isEC) {
                ret = emvHandler.applicationSelectNoGPO();
            } else {
                qpbocHandler = QPbocHandler.getInstance();
                ret = qpbocHandler.selectNoGpo(transProperty.getTraceNO());
                debug("readEmvCardECLog->selectNoGpo:" + ret);
            }
            if (ret != 0) {
                lastError = 6003;
                return null;
            }
            byte[] data = emvHandler.getDataElement(new byte[]{(byte) 0xdf, (byte) 0x4d});
            if (data == null || data.length < 2) {
                return null;
            }
            debug("readEmvCardECLog(df4d):" + PBOCUtil.hexString(data));
            // The DF4D value is only checked for length here; getEMVCardECLogs is called without
            // it.
            List<EMVCardECLog> list = PBOCUtil.getEMVCardECLogs();
            return list;
        } catch (SDKException e) {
            e.printStackTrace();
            debug("readEmvCardECLog->SDKException:" + e.toString());
            lastError = 6002;
        }
        return null;
    }

    /**
     * 获取错误码
     * @return 最后一次错误码
     */
    public int getLastError() {
        debug("==getLastError==");
        return lastError;
    }

    /**
     * 初始化EMV内核
     * @throws PBOCException 初始化错误
     */
    private void initKernel() throws PBOCException {
        // Clears the flags left by a previous flow, connects the card for the property's
        // interface, and registers both callbacks before any kernel step can use them. A failed
        // connection throws PBOCException(-2).
        onlineTransactionDone = false;
        onlinePinSupported = false;

        if (!initDevice()) {
            throw new PBOCException(-2);
        }

        emvHandler.setEMVInitCallback(emvInitListener);//设置EMVInitListener，PBOCManager实现
        emvHandler.setApduExchangeCallback(apduExchangeListener);

        // Tag 9C is set from the property's single transaction-type byte.
        emvHandler.setDataElement(new byte[]{(byte) 0x9c}, new byte[]{transProperty.getTag9c()});
    }
    private byte[] computeCapkHash(byte[] rHash, PBOCEmvCapks capks) {

        try {

            // The hash input is RID, then the one-byte index, then the modulus, then the exponent.
            // If SHA-1 is unavailable, the checksum received is returned unchanged.
            byte[] rid = PBOCUtil.hex2byte(capks.getRID());
            byte[] index = new byte[]{(byte) capks.getKeyID()};
            byte[] modulus = PBOCUtil.hex2byte(capks.getModul());
            byte[] exponent = PBOCUtil.hex2byte(capks.getExponent());
            byte[] hb = new byte[rid.length + index.length + modulus.length + exponent.length];
            int offset = 0;
            System.arraycopy(rid, 0, hb, offset, rid.length);
            offset += rid.length;
            System.arraycopy(index, 0, hb, offset, index.length);
            offset += index.length;
            System.arraycopy(modulus, 0, hb, offset, modulus.length);
            offset += modulus.length;
            System.arraycopy(exponent, 0, hb, offset, exponent.length);
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] hash = sha1.digest(hb);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return rHash;

    }
    /**
     * 执行全流程处理
     * @return 全流程处理执行返回
     * @throws PBOCException
     */
    private int runFullProcess() throws PBOCException {
        // Runs the kernel steps in a fixed order. Each failure stores the kernel code in lastError
        // and returns a step code: 6004 read, 6006 cardholder verify, 6005 offline authentication,
        // 6007 risk management, 6008 action analysis exception.
        initKernel();
        int ret = -1;
        debug("pbocProcess->select apps");
        ret = emvHandler.selectApp(transProperty.getTraceNO());
        debug("pbocProcess->select apps: " + ret);
        if (0 != ret) {
            // The select result is not passed on. mapIccError(0) turns the card's last status word
            // into 6020, 6021 or 6022, or 6003 for any other word.
            lastError = mapIccError(0);
            return lastError;
        }

        debug("pbocProcess->read apps data");
        try {
            ret = emvHandler.readAppData();
        } catch (SDKException e) {
            e.printStackTrace();
            ret = 6002;
        }
        debug("pbocProcess->read apps data: " + ret);
        if (ret != 0) {
            lastError = ret;
            return 6004;
        }

        if (needCallbackCardNo) {//判断需不需要卡号
            debug("pbocProcess->callback CARDNO");
            byte[] buf = new byte[256];
            // The PAN (tag 5A) is hex-encoded and trailing F padding is removed by trimf. A
            // missing PAN returns 6016 without setting lastError, and a nonzero answer from the
            // listener aborts with 6001.
            int len = PBOCUtil.get_tlv_data_kernel(0x5A, buf);
            if (len <= 0) {
                return 6016;
            }
            String cardno = PBOCUtil.byte2hex(buf, 0, len);
            cardno = PBOCUtil.trimf(cardno);
            if (0 != listener.callbackCardNo(cardno)) {
                return 6001;
            }
        }

        if (transProperty.getTransFlow() == PBOCTransFlow.SIMPLE) {
            debug("pbocProcess->simple returned");
            return 6013;
        }

        debug("pbocProcess->cardholder verify");
        try {
            ret = emvHandler.cardholderVerify();
        } catch (SDKException e) {
            e.printStackTrace();
            ret = 6002;
        }
        debug("pbocProcess->cardholder verify: " + ret);

        if (ret != 0) {
            lastError = ret;
            return 6006;
        }

        debug("pbocProcess->offline data authentication");
        try {
            ret = emvHandler.offlineDataAuthentication();
        } catch (SDKException e) {
            e.printStackTrace();
            ret = 6002;
        }
        debug("pbocProcess->offline data authentication: " + ret);
        if (ret != 0) {
            lastError = ret;
            return 6005;
        }

        // The return value of processRestriction is ignored.
        emvHandler.processRestriction();

        debug("pbocProcess->terminal risk manage");
        try {
            ret = emvHandler.terminalRiskManage();
        } catch (SDKException e) {
            e.printStackTrace();
            ret = 6002;
        }
        debug("pbocProcess->terminal risk manage: " + ret);

        if (ret != 0) {
            lastError = ret;
            return 6007;
        }

        debug("pbocProcess->terminal action manage");
        try {
            // When the kernel asks for online processing, the flow returns 6012 and the caller
            // must finish with afterOnlineProc; otherwise checkTransResult decides the offline
            // outcome.
            boolean isOnlineTrans = emvHandler.terminalActionAnalysis();
            debug("pbocProcess->terminal action manage: " + isOnlineTrans);
            if (isOnlineTrans) {
                return 6012;
            } else {
                return checkTransResult();
            }
        } catch (SDKException e) {
            e.printStackTrace();
            lastError = 6002;
            return 6008;
        }
    }

    /**
     * Set only by onlineTransactionProcess during a QPASS flow; runQpassProcess reads it to return
     * 6012.
     */
    private boolean onlineTransactionDone = false;
    private int pinResult;

    /**
     * 执行快速付款流程
     * @return 快速付款流程执行返回
     * @throws PBOCException
     */
    private int runQpassProcess() throws PBOCException {
        initKernel();
        int ret;
        //设置流程类型
        byte forceOnlineFcn = 0x00;
        // Only the second byte of the transaction property depends on the caller: force-online
        // sets it to 0x80.
        if (transProperty.isForceOnline()) {
            forceOnlineFcn = (byte) 0x80;//强制联机
        }
        byte[] transProper = {0x26, forceOnlineFcn, 0x40, (byte) 0x80};
        QPbocParameters params = new QPbocParameters();

        params.setStatusCheckSupported((byte) 0x00);
        params.setTransactionProperty(transProper);
        qpbocHandler = QPbocHandler.getInstance();
        if (transProperty.isForceOnline()) {
            // Reading 9F51 is enabled only when online is forced.
            qpbocHandler.uiccEnableGet9F51(0x01);
        } else {
            qpbocHandler.uiccEnableGet9F51(0x00);
        }
        //设置交易参数
        ret = qpbocHandler.setParameter(params);
        // The setParameter and preTramsaction results are stored in lastError, but the flow goes
        // on regardless.
        lastError = ret;
        debug("qpbocProcess->setParameter:" + ret);
        // The kernel takes the amount as an int, so amounts above Integer.MAX_VALUE are refused
        // with 6019. For example, 3,000,000,000 is refused, while 2,147,483,647 goes through.
        if (amount > Integer.MAX_VALUE) {
            lastError = 6019;
            return 6019;
        }
        ret = qpbocHandler.preTramsaction(transProperty.getTraceNO(), transProperty.getTag9c(), (int) amount);
        lastError = ret;
        debug("qpbocProcess->preTramsaction:" + ret);
        //感应UIIC卡，读取卡中数据
        ret = qpbocHandler.uiccReadData(transProperty.getTraceNO(), 0x00);
        debug("qpbocProcess->readData:" + ret);
        if (ret != 0) {
            // mapIccError maps read status 0x05 to 6003 and any other nonzero status to 6011; the
            // flow itself returns 6011.
            lastError = mapIccError(ret);
            return 6011;
        }
        ret = qpbocHandler.complete();
        debug("qpbocProcess->complete:" + ret);

        if (ret != 0) {
            lastError = ret;
            return 6011;
        }
        // If the kernel went through onlineTransactionProcess during complete(), the card asked
        // for online processing and 6012 is returned.
        if (onlineTransactionDone) {
            return 6012;
        }
        return checkTransResult();
    }
    private int checkTransResult() {

        byte[] cidBuf = new byte[1];
        // Reads CID (9F27) into one byte; a missing CID gives 6016. When the top two bits are not
        // 01 the result is 6011. Otherwise 6014 is returned when 9F74 is present, and 6010 when it
        // is not. For example, CID 0x40 with 9F74 gives 6014, and CID 0x80 gives 6011.
        int len = PBOCUtil.get_tlv_data_kernel(0x9f27, cidBuf);
        if (len <= 0) {
            lastError = 6016;
            return 6016;
        }
        if ((cidBuf[0] & 0xC0) != 0x40) {
            return 6011;
        } else {

            byte[] authCodeBuf = new byte[8];
            len = PBOCUtil.get_tlv_data_kernel(0x9f74, authCodeBuf);
            if (len <= 0) {
                return 6010;
            } else {
                return 6014;
            }
        }
    }
    /**
     * 设置是否需要金额Callback
     * @param bCallbackAmount 是否需要金额Callback
     * @return PBOCManager
     */
    public PBOCManager setNeedCallbackAmount(boolean bCallbackAmount) {
        // Both setters return the current instance for chaining; release and a new instance reset
        // the flags.
        this.needCallbackAmount = bCallbackAmount;
        return instance;
    }
    /**
     * 设置是否需要卡号Callback
     * @param bCallbackCardNo 是否需要卡号Callback
     * @return PBOCManager
     */

    public PBOCManager setNeedCallbackCardNO(boolean bCallbackCardNo) {
        this.needCallbackCardNo = bCallbackCardNo;
        return instance;
    }
    private void setIsResult(int isResult) {
        this.isResult = isResult;
    }

    /**
     * 向卡片发送APDU指令
     * @param data APDU指令
     * @return 卡片响应数据，失败返回null
     */
    public byte[] exeAPDU(byte[] data) {
        byte[] ret = null;
        // Commands shorter than the four header bytes are rejected with lastError 6018.
        // transProperty decides which interface is used, so it must be set.
        if (data == null || data.length < 4) {
            lastError = 6018;
            return null;
        }
        debug("exeAPDU->sendData:" + PBOCUtil.byte2hex(data));
        try {
            if (transProperty.isIcCard()) {
                if (contactCard == null || iccReader == null) {
                    ret = null;
                } else {
                    ret = iccReader.transmit(contactCard, data);
                    debug("iccReader.transmit:" + (ret == null ? ret : PBOCUtil.hexString(ret)));
                }
            } else {
                // The loop polls the contactless card every 6 ms for up to 3000 ms until its
                // status is 4. The command is sent even if that status never appears. With no
                // contactless card, the result is null.
                long s = SystemClock.uptimeMillis();
                if (contactlessCard != null) {
                    while (SystemClock.uptimeMillis() - s <= 3000) {
                        if (contactlessCard.getStatus() == 4) {
                            break;
                        }
                        Thread.sleep(6);

                    }
                    ret = contactlessCard.transmit(data);
                    debug("emvContactlessCard.transmit:" + (ret == null ? ret : PBOCUtil.hexString(ret)));
                }
            }
        } catch (SDKException e) {
            e.printStackTrace();
            ret = null;
        } catch (Exception e) {
            ret = null;
            e.printStackTrace();
        }
        // A null or one-byte response sets lastError 6018, but a one-byte response is still
        // returned to the caller.
        if (ret == null || ret.length < 2) {
            lastError = 6018;
        }
        return ret;
    }
    /**
     * 通过TAG读取卡中数据
     * @param tag 数据TAG
     * @return 数据值，失败返回null
     */
    private String readCardDataByTag(String tag) {
        String str = null;
        // Sends GET DATA for a two-byte tag. The reply must end in 9000 and is expected to echo
        // the tag, then a one-byte length at index 2. For example, for "9F51", the reply 9F 51 02
        // 01 56 90 00 yields "0156". A value that would run into the status word gives null.
        byte[] sendData = PBOCUtil.hex2byte("80CA" + tag + "00");
        byte[] rspData = exeAPDU(sendData);
        if (rspData != null && rspData.length > tag.length() / 2 && PBOCUtil.byte2hex(rspData).endsWith("9000")) {
            String rspHex = PBOCUtil.byte2hex(rspData);
            int len = rspData[tag.length() / 2] & 0xFF;
            int pos = tag.length() + 2;
            if (pos + len * 2 <= rspHex.length() - 4) {
                str = rspHex.substring(pos, pos + len * 2);
            }
        }
        return str;
    }
    private int mapIccError(int ret) {
        // A result of 0 means the caller wants the last status word: 6283 maps to 6021, 6A81 to
        // 6020, 6A82 to 6022, and any other word or an exception maps to 6003. Otherwise, 0x05
        // maps to 6003 and any other code to 6011.
        if (ret == 0) {
            try {
                int sw = emvHandler.getLastIccardSW();
                debug("getLastIccardSW->sw:" + sw);
                switch (sw) {
                    case 0x6283:
                        return 6021;
                    case 0x6A81:
                        return 6020;
                    case 0x6A82:
                        return 6022;
                }
            } catch (SDKException e) {
                e.printStackTrace();
            }
            return 6003;
        } else if (ret == 0x05) {
            return 6003;
        } else {
            return 6011;
        }
    }
    private String checkExpiryDate(String expDate) {
        try {
            // Only logs an expired or unparsable date; the input string is returned as it came in.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date exp = format.parse(centuryPrefix + expDate);
            System.out.println(exp.toString());
            if (exp.before(new Date())) {
                debug("checkExpiryDate->expired:" + expDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expDate;
    }
    private boolean initDevice() {
        if (transProperty.isIcCard()) {
            try {
                // Contact cards are powered at 5 V in ISO mode on the user-card slot. Either
                // connect failure sets lastError 6002 and returns false, which initKernel turns
                // into PBOCException(-2).
                iccReader = IccReader.getInstance(SlotType.USER_CARD);
                contactCard = iccReader.connectCard(VCC.VOLT_5, OperatorMode.ISO_MODE);
            } catch (SDKException e) {
                e.printStackTrace();
                debug("initDevice->SDKException:" + e.toString());
                lastError = 6002;
                return false;
            }
        } else {
            try {
                contactlessCard = EmvContactlessCard.connect();
            } catch (SDKException e) {
                e.printStackTrace();
                debug("initDevice->SDKException:" + e.toString());
                lastError = 6002;
                return false;
            }
        }
        return true;
    }
    private void setForceOnline() throws PBOCException {
        try {
            // A missing terminal config leaves the setting unchanged without an error; an
            // SDKException becomes PBOCException(-2).
            TerminalMckConfigure tmc = emvHandler.getMckConfigure();
            if (tmc == null) {
                return;
            }
            tmc.setSupportForcedOnlineCapability(transProperty.isForceOnline());
            emvHandler.setMckConfigure(tmc);
        } catch (SDKException e) {
            e.printStackTrace();
            debug("setForceOnline->SDKException:" + e.toString());
            throw new PBOCException(-2);
        }
    }
    private int getOnlinePinBlock(final String cardNo, int keyIndex) {
        debug("getOnlinePinSelf");

        String pinBlockCode = "0,4,5,6,7,8,9,10,11,12";
        // Takes the 12 digits before the last digit of the PAN and left-pads them with four zeros.
        // For example, "1234567890123456" gives "456789012345" and then "0000456789012345". A PAN
        // shorter than 13 digits makes substring throw.
        String accountNo = cardNo.substring(cardNo.length() - 13, cardNo.length() - 1);
        accountNo = PBOCUtil.padleft(accountNo, accountNo.length() + 4, '0');
        Ped ped = Ped.getInstance();
        PadView padView = new PadView();
        padView.setTitleMsg("云帆安全键盘");
        padView.setPinTips("请输入密码:");
        // The amount line is shown only for a nonzero amount, formatted by addAmontDot.
        if (amount != 0) {
            padView.setAmountTitle("金额:");
            padView.setAmount(PBOCUtil.addAmontDot(String.valueOf(amount)));
        }
        ped.setPinPadView(padView);
        // The pad result arrives on a callback. Code 0 keeps the block and gives 0. Code 2013
        // stores eight zero bytes and gives 2068. Every other code clears the block and gives
        // 2065. The calling thread waits below until notifyPinDone runs.
        Ped.getInstance().getPinBlock(KeySystem.MS_DES, keyIndex, PinBlockFormat.PIN_BLOCK_FORMAT_0, pinBlockCode, accountNo, new PinBlockCallback() {//主密钥加密PINKEY
            @Override
            public void onPinBlock(int ret, byte[] bytes) {
                if (0 == ret) {
                    pinBlock = bytes;
                    pinResult = 0;
                } else if (2013 == ret) {
                    pinBlock = new byte[8];
                    pinResult = 2068;
                } else if (2014 == ret) {
                    pinBlock = null;
                    pinResult = 2065;
                } else if (2015 == ret) {
                    pinBlock = null;
                    pinResult = 2065;
                } else {
                    pinBlock = null;
                    pinResult = 2065;
                }
                notifyPinDone();

            }
        });

        waitForPin();
        return pinResult;
    }
    private PBOCPin promptOfflinePin() {
        final Ped ped = Ped.getInstance();
        final PBOCPin pin = new PBOCPin();
        debug("getOfflinePinSelf start");

        String enterTips = "请输入脱机PIN:\n";
        // The remaining-tries line is added only when offlinePinCounts is nonzero.
        String tryCounts = offlinePinCounts == 0 ? "" : "\n剩余 " + offlinePinCounts + " 次!";
        try {
            ped.setPinEntryTimeout(60);
        } catch (SDKException e) {
            e.printStackTrace();
        }
        PadView padView = new PadView();
        padView.setTitleMsg("云帆安全键盘");
        padView.setPinTips(enterTips + tryCounts);
        ped.setPinPadView(padView);
        // getOfflinePin runs on a new thread while the kernel callback thread blocks in
        // waitForPin. The pad's return code becomes pbocPinRet 1 when it is 0 and 2 otherwise, and
        // getOfflinePin below treats only 1 as success.
        new Thread() {
            @Override
            public void run() {
                ped.getOfflinePin(offlinePinType == 1 ? KeySystem.ICC_CIPHER : KeySystem.ICC_PLAIN, ped.getIccSlot(SlotType.USER_CARD), "0,4,5,6,7,8,9,10,11,12", getIccOfflinePinApdu(), new PinBlockCallback() {
                    @Override
                    public void onPinBlock(int retCode, byte[] bytes) {
                        if (bytes != null) {
                            debug("getOfflinePinSelf->bytes length:" + bytes.length);
                        }
                        pin.setPinBlock(bytes);
                        pin.setErrno(retCode);
                        pin.setPbocPinRet(retCode == 0 ? 1 : 2);
                        notifyPinDone();
                    }
                });
            }
        }.start();
        waitForPin();
        debug("getOfflinePinSelf end");
        return pin;
    }
    private RsaPinKey rsaPinKey = null;
    /**
     * One lock and flag are shared by both PIN prompts, so only one prompt can be in progress at a
     * time.
     */
    private Object lock = new byte[0];
    private boolean pinDone = false;
    private void notifyPinDone() {
        synchronized (lock) {
            // The flag is set before notify, so a callback that fires before waitForPin starts
            // waiting is not lost.
            pinDone = true;
            lock.notify();
        }
    }
    private void waitForPin() {
        synchronized (lock) {
            try {
                // The loop guards against spurious wakeups. Resetting the flag afterwards makes
                // the next prompt wait again. An interrupt also leaves the loop and resets the
                // flag, so the caller reads whatever result was stored last.
                while (!pinDone) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pinDone = false;
        }
    }

    /**
     * Writes to logcat at info level under the tag "PBOCManager", only while debugging is enabled.
     */
    public static final void debug(String message) {
        if (debugEnabled) {
            Log.i("PBOCManager", message);
        }
    }





    /**
     * Registered by initKernel; the kernel calls these methods during selectApp, readAppData,
     * cardholderVerify and onlineTransaction, and a negative return generally tells the kernel the
     * step failed.
     */
    final IEMVCallback.EMVInitListener emvInitListener = new IEMVCallback.EMVInitListener() {

        @Override
        public int candidateAppsSelection() {
            debug("=====candidateAppsSelection=====");
            // A null or empty candidate list, or an SDKException, gives -1. A single application
            // gives index 0 without asking. With several, their names are joined with commas,
            // split again, and the listener's returned index is passed back; without a listener
            // the choice stays 0.
            int selected = -1;
            CandidateListApp[] candidateApps = null;
            try {
                candidateApps = emvHandler.getCandidateList();
                if (candidateApps == null) {
                    return -1;
                }
            } catch (SDKException e) {
                e.printStackTrace();
                lastError = 6002;
                return -1;
            }
            selected = 0;
            if (candidateApps.length > 0) {
                StringBuffer appsNameBuffer = new StringBuffer();
                for (int i = 0; i < candidateApps.length; ++i) {
                    debug("CandidateListApp：" + candidateApps[i].toString());
                    if (i == 0) {
                        appsNameBuffer.append(new String(candidateApps[i].gettCandAppName()));
                    } else {
                        appsNameBuffer.append("," + new String(candidateApps[i].gettCandAppName()));
                    }
                }
                if (candidateApps.length > 1) {
                    debug("notice user chose apps");
                    if (listener != null) {
                        selected = listener.callbackSelApp(appsNameBuffer.toString().split(","));
                    }
                }
            } else {
                return -1;
            }
            debug("candidateAppsSelection:" + selected);
            return selected;
        }
        @Override
        public void multiLanguageSelection() {
            debug("=====multiLanguageSelection=====");

            // Whether 5F2D is present is only logged; the listener's pre-GPO hook is called in
            // every case.
            byte[] data = new byte[]{(byte) 0x5f, 0x2d};
            int ret = emvHandler.checkDataElement(data);
            debug("multiLanguageSelection:" + ret);

            if (listener != null) {
                listener.pbocBeforeGPO();
            }
        }
        @Override
        public int getAmount(int[] amount, int[] cashbackAmount) {

            debug("=====getAmount=====isCallbackAmount:" + needCallbackAmount + " " + (listener instanceof PBOCListener));
            // Amounts are asked from the listener only when that flag is set and the listener is a
            // PBOCListenerEx. It must return at least two values, used as amount and cashback. A
            // plain PBOCListener falls back to the stored amounts. All values are narrowed to int.
            if (needCallbackAmount && (listener == null || listener instanceof PBOCListenerEx)) {
                if (listener == null) {
                    lastError = 6015;
                    return -1;
                }
                long ret[] = ((PBOCListenerEx) listener).getAmounts();
                if (ret == null || ret.length == 0) {
                    return -1;
                }
                amount[0] = (int) ret[0];
                cashbackAmount[0] = (int) ret[1];
            } else {
                amount[0] = (int) PBOCManager.this.amount;
                cashbackAmount[0] = (int) otherAmount;
            }
            return 0;
        }
        @Override
        public int getPin(int[] pinBufferLen, byte[] pinBuffer) {
            debug("=====getPin=====");

            // Returns 0 without filling the buffer; PIN values reach the kernel through
            // checkOnlinePIN and getOfflinePin.
            return 0;
        }
        @Override
        public int pinVerifyResult(int offlinePinResult) {
            debug("=====pinVerifyResult=====" + offlinePinResult);
            if (listener == null) {
                lastError = 6015;
                return -1;
            }
            // The remaining-tries value is written back into 9F17 and kept in offlinePinCounts. 0
            // shows the success message, 1 the last-try message, and any other value the remaining
            // count.
            emvHandler.setDataElement(new byte[]{(byte) 0x9f, 0x17}, PBOCUtil.int2byte(offlinePinResult));
            if (offlinePinResult == 0) {
                listener.dispMsg(0, "verify offline pin success", 3000);
            } else if (offlinePinResult == 1) {
                listener.dispMsg(0, "enter offline pin with last time", 3000);
            } else {
                listener.dispMsg(0, "enter offline pin with left " + offlinePinResult + "times", 3000);
            }
            offlinePinCounts = offlinePinResult;
            return 0;
        }

        @Override
        public int checkOnlinePIN() {
            debug("=====checkOnlinePIN=====");
            if (listener == null) {
                lastError = 6015;
                return -1;
            }
            // In a QPASS flow no PIN is taken here; online PIN is only marked as supported for
            // isCardSupportedOnlinePIN.
            if (transProperty.getTransFlow() == PBOCTransFlow.QPASS) {
                onlinePinSupported = true;
                return 0;
            }
            byte[] buf = null;
            try {
                buf = emvHandler.getDataElement(new byte[]{(byte) 0x5a});
                if (buf == null) {
                    lastError = 6016;
                    return -1;
                }
            } catch (SDKException e) {
                e.printStackTrace();
                lastError = 6002;
                return -1;
            }
            String cardNo = PBOCUtil.byte2hex(buf, 0, buf.length);
            cardNo = PBOCUtil.trimf(cardNo);
            PBOCPinType pinType = new PBOCPinType();
            pinType.setOnlinePin(true);
            pinType.setCardNO(cardNo);
            // The listener answers with pbocPinRet. 3 lets the manager prompt on the pad with the
            // listener's key index. 1 supplies a ready PIN block. 4 returns 2068, the same code
            // the pad path uses for its code 2013. Any other value returns the listener's errno. A
            // null answer gives -1 with lastError 6001.
            PBOCPin pin = listener.callbackEnterPIN(pinType);
            if (pin == null) {
                lastError = 6001;
                return -1;
            } else {
                if (pin.getPbocPinRet() == 3) {
                    return getOnlinePinBlock(cardNo, pin.getPinKeyIndex());
                } else if (pin.getPbocPinRet() == 1) {
                    pinBlock = pin.getPinBlock();
                    debug("checkOnlinePIN return 0 to kernel");
                    return 0;
                } else if (pin.getPbocPinRet() == 4) {
                    debug("checkOnlinePIN return 2068 to kernel");
                    return 2068;
                } else {
                    debug("checkOnlinePIN return " + pin.getErrno() + "to kernel");
                    return pin.getErrno();
                }
            }
        }

        @Override
        public int checkCertificate() {
            debug("=====checkCertificate====");
            if (listener == null) {
                lastError = 6015;
                return -1;
            }
            try {
                // The first byte of 9F62 and the hex of 9F61 go to the listener, whose answer is
                // returned; a missing tag or an SDKException gives -1.
                byte[] buf = emvHandler.getDataElement(new byte[]{(byte) 0x9f, 0x62});
                if (buf == null) {
                    return -1;
                }
                debug("getDataElement(9f62):" + PBOCUtil.hexString(buf));
                byte[] cardNo = emvHandler.getDataElement(new byte[]{(byte) 0x9f, 0x61});
                if (cardNo == null) {
                    return -1;
                }
                debug("getDataElement(9f61):" + PBOCUtil.hexString(cardNo));
                return listener.callbackVerifyCert(buf[0], PBOCUtil.hexString(cardNo));
            } catch (SDKException e) {
                e.printStackTrace();
                return -1;
            }

        }

        @Override
        public int onlineTransactionProcess(byte[] respCode, byte[] authCode, int[] authCodeLen,
                                            byte[] authData, int[] authDataLen, byte[] icrspData, int[] icrspDataLen, byte[] result) {
            debug("=====onlineTransactionProcess=====");
            // In a QPASS flow this only records that online processing was requested, for
            // runQpassProcess.
            if (transProperty.getTransFlow() == PBOCTransFlow.QPASS) {
                onlineTransactionDone = true;
                return 0;
            }
            // All output lengths start at zero, so any early -1 below returns no auth code or
            // script data.
            respCode[0] = 0;
            respCode[1] = 0;
            authCodeLen[0] = 0;
            icrspDataLen[0] = 0;
            authDataLen[0] = 0;

            // A FAIL result code stops processing with -1 before field 39 is checked.
            if (PBOCOnlineResult.ONLINECODE.FAIL.getValue() ==  PBOCManager.this.onlineResultCode) {
                return -1;
            }

            result[0] = (byte) onlineResultCode;

            debug("=====onlineTransactionProcess=====bonlineResult:" + result[0]);

            // Field 39 is required and must fit the kernel's response-code buffer; field 38 is
            // optional but must fit authCode when present.
            if (null == field39Bytes || field39Bytes.length > respCode.length) {
                return -1;
            }
            System.arraycopy(field39Bytes, 0, respCode, 0, field39Bytes.length);

            if (field38Bytes == null) {
                authCodeLen[0] = 0;
            } else {
                if (field38Bytes.length > authCode.length) {
                    return -1;
                }
                authCodeLen[0] = field38Bytes.length;
                System.arraycopy(field38Bytes, 0, authCode, 0, authCodeLen[0]);
            }

            if (field55Bytes != null && field55Bytes.length > 0) {
                try {
                    debug("onlineTransactionProcess->rspICCData:" + PBOCUtil.byte2hex(field55Bytes));
                    // Tag 91 goes to authData. Tags 71 and 72 are placed one after the other in
                    // icrspData, and 72 is dropped if it is missing or would overflow the buffer.
                    // Exceptions here are caught, so a malformed field 55 leaves the lengths set
                    // so far.
                    authDataLen[0] = PBOCUtil.get_tlv_data(field55Bytes, field55Bytes.length, 0x91, authData, false);
                    byte[] value = new byte[256];
                    int index = PBOCUtil.get_tlv_data(field55Bytes, field55Bytes.length, 0x71, value, true);
                    System.arraycopy(value, 0, icrspData, 0, index);
                    int index2 = PBOCUtil.get_tlv_data(field55Bytes, field55Bytes.length, 0x72, value, true);
                    if (index2 < 0 || index + index2 > icrspData.length) {
                        index2 = 0;
                    }
                    System.arraycopy(value, 0, icrspData, index, index2);
                    icrspDataLen[0] = index + index2;
                    if (icrspDataLen[0] > 0) {
                        setIsResult(2);
                    } else {
                        setIsResult(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            String approveCode ="3030";
            String referCode ="3031";

            // Field 39 is compared as hex text: the approve string gives 0, the refer string gives
            // 2, and anything else gives 1. The kernel gets this final value, not the preliminary
            // one set above.
            if (Objects.equals(approveCode, PBOCUtil.hexString(field39Bytes))) {
                onlineResultCode = 0;
            } else if (Objects.equals(referCode, PBOCUtil.hexString(field39Bytes))) {
                onlineResultCode = 2;
            } else {
                onlineResultCode = 1;
            }

            result[0] = (byte) PBOCManager.this.onlineResultCode;
            debug("=====onlineTransactionProcess=====bonlineResult2:" + result[0]);

            debug("onlineTransactionProcess return kernel 0");
            return 0;
        }

        @Override
        public int issuerReferralProcess() {
            debug("=====issuerReferralProcess=====");
            return 0;
        }

        @Override
        public int adviceProcess(int result) {
            debug("=====adviceProcess=====");
            return listener.adviceProcess(result);
        }


        @Override
        public int checkRevocationCertificate(int rid_len, byte[] rid,
                                              byte[] serialNum) {
            debug("=====checkRevocationCertificate=====");
            // Both checks return -1 for every key and every PAN.
            return -1;
        }
        @Override
        public int checkExceptionFile(int pan_len, byte[] pan, int panseq) {
            debug("=====checkExceptionFile=====");

            return -1;
        }

        @Override
        public int getTransactionLogAmount(int aid_len, byte[] aid,
                                           int amt_type) {
            debug("=====getTransactionLogAmount=====");
            // Returns 0 for every AID and amount type.
            return 0;
        }

        @Override
        public int getOfflinePin(int pintype, RsaPinKey rsaKey,
                                 byte[] pinBlockLen, byte[] pinBlock) {
            debug("=====getOfflinePin=====:" + pintype);
            int ret = 0;
            if (listener == null) {
                lastError = 6015;
                return -1;
            }
            PBOCPinType pinType = new PBOCPinType();
            pinType.setOnlinePin(false);
            try {
                // The try counter is taken from the first byte of 9F17 before the listener is
                // asked; read errors are caught and the previous count is kept.
                byte[] tmp = emvHandler.getDataElement(new byte[]{(byte) 0x9f, 0x17});
                if (tmp != null) {
                    debug("getDataElement(9F17):" + PBOCUtil.hexString(tmp));
                    offlinePinCounts = tmp[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pinType.setOfflinePinCounts(offlinePinCounts);
            if (pintype == 0) {
                pinType.setPlainPin(true);
            } else {
                pinType.setPlainPin(false);
                pinType.setPinKey(rsaKey);
            }
            PBOCPin pin = listener.callbackEnterPIN(pinType);
            if (pin == null) {
                lastError = 6001;
                return -1;
            } else {
                int tmp = pin.getPbocPinRet();
                debug("->getOfflinePingetPbocPinRet:" + tmp);
                // pbocPinRet 3 asks the manager to prompt itself. The type and RSA key are saved
                // first because getIccOfflinePinApdu reads them while the new PIN is being taken.
                if (tmp == 3) {
                    offlinePinType = pintype;
                    rsaPinKey = rsaKey;

                    pin = promptOfflinePin();
                }
                ret = pin.getPbocPinRet() == 1 ? 0 : -1;
            }
            if (ret == 0) {
                byte[] buf = pin.getPinBlock();
                // The block must fit the kernel buffer, and its length must fit the signed length
                // byte, at most 127. Any failure returns the PBOCPin's errno.
                if (buf == null || buf.length > pinBlock.length || buf.length > Byte.MAX_VALUE) {
                    return -1;
                }
                pinBlockLen[0] = (byte) buf.length;
                System.arraycopy(buf, 0, pinBlock, 0, pinBlockLen[0]);
                debug("getOfflinePin return 0 to kernel");
                return 0;
            } else {
                debug("getOfflinePin return " + pin.getErrno() + " to kernel");
                return pin.getErrno();
            }
        }

    };

    /**
     * Every APDU the kernel sends goes through exeAPDU over the current interface. A null
     * response, or one larger than the kernel's buffer, gives -1.
     */
    final IEMVCallback.ApduExchangeListener apduExchangeListener = new IEMVCallback.ApduExchangeListener() {

        @Override
        public int apduExchange(byte[] rawData, int[] revData,
                                byte[] revBuffer) {
            byte[] ret = exeAPDU(rawData);
            if (ret == null || ret.length > revBuffer.length) {
                return -1;
            }
            revData[0] = ret.length;
            System.arraycopy(ret, 0, revBuffer, 0, ret.length);
            return 0;
        }

    };

}
