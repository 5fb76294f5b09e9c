// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
package com.pos.device.ped;

public enum KeySystem {
    MS_DES,
    ICC_PLAIN,
    ICC_CIPHER
}
