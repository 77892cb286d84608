/*
 * Callback receiving the battery byte from each valid five-byte frame.
 */
package com.example.matrix16driver.bluetooth;

public interface IBluetoothDataListener {
    void updateBat(int bat);
}
