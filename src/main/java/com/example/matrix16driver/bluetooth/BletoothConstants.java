/*
 * Byte patterns and size of the five-byte battery frame: a two-byte head, one data byte and a
 * two-byte tail.
 */
package com.example.matrix16driver.bluetooth;

public class BletoothConstants {
        /****************************battery frame*****************************/
        public final static byte[] FRAME_HEAD_BATTERY = { (byte) 0xFF, 0x00 };
        public final static byte[] FRAME_TAIL = { 0x0D, 0x0A };

        public static final int LENGTH_OF_BATTERY = 5;
}
