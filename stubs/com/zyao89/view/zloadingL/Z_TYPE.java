/*
 * Stand-in for the zloading library's Z_TYPE, which no registry serves: only the type that
 * BluetoothLink asks for.
 */
package com.zyao89.view.zloadingL;

public enum Z_TYPE {
    DOUBLE_CIRCLE
}
