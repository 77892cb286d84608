/*
 * Callbacks a device list uses: stop on dismissal, and deviceSelected with the row position and
 * listtype 1 for available or 0 for paired.
 */
package com.example.matrix16driver;

public interface IDeviceListListener {
    public void stop();
    public void deviceSelected(int position, int listtype);
}
