/*
 * Wraps System.currentTimeMillis, which gives wall-clock milliseconds since the epoch.
 */
package com.renvonia.bluetooth.utils;

public class Date {
    public static long getCurrTimeMillis() {
        return System.currentTimeMillis();
    }
}
