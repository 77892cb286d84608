/*
 * Application subclass that initializes the thread pool singleton with the application context at
 * startup. It holds the Bluetooth manager and screen data that screens reach through it, and it
 * tracks open activities so they can be finished together.
 */
package com.example.matrix16driver;

import android.app.Activity;

import com.example.matrix16driver.base.ApplicationBase;
import com.example.matrix16driver.bluetooth.BluetoothManager;
import com.example.matrix16driver.core.LocalThreadPools;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends ApplicationBase {
    private List<Activity> activityList;
    public BluetoothManager bluetoothManager;
    public ScreenData screenData;
    public final String deviceAddrFilter = "20,98";

    @Override
    public void onCreate() {
        super.onCreate();
        LocalThreadPools.getInstance().init(this);
    }

    /**
     * Creates the list lazily and ignores an activity that is already registered.
     */
    public void addActivity_(Activity activity) {
        if (activityList == null) {
            activityList = new ArrayList<>();
        }
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * Requires an earlier addActivity_, because the list is null until then and again after
     * removeALLActivity_.
     */
    public void removeActivity_(Activity activity) {
        if (activityList.contains(activity)) {
            activityList.remove(activity);
            activity.finish();
        }
    }

    public void removeALLActivity_() {
        for (Activity activity:activityList) {
            activity.finish();
        }
        activityList.clear();
        // Nulled so that the next addActivity_ starts a fresh list.
        activityList = null;
    }
}
