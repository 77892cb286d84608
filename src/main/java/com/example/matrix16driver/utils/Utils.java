package com.example.matrix16driver.utils;

public class Utils {
    /**
     * The low 16 bits of value in 2 bytes, high byte first.
     */
    public static byte[] int2bytes(int value) {
        // Higher bits are dropped. E.g. 0x12345 gives 23 45.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte still prints as two digits, e.g. -1 as FF.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Packs 8 cells (0 or 1) into one byte, cell 0 in the high bit.
     */
    public static int getByte(byte[] bits) {
        int value = 0;
        for (byte bit : bits) {
            // Only each cell's low bit counts. E.g. 1,0,0,0,0,0,0,1 gives 0x81.
            value = (value << 1) | (bit & 1);
        }
        return value;
    }

    /**
     * Reverses the order of the 8 bits of value; with inverse set the bits are also flipped.
     */
    public static int reverseBits(int value, boolean inverse) {
        // Integer.reverse moves bit 0 to bit 31, and the shift brings the byte back. E.g. 0x01
        // gives 0x80.
        int result = Integer.reverse(value & 0xFF) >>> 24;
        return inverse ? ~result & 0xFF : result;
    }
}
