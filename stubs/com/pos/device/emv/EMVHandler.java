// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
// The EMV kernel: it keeps the terminal's configuration, AIDs and CA keys, keeps its data objects in the
// inserted card's store, reaches the card only through the library's ApduExchangeListener, and calls the
// library's EMVInitListener at the steps where a kernel does. No cryptography and no EMV rule engine.
package com.pos.device.emv;

import com.pos.device.InsertedCard;
import com.pos.device.ped.RsaPinKey;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMVHandler implements IEMVHandler {
    /** What selection gives when the terminal has no application. */
    public static final int NO_APPLICATION = 5;
    private static final byte[] TVR = {(byte) 0x95};
    private static final byte[] TSI = {(byte) 0x9B};
    private static final byte[] CID = {(byte) 0x9F, 0x27};
    private static EMVHandler instance;

    private TerminalMckConfigure mckConfigure = new TerminalMckConfigure();
    private CoreParam coreParam = new CoreParam();
    private final List<TerminalAidInfo> aids = new ArrayList<>();
    private final List<CAPublicKey> caPublicKeys = new ArrayList<>();
    private final Map<String, byte[]> logItems = new HashMap<>();
    private IEMVCallback.EMVInitListener initListener;
    private IEMVCallback.ApduExchangeListener apduListener;
    private TerminalAidInfo selectedAid;
    private int lastSW;
    private int kernelType;
    private boolean ecEnabled;
    private int ecTtl;
    private boolean smEnabled;

    public static EMVHandler getInstance() {
        if (instance == null) {
            instance = new EMVHandler();
        }
        return instance;
    }

    @Override
    public int setMckConfigure(TerminalMckConfigure configure) {
        mckConfigure = configure;
        return 0;
    }

    @Override
    public TerminalMckConfigure getMckConfigure() {
        return mckConfigure;
    }

    @Override
    public int setCoreInitParameter(CoreParam param) {
        coreParam = param;
        return 0;
    }

    @Override
    public CoreParam getCoreInitParameter() {
        return coreParam;
    }

    @Override
    public int addAidInfo(TerminalAidInfo aid) {
        aids.add(aid);
        return 0;
    }

    @Override
    public TerminalAidInfo getAidInfo(int index) {
        return index >= 0 && index < aids.size() ? aids.get(index) : null;
    }

    @Override
    public int getAidInfoNum() {
        return aids.size();
    }

    @Override
    public void deleteAllTerminalAids() {
        aids.clear();
    }

    @Override
    public int addCAPublicKey(CAPublicKey key) {
        caPublicKeys.add(key);
        return 0;
    }

    @Override
    public CAPublicKey getCAPubliKeyByNo(int index) {
        return index >= 0 && index < caPublicKeys.size() ? caPublicKeys.get(index) : null;
    }

    @Override
    public int getCAPublicKeyNum() {
        return caPublicKeys.size();
    }

    @Override
    public void deleteAllCAPublicKeys() {
        caPublicKeys.clear();
    }

    @Override
    public int setDataElement(byte[] tag, byte[] value) {
        InsertedCard.put(tag, value);
        return 0;
    }

    @Override
    public byte[] getDataElement(byte[] tag) {
        return InsertedCard.get(tag);
    }

    @Override
    public int checkDataElement(byte[] tag) {
        return InsertedCard.get(tag) != null ? 0 : -1;
    }

    @Override
    public void initDataElement() {
        InsertedCard.clear();
    }

    @Override
    public void setKernelType(int kernelType) {
        this.kernelType = kernelType;
    }

    @Override
    public void pbocECenable(boolean enable) {
        ecEnabled = enable;
    }

    @Override
    public void pbocSetECTTL(int ecTtl) {
        this.ecTtl = ecTtl;
    }

    @Override
    public void pbocSMenable(boolean enable) {
        smEnabled = enable;
    }

    @Override
    public void setEMVInitCallback(IEMVCallback.EMVInitListener listener) {
        initListener = listener;
    }

    @Override
    public void setApduExchangeCallback(IEMVCallback.ApduExchangeListener listener) {
        apduListener = listener;
    }

    /** The library's listener, for the contactless kernel that works beside this one. */
    public IEMVCallback.EMVInitListener getEMVInitCallback() {
        return initListener;
    }

    @Override
    public CandidateListApp[] getCandidateList() {
        CandidateListApp[] apps = new CandidateListApp[aids.size()];
        for (int i = 0; i < apps.length; i++) {
            apps[i] = new CandidateListApp(InsertedCard.key(aidOf(aids.get(i))).getBytes());
        }
        return apps;
    }

    @Override
    public int selectApp(int traceNo) {
        if (aids.isEmpty()) {
            lastSW = 0x6A82;
            return NO_APPLICATION;
        }
        int chosen = initListener.candidateAppsSelection();
        if (chosen < 0 || chosen >= aids.size()) {
            return NO_APPLICATION;
        }
        initListener.multiLanguageSelection();
        select(aids.get(chosen));
        return 0;
    }

    /** Selects the terminal's first AID; the contactless kernel selects the same way. */
    @Override
    public int applicationSelectNoGPO() {
        if (aids.isEmpty()) {
            lastSW = 0x6A82;
            return NO_APPLICATION;
        }
        select(aids.get(0));
        return 0;
    }

    private void select(TerminalAidInfo aid) {
        selectedAid = aid;
        setDataElement(new byte[]{0x4F}, aidOf(aid));
        setDataElement(new byte[]{(byte) 0x9F, 0x06}, aidOf(aid));
        setDataElement(TVR, new byte[5]);
        setDataElement(TSI, new byte[2]);
        lastSW = 0x9000;
    }

    private static byte[] aidOf(TerminalAidInfo aid) {
        return Arrays.copyOf(aid.getAId(), aid.getAIDLength());
    }

    @Override
    public int readAppData() {
        int[] amount = new int[1];
        int[] otherAmount = new int[1];
        int ret = initListener.getAmount(amount, otherAmount);
        if (ret != 0) {
            return ret;
        }
        setDataElement(new byte[]{(byte) 0x9F, 0x02}, InsertedCard.bcd12(amount[0]));
        setDataElement(new byte[]{(byte) 0x9F, 0x03}, InsertedCard.bcd12(otherAmount[0]));
        if (checkDataElement(new byte[]{0x5A}) != 0 && checkDataElement(new byte[]{0x57}) != 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public int cardholderVerify() {
        byte[] cvmList = getDataElement(new byte[]{(byte) 0x8E});
        if (cvmList == null || cvmList.length < 10) {
            return 0;
        }
        int rule = cvmList[8] & 0x3F;
        int ret = 0;
        if (rule == 0x01 || rule == 0x04) {
            int enciphered = rule == 0x04 ? 1 : 0;
            ret = initListener.getOfflinePin(enciphered, enciphered == 1 ? new RsaPinKey() : null,
                    new byte[1], new byte[128]);
            if (ret == 0) {
                initListener.pinVerifyResult(0);
            }
        } else if (rule == 0x02) {
            ret = initListener.checkOnlinePIN();
        } else if (rule == 0x20) {
            ret = initListener.checkCertificate();
        }
        if (ret == 2068) {
            setBit(TVR, 2, 0x08);
            return 0;
        }
        return ret;
    }

    @Override
    public int offlineDataAuthentication() {
        return 0;
    }

    @Override
    public void processRestriction() {
    }

    @Override
    public int terminalRiskManage() {
        byte[] amount = getDataElement(new byte[]{(byte) 0x9F, 0x02});
        if (selectedAid != null && amount != null
                && Long.parseLong(InsertedCard.key(amount)) >= selectedAid.getTerminalFloorLimit()) {
            setBit(TVR, 3, 0x80);
        }
        return 0;
    }

    @Override
    public boolean terminalActionAnalysis() {
        byte[] tvr = getDataElement(TVR);
        boolean online = mckConfigure.isSupportForcedOnlineCapability() || (tvr != null && (tvr[3] & 0x80) != 0);
        setDataElement(CID, new byte[]{(byte) (online ? 0x80 : 0x40)});
        return online;
    }

    @Override
    public boolean onlineTransaction() {
        byte[] respCode = new byte[2];
        byte[] authCode = new byte[6];
        byte[] authData = new byte[16];
        byte[] scripts = new byte[512];
        byte[] result = new byte[1];
        int[] authCodeLen = new int[1];
        int[] authDataLen = new int[1];
        int[] scriptsLen = new int[1];
        if (initListener.onlineTransactionProcess(respCode, authCode, authCodeLen, authData, authDataLen,
                scripts, scriptsLen, result) != 0) {
            return false;
        }
        if (authDataLen[0] > 0) {
            setDataElement(new byte[]{(byte) 0x91}, Arrays.copyOf(authData, authDataLen[0]));
        }
        setDataElement(CID, new byte[]{(byte) (result[0] == 0 ? 0x40 : 0x00)});
        if (scriptsLen[0] > 0) {
            runScripts(scripts, scriptsLen[0]);
        }
        return true;
    }

    /** Sends each command (86) of each script (71, 72) to the card and keeps the results in DF31. */
    private void runScripts(byte[] scripts, int length) {
        ByteArrayOutputStream results = new ByteArrayOutputStream();
        int offset = 0;
        while (offset + 2 <= length) {
            int template = scripts[offset] & 0xFF;
            int[] end = new int[1];
            int start = valueStart(scripts, offset + 1, end);
            byte[] scriptId = new byte[4];
            int status = 0x20;
            int command = 0;
            for (int inner = start; inner < end[0] && status == 0x20; ) {
                boolean twoByteTag = (scripts[inner] & 0x1F) == 0x1F;
                int tag = twoByteTag ? ((scripts[inner] & 0xFF) << 8) | (scripts[inner + 1] & 0xFF) : scripts[inner] & 0xFF;
                int[] innerEnd = new int[1];
                int value = valueStart(scripts, inner + (twoByteTag ? 2 : 1), innerEnd);
                if (tag == 0x9F18) {
                    System.arraycopy(scripts, value, scriptId, 0, Math.min(4, innerEnd[0] - value));
                } else if (tag == 0x86) {
                    command++;
                    exchange(Arrays.copyOfRange(scripts, value, innerEnd[0]));
                    if (lastSW != 0x9000) {
                        status = 0x10 | Math.min(command, 0x0F);
                        setBit(TVR, 4, template == 0x71 ? 0x10 : 0x20);
                    }
                }
                inner = innerEnd[0];
            }
            results.write(status);
            results.write(scriptId, 0, 4);
            setBit(TSI, 0, 0x04);
            offset = end[0];
        }
        setDataElement(new byte[]{(byte) 0xDF, 0x31}, results.toByteArray());
    }

    /** Reads the length at offset; gives where the value starts, and in end[0] where it ends. */
    private static int valueStart(byte[] buf, int offset, int[] end) {
        int length = buf[offset] & 0xFF;
        int start = offset + 1;
        if (length == 0x81) {
            length = buf[start++] & 0xFF;
        } else if (length == 0x82) {
            length = ((buf[start] & 0xFF) << 8) | (buf[start + 1] & 0xFF);
            start += 2;
        }
        end[0] = start + length;
        return start;
    }

    private void setBit(byte[] tag, int index, int bit) {
        byte[] value = getDataElement(tag);
        if (value != null && value.length > index) {
            value[index] |= (byte) bit;
            setDataElement(tag, value);
        }
    }

    @Override
    public int getLastIccardSW() {
        return lastSW;
    }

    @Override
    public byte[] getScriptResult() {
        return getDataElement(new byte[]{(byte) 0xDF, 0x31});
    }

    @Override
    public byte[] pbocReadECBalance() {
        return getCardData(0x9F, 0x79);
    }

    @Override
    public int readLogRecord(int recordNo) {
        byte[] logEntry = getDataElement(new byte[]{(byte) 0x9F, 0x4D});
        if (logEntry == null || logEntry.length < 2 || recordNo < 1 || recordNo > (logEntry[1] & 0xFF)) {
            return -1;
        }
        byte[] record = readRecord(logEntry[0], recordNo);
        byte[] format = getCardData(0x9F, 0x4F);
        if (record == null || format == null) {
            return -1;
        }
        logItems.clear();
        int position = 0;
        for (int i = 0; i < format.length && position < record.length; ) {
            int tagLength = (format[i] & 0x1F) == 0x1F ? 2 : 1;
            byte[] tag = Arrays.copyOfRange(format, i, i + tagLength);
            int length = format[i + tagLength] & 0xFF;
            logItems.put(InsertedCard.key(tag), Arrays.copyOfRange(record, position, Math.min(position + length, record.length)));
            position += length;
            i += tagLength + 1;
        }
        return 0;
    }

    @Override
    public byte[] getLogItem(byte[] tag) {
        return logItems.get(InsertedCard.key(tag));
    }

    @Override
    public byte[] readLogECAll() {
        byte[] logEntry = getDataElement(new byte[]{(byte) 0xDF, 0x4D});
        if (logEntry == null || logEntry.length < 2) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(logEntry, 0, 2);
        out.write(0);
        int count = 0;
        byte[] record;
        while (count < (logEntry[1] & 0xFF) && (record = readRecord(logEntry[0], count + 1)) != null) {
            out.write(record, 0, record.length);
            count++;
        }
        byte[] all = out.toByteArray();
        all[2] = (byte) count;
        return all;
    }

    private byte[] readRecord(int sfi, int recordNo) {
        byte[] answer = exchange(new byte[]{0x00, (byte) 0xB2, (byte) recordNo, (byte) ((sfi << 3) | 0x04), 0x00});
        return lastSW == 0x9000 ? Arrays.copyOf(answer, answer.length - 2) : null;
    }

    /** GET DATA: the value the card gives for the tag, or null. */
    private byte[] getCardData(int p1, int p2) {
        byte[] answer = exchange(new byte[]{(byte) 0x80, (byte) 0xCA, (byte) p1, (byte) p2, 0x00});
        if (lastSW != 0x9000 || answer.length < 5) {
            return null;
        }
        return Arrays.copyOfRange(answer, 3, 3 + (answer[2] & 0xFF));
    }

    /** One command to the card through the library's listener; keeps the status word. */
    private byte[] exchange(byte[] command) {
        byte[] buffer = new byte[512];
        int[] length = new int[1];
        if (apduListener == null || apduListener.apduExchange(command, length, buffer) != 0 || length[0] < 2) {
            lastSW = 0x6F00;
            return new byte[]{0x6F, 0x00};
        }
        lastSW = ((buffer[length[0] - 2] & 0xFF) << 8) | (buffer[length[0] - 1] & 0xFF);
        return Arrays.copyOf(buffer, length[0]);
    }
}
