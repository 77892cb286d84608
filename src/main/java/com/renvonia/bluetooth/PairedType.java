/*
 * Source-only constants that choose which device list connectDevice indexes into.
 */
package com.renvonia.bluetooth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PairedType {
    int PAIRED = 0;
    int AVAILABLE = 1;
}
