/*
 * Feeds byte arrays to BluetoothManager.parseRecvData and checks that only the five-byte form
 * 0xFF, 0x00, level, 0x0D, 0x0A passes its level to the listener.
 */
package com.example.matrix16driver.bluetooth;

import static org.junit.Assert.assertEquals;

import com.example.matrix16driver.Board;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {
    private final Board board = new Board();

    @After
    public void tearDown() {
        board.close();
    }

    @Test
    public void onlyWellFormedBatteryFramesReachTheListener() {
        BluetoothManager manager = board.manager();
        List<Integer> levels = new ArrayList<>();
        manager.setDataListener(levels::add);
        manager.parseRecvData(new byte[]{(byte) 0xFF, 0x00, 0x50, 0x0D, 0x0A});
        // A different code byte, an extra data byte and a missing data byte are each ignored,
        // leaving only 0x50.
        manager.parseRecvData(new byte[]{(byte) 0xFF, 0x01, 0x51, 0x0D, 0x0A});
        manager.parseRecvData(new byte[]{(byte) 0xFF, 0x00, 0x52, 0x53, 0x0D, 0x0A});
        manager.parseRecvData(new byte[]{(byte) 0xFF, 0x00, 0x0D, 0x0A});
        assertEquals(Collections.singletonList(0x50), levels);
    }
}
