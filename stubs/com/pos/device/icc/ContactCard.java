// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
package com.pos.device.icc;

public class ContactCard {
}
