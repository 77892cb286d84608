package com.example.matrix16driver;

import android.app.Activity;

/**
 * Size of the display, read once from the first activity that asks.
 */
public class ScreenData {
    private static ScreenData instance;
    private final int displayWidth;

    private ScreenData(Activity activity) {
        displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Later calls return the width read on the first call and ignore the activity passed in.
     */
    public static ScreenData getInstance(Activity activity) {
        if (instance == null) {
            instance = new ScreenData(activity);
        }
        return instance;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }
}
