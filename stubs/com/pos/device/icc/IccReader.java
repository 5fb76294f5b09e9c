// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
// The contact reader: its card is the stand-in's InsertedCard.
package com.pos.device.icc;

import com.pos.device.InsertedCard;
import com.pos.device.SDKException;

public class IccReader {
    public static IccReader getInstance(SlotType slot) throws SDKException {
        return new IccReader();
    }

    public ContactCard connectCard(VCC vcc, OperatorMode mode) throws SDKException {
        return new ContactCard();
    }

    public byte[] transmit(ContactCard card, byte[] apdu) throws SDKException {
        return InsertedCard.transmit(apdu);
    }
}
