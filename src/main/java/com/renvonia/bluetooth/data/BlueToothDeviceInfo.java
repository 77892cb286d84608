package com.renvonia.bluetooth.data;

/**
 * Name and address of the device being connected.
 */
public class BlueToothDeviceInfo {
    /**
     * Both fields stay null until set.
     */
    private String name;
    private String addr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
