// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
// The contactless card in the field: the stand-in's InsertedCard, always ready (status 4).
package com.pos.device.picc;

import com.pos.device.InsertedCard;
import com.pos.device.SDKException;

public class EmvContactlessCard {
    public static EmvContactlessCard connect() throws SDKException {
        return new EmvContactlessCard();
    }

    public int getStatus() {
        return 4;
    }

    public byte[] transmit(byte[] apdu) throws SDKException {
        return InsertedCard.transmit(apdu);
    }
}
