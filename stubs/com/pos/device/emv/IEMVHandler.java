// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
package com.pos.device.emv;

import com.pos.device.SDKException;

/**
 * Kernel interface covering terminal configuration, AID and CA key lists, tag data access and the
 * transaction steps, mostly answering with int status codes, with IEMVCallback listeners set for
 * call-backs.
 */
public interface IEMVHandler {
    enum EMVTransType {
        EMV_GOODS
    }

    int setMckConfigure(TerminalMckConfigure configure);

    TerminalMckConfigure getMckConfigure() throws SDKException;

    int setCoreInitParameter(CoreParam param);

    CoreParam getCoreInitParameter() throws SDKException;

    int addAidInfo(TerminalAidInfo aid);

    TerminalAidInfo getAidInfo(int index) throws SDKException;

    int getAidInfoNum();

    void deleteAllTerminalAids();

    int addCAPublicKey(CAPublicKey key);

    CAPublicKey getCAPubliKeyByNo(int index) throws SDKException;

    int getCAPublicKeyNum();

    void deleteAllCAPublicKeys();

    int setDataElement(byte[] tag, byte[] value);

    byte[] getDataElement(byte[] tag) throws SDKException;

    int checkDataElement(byte[] tag);

    void initDataElement();

    void setKernelType(int kernelType);

    void pbocECenable(boolean enable);

    void pbocSetECTTL(int ecTtl);

    void pbocSMenable(boolean enable);

    void setEMVInitCallback(IEMVCallback.EMVInitListener listener);

    void setApduExchangeCallback(IEMVCallback.ApduExchangeListener listener);

    CandidateListApp[] getCandidateList() throws SDKException;

    int selectApp(int traceNo);

    int applicationSelectNoGPO() throws SDKException;

    int readAppData() throws SDKException;

    int cardholderVerify() throws SDKException;

    int offlineDataAuthentication() throws SDKException;

    void processRestriction();

    int terminalRiskManage() throws SDKException;

    boolean terminalActionAnalysis() throws SDKException;

    boolean onlineTransaction() throws SDKException;

    int getLastIccardSW() throws SDKException;

    byte[] getScriptResult();

    byte[] pbocReadECBalance();

    int readLogRecord(int recordNo);

    byte[] getLogItem(byte[] tag);

    byte[] readLogECAll();
}
