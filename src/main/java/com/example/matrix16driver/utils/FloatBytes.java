package com.example.matrix16driver.utils;

public class FloatBytes {
    /**
     * The float's IEEE-754 bits in 4 bytes, high byte first.
     */
    public static byte[] getBytes(float value) {
        int bits = Float.floatToIntBits(value);
        // E.g. 1.0f has bits 0x3F800000 and gives 3F 80 00 00.
        return new byte[]{(byte) (bits >> 24), (byte) (bits >> 16), (byte) (bits >> 8), (byte) bits};
    }
}
