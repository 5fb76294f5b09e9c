// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
package com.pos.device.emv;

import com.pos.device.ped.RsaPinKey;

/**
 * Listener types that an IEMVHandler takes through setEMVInitCallback and setApduExchangeCallback,
 * for the kernel to call back during a transaction.
 */
public interface IEMVCallback {
    interface EMVInitListener {
        int candidateAppsSelection();

        void multiLanguageSelection();

        int getAmount(int[] amount, int[] cashbackAmount);

        int getPin(int[] pinBufferLen, byte[] pinBuffer);

        int pinVerifyResult(int offlinePinResult);

        int checkOnlinePIN();

        int checkCertificate();

        int onlineTransactionProcess(byte[] respCode, byte[] authCode, int[] authCodeLen, byte[] authData,
                                     int[] authDataLen, byte[] icrspData, int[] icrspDataLen, byte[] result);

        int issuerReferralProcess();

        int adviceProcess(int result);

        int checkRevocationCertificate(int ridLen, byte[] rid, byte[] serialNum);

        int checkExceptionFile(int panLen, byte[] pan, int panSeq);

        int getTransactionLogAmount(int aidLen, byte[] aid, int amountType);

        int getOfflinePin(int pinType, RsaPinKey rsaKey, byte[] pinBlockLen, byte[] pinBlock);
    }

    interface ApduExchangeListener {
        int apduExchange(byte[] rawData, int[] revDataLen, byte[] revBuffer);
    }
}
