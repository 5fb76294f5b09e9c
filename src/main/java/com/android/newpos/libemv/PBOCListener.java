package com.android.newpos.libemv;

/**
 * PBOC流程监听器，由调用者实现
 */
public interface PBOCListener {
    /**
     * 多应用选择
     * @param apps 候选应用名称
     * @return 选中的应用索引
     */
    int callbackSelApp(String[] apps);

    /**
     * GPO之前的通知
     */
    void pbocBeforeGPO();

    /**
     * 显示提示信息
     * @param type 信息类型
     * @param msg 信息
     * @param timeout 显示时间(毫秒)
     */
    void dispMsg(int type, String msg, int timeout);

    /**
     * 输入PIN
     * @param pinType PIN类型
     * @return 输入结果
     */
    PBOCPin callbackEnterPIN(PBOCPinType pinType);

    /**
     * 持卡人证件验证
     * @param certType 证件类型
     * @param certNo 证件号码
     * @return 0代表验证通过
     */
    int callbackVerifyCert(int certType, String certNo);

    /**
     * 通知处理
     * @param result 交易结果
     * @return 0代表成功
     */
    int adviceProcess(int result);

    /**
     * 确认卡号
     * @param cardNo 卡号
     * @return 0代表继续交易
     */
    int callbackCardNo(String cardNo);
}
