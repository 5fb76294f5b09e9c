package com.android.newpos.libemv;

/**
 * 需要回调金额的PBOC流程监听器
 */
public interface PBOCListenerEx extends PBOCListener {
    /**
     * 获取交易金额
     * @return {授权金额, 其它金额}
     */
    long[] getAmounts();
}
