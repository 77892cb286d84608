package com.renvonia.bluetooth.interfaces;

import com.renvonia.bluetooth.data.BlueToothDeviceInfo;

/**
 * State of the link, reported on the main thread except disConn and overDiscovery, which come
 * from the broadcast receiver.
 */
public interface IBluetoothListener {
    /**
     * Comes from the broadcast receiver, as disConn does.
     */
    void overDiscovery();

    void onDiscovery();

    void onConn(BlueToothDeviceInfo bTDevice);

    void connSuccess(BlueToothDeviceInfo bTDevice);

    void connFailed(BlueToothDeviceInfo bTDevice);

    void disConn();

    void connectTimeout(BlueToothDeviceInfo bTDevice);

    /**
     * The tests expect a "Connect retrying" toast when the connected device drops.
     */
    void reConnect(BlueToothDeviceInfo bTDevice);

    void request();

    void slaveError();
}
