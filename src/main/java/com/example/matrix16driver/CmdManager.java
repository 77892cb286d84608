/*
 * Builds byte frames for a device link: a two-byte command code, then a payload, then 0x0d 0x0a.
 * The payload builders each return a 32-byte buffer, and getFrameData wraps any payload with one
 * of the CmdFunc codes.
 */
package com.example.matrix16driver;

import com.example.matrix16driver.utils.FloatBytes;
import com.example.matrix16driver.utils.Utils;

import java.util.Arrays;

public class CmdManager {
    /**
     * Terminator that getFrameData appends after every payload.
     */
    private final byte[] frame_end = new byte[]{0x0d, 0x0a};
    public interface CmdType {
        int start = 0;
        int stop = 1;
    }
    public interface CmdFunc {
        byte[] start_stop = new byte[]{(byte) 0xFF, 0x00};
        byte[] voltage = new byte[]{(byte) 0xFF, 0x01};
        byte[] data = new byte[]{(byte) 0xFF, 0x02};
        byte[] pw = new byte[]{(byte) 0xFF, 0x03};
    }

    /**
     * Values are written at a fixed 4-byte step, so eight fit the 32-byte buffer and a ninth would
     * start at offset 32, past the end; slots not written stay zero.
     */
    public byte[] getVoltage(float[] voltageData) {
        byte[] data = new byte[32];
        int index = 0;
        for (float voltage: voltageData) {
            byte[] voltageByte = FloatBytes.getBytes(voltage);
            System.arraycopy(voltageByte,0,data,index,voltageByte.length);
            index += 4;
        }
        return data;
    }
    /**
     * For start the payload stays all zeros, for stop only byte 1 becomes 1, and any other type
     * also returns all zeros.
     */
    public byte[] getStartStop(int type) {
        byte[] data = new byte[32];
        Arrays.fill(data, (byte) 0);
        switch (type) {
            case CmdType.start:
                data[0] = 0;
                break;
            case CmdType.stop:
                data[1] = 1;
                break;
        }
        return data;
    }

    /**
     * The frequency bytes go first and the duty bytes follow directly after them; the rest stays
     * zero.
     */
    public byte[] getPwParams(int freq, int duty) {
        byte[] data = new byte[32];
        Arrays.fill(data, (byte) 0);
        byte[] freqByte = Utils.int2bytes(freq);
        byte[] dutyByte = Utils.int2bytes(duty);
        System.arraycopy(freqByte, 0, data, 0, freqByte.length);
        System.arraycopy(dutyByte, 0, data, freqByte.length, dutyByte.length);
        return data;
    }


    /**
     * With a 2-byte code and a 32-byte payload the frame is 2 + 32 + 2 = 36 bytes.
     */
    public byte[] getFrameData(byte[] cmd, byte[] data) {
        byte[] frameData = new byte[cmd.length + data.length + frame_end.length];
        System.arraycopy(cmd, 0, frameData, 0, cmd.length);
        System.arraycopy(data, 0, frameData, cmd.length, data.length);
        System.arraycopy(frame_end, 0, frameData, cmd.length + data.length, frame_end.length);
        return frameData;
    }
}
