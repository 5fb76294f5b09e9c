// Stand-in for the terminal's device SDK, which no registry serves: only what the library calls.
// The one inserted card, shared by the kernel (EMVHandler, QPbocHandler) and both readers: its data
// objects are the kernel's data objects, and it holds record files by SFI. It answers ISO 7816 GET DATA,
// PUT DATA, READ RECORD and APPEND RECORD; no cryptography.
package com.pos.device;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InsertedCard {
    private static final Map<String, byte[]> DATA = new HashMap<>();
    private static final Map<Integer, List<byte[]>> RECORDS = new HashMap<>();

    private InsertedCard() {
    }

    public static String key(byte[] tag) {
        StringBuilder sb = new StringBuilder();
        for (byte b : tag) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] get(byte[] tag) {
        return DATA.get(key(tag));
    }

    public static void put(byte[] tag, byte[] value) {
        DATA.put(key(tag), value.clone());
    }

    /** Removes the card and inserts a blank one. */
    public static void clear() {
        DATA.clear();
        RECORDS.clear();
    }

    /** A number as n12, the BCD form of amounts. */
    public static byte[] bcd12(long value) {
        String digits = String.format("%012d", value);
        byte[] out = new byte[6];
        for (int i = 0; i < 6; i++) {
            out[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static byte[] transmit(byte[] apdu) {
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        byte[] tag = p1 == 0 ? new byte[]{apdu[3]} : new byte[]{apdu[2], apdu[3]};
        byte[] body = new byte[0];
        if (apdu.length > 5) {
            body = new byte[Math.min(apdu[4] & 0xFF, apdu.length - 5)];
            System.arraycopy(apdu, 5, body, 0, body.length);
        }
        if (cla == 0x80 && ins == 0xCA) {
            byte[] value = get(tag);
            if (value == null) {
                return new byte[]{0x6A, (byte) 0x88};
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(tag, 0, tag.length);
            out.write(value.length);
            out.write(value, 0, value.length);
            return ok(out);
        }
        if ((cla == 0x00 || cla == 0x04) && ins == 0xDA) {
            put(tag, body);
            return ok(new ByteArrayOutputStream());
        }
        if (cla == 0x00 && ins == 0xB2 && (p2 & 0x07) == 0x04) {
            List<byte[]> file = RECORDS.get(p2 >> 3);
            if (file == null || p1 < 1 || p1 > file.size()) {
                return new byte[]{0x6A, (byte) 0x83};
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(file.get(p1 - 1), 0, file.get(p1 - 1).length);
            return ok(out);
        }
        if (cla == 0x00 && ins == 0xE2 && p1 == 0 && (p2 & 0x07) == 0) {
            RECORDS.computeIfAbsent(p2 >> 3, k -> new ArrayList<>()).add(body);
            return ok(new ByteArrayOutputStream());
        }
        return new byte[]{0x6D, 0x00};
    }

    private static byte[] ok(ByteArrayOutputStream out) {
        out.write(0x90);
        out.write(0x00);
        return out.toByteArray();
    }
}
