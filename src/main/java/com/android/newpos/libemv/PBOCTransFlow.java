package com.android.newpos.libemv;

/**
 * PBOC流程类型: 全流程, 快速付款(qPBOC), 简易流程
 */
public enum PBOCTransFlow {
    FULL,
    QPASS,
    SIMPLE
}
