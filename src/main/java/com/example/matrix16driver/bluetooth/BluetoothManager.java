/*
 * Wraps the BluetoothLink base class as a process-wide instance that reads battery frames from the
 * link and reports the level to a listener. init copies the Builder's settings into the base
 * class. revDataProcess then starts one background loop on the shared thread pool; the loop polls
 * readDataBuff and feeds each chunk to parseRecvData. stopDataProcess closes the device, ends that
 * loop and drops the instance. The volatile workRun flag is the state shared between the caller's
 * thread and the loop.
 */
package com.example.matrix16driver.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.example.matrix16driver.MyApplication;
import com.example.matrix16driver.core.LocalThreadPools;
import com.example.matrix16driver.core.PriorityRunnable;
import com.example.matrix16driver.core.PriorityType;
import com.example.matrix16driver.utils.PackageUtils;
import com.renvonia.bluetooth.BluetoothLink;
import com.renvonia.bluetooth.interfaces.IBluetoothListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothManager extends BluetoothLink {
    private final String TAG =getClass().getSimpleName();
    private static volatile BluetoothManager mInstance;
    private MyApplication myApplication;
    private IBluetoothDataListener dataListener;
    private volatile boolean workRun;
    private Lock lock = new ReentrantLock();

    private BluetoothManager() {
    }

    public boolean isWorkRun() {
        return workRun;
    }

    public void setDataListener(IBluetoothDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Lazily creates the instance on first call; after stopDataProcess clears mInstance, the next
     * call returns a fresh object that must go through init again.
     */
    public static BluetoothManager getInstance() {
        if (mInstance == null) {
            mInstance = new BluetoothManager();
        }
        return mInstance;
    }

    /**
     * 初始化蓝牙链接
     *
     * @param builder 蓝牙需配置的一些参数通过builder传入，参考 class Builder
     */
    public void init(Builder builder) {
        setActivity(builder.activity);
        setContext(builder.context);
        setUuid(builder.uuid);
        setConnectTimeout(builder.connectTimeout);
        setBluetoothListener(builder.listener);
        setAddrFilter(builder.addrFilter);

        // Requires the context's application object to be MyApplication, otherwise the cast throws
        // ClassCastException.
        this.myApplication =(MyApplication)builder.context.getApplicationContext();
    }

    /**
     * @return void
     * @Describe 启动数据接收线程
     */
    @Override
    public void revDataProcess() {
        // Keeps a second receive loop from starting while one is already running.
        if (workRun) {
            Log.e(TAG, "Data Processing ...");
            return;
        }
        workRun = true;
        // Drops bytes buffered before the loop starts so parsing begins from fresh data.
        skipData(); //清空接收缓存
        PriorityRunnable runnable = new PriorityRunnable(PriorityType.NORMAL, new Runnable() {
            @Override
            public void run() {
                byte[] bytes;
                while (workRun) { //线程主体循环标志，为false时会退出线程
                    try {
                        bytes = readDataBuff();
                        // The 5 ms sleep keeps the loop from spinning on the CPU while no data
                        // arrives.
                        if (bytes == null) {  // 未读取到数据时，延迟5ms再读
                            Thread.sleep(5);
                        } else {
                            parseRecvData(bytes);
                        }
                    } catch (Exception e) {
                        // Any exception, including an interrupted sleep, is printed and the loop
                        // keeps going; only workRun turning false ends it.
                        e.printStackTrace();
                    }
                }
                System.out.println("数据接收线程关闭!");
            }
        });
        System.out.println("数据接收线程开启!");
        LocalThreadPools.getInstance().getExecutorService().execute(runnable);
    }

    /**
     * @return void
     * @Describe 解析收到的数据
     */
    @Override
    protected void parseRecvData(byte[] bytes) {
        // Only reads of exactly 5 bytes are examined, so a frame split across reads or merged with
        // other bytes is dropped.
        if (bytes.length != BletoothConstants.LENGTH_OF_BATTERY)
            return;

        byte[] ph = Arrays.copyOfRange(bytes, 0, BletoothConstants.FRAME_HEAD_BATTERY.length);
        byte[] pt = Arrays.copyOfRange(bytes, bytes.length - BletoothConstants.FRAME_TAIL.length, bytes.length);
        // Example: FF 00 3C 0D 0A matches the two-byte head and two-byte tail, so updateBat
        // receives 0x3C, which is 60.
        if (Arrays.equals(ph, BletoothConstants.FRAME_HEAD_BATTERY) && Arrays.equals(pt, BletoothConstants.FRAME_TAIL)) {
            if (null != dataListener) {
                // The byte is widened to int with its sign, so values from 0x80 upward arrive as
                // negative numbers.
                dataListener.updateBat(bytes[2]);
            }
        }
    }

    /**
     * @return void
     * @Describe 对接收缓存进行清空
     */
    public void skipData() {
        try {
            // 清空接收缓存
            skipDataBuffer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return void
     * @Describe 结束数据接收线程并关闭蓝牙设备
     */
    @Override
    public void stopDataProcess() {
        Log.i(TAG,"bluetooth work exit!");
        if (dataListener != null)
            dataListener = null;
        // The device is closed first, then workRun is cleared; the loop sees the flag on its next
        // pass, exits and prints its closing message.
        closeDevice(true);
        workRun = false;
        // Clearing the static reference makes getInstance build a new, uninitialised manager next
        // time.
        mInstance = null;
    }

    @Override
    protected void parseRecvData(String s) {
    }

    /**
     * @Describe 蓝牙初始化参数构建器
     */
    public static class Builder {
        /**
         * 上下文
         */
        private Context context;
        /**
         * 由上下文查找到的Activity
         */
        private Activity activity;
        /**
         * 连接蓝牙时的UUID
         */
        private String uuid;
        /**
         * 连接蓝牙时的超时时间
         */
        private long connectTimeout;
        /**
         * 蓝牙监听回调
         */
        private IBluetoothListener listener;
        private String addrFilter;

        public Builder(Context context) {
            this.context = context;
            // The activity is found from the context once, here, and later handed to the base
            // class by init.
            this.activity = PackageUtils.scanForActivity(context);
        }

        public Builder setUUID(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }


        public Builder setListener(IBluetoothListener listener) {
            this.listener = listener;
            return this;
        }


        // 设置蓝牙地址过滤
        public Builder setAddrFilter(String addrFilter) {
            this.addrFilter = addrFilter;
            return this;
        }
    }

}
