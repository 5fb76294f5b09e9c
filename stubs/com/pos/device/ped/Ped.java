// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
// The PIN pad: the cardholder types on standard input. It shows the PadView's texts on standard output,
// reads one line and answers on its own thread: 0 with the PIN block (left clear, as no key is loaded),
// 2013 for an empty line, 2014 at the end of input.
package com.pos.device.ped;

import com.pos.device.SDKException;
import com.pos.device.icc.SlotType;
import com.secure.api.PadView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Ped {
    private static Ped instance;
    private PadView padView = new PadView();
    private int pinEntryTimeout;

    public static Ped getInstance() {
        if (instance == null) {
            instance = new Ped();
        }
        return instance;
    }

    public void setPinPadView(PadView padView) {
        this.padView = padView;
    }

    public void setPinEntryTimeout(int seconds) throws SDKException {
        this.pinEntryTimeout = seconds;
    }

    public int getIccSlot(SlotType slot) {
        return slot.ordinal();
    }

    /** ISO 9564 format 0: the PIN field xor the account field. */
    public void getPinBlock(KeySystem keySystem, int keyIndex, PinBlockFormat format, String pinLengths,
                            String accountNo, PinBlockCallback callback) {
        enterPin(0x00, accountNo, callback);
    }

    /** ISO 9564 format 2, for the card's VERIFY. */
    public void getOfflinePin(KeySystem keySystem, int iccSlot, String pinLengths, IccOfflinePinApdu apdu,
                              PinBlockCallback callback) {
        enterPin(0x20, null, callback);
    }

    private void enterPin(final int control, final String accountNo, final PinBlockCallback callback) {
        final PadView view = padView;
        new Thread() {
            @Override
            public void run() {
                System.out.println(view.getTitleMsg());
                System.out.println(view.getPinTips());
                if (view.getAmount() != null) {
                    System.out.println(view.getAmountTitle() + view.getAmount());
                }
                String pin = readLine();
                if (pin == null) {
                    callback.onPinBlock(2014, null);
                } else if (pin.isEmpty()) {
                    callback.onPinBlock(2013, null);
                } else {
                    String field = String.format("%1X%1X%-14s", control >> 4, pin.length(), pin).replace(' ', 'F');
                    byte[] block = new byte[8];
                    for (int i = 0; i < 8; i++) {
                        block[i] = (byte) Integer.parseInt(field.substring(2 * i, 2 * i + 2), 16);
                        if (accountNo != null) {
                            block[i] ^= (byte) Integer.parseInt(accountNo.substring(2 * i, 2 * i + 2), 16);
                        }
                    }
                    callback.onPinBlock(0, block);
                }
            }
        }.start();
    }

    private static String readLine() {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int c;
            while ((c = System.in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            if (c == -1 && line.size() == 0) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return line.toString();
    }
}
