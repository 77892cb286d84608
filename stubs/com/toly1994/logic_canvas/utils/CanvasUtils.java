/*
 * Stand-in for the logic_canvas library's CanvasUtils, which no registry serves: only the member
 * MatrixView calls.
 */
package com.toly1994.logic_canvas.utils;

import android.content.Context;

public class CanvasUtils {
    /**
     * The width of the display in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
