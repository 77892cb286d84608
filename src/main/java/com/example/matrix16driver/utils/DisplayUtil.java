package com.example.matrix16driver.utils;

import android.app.Activity;
import android.view.WindowManager;

public class DisplayUtil {
    /**
     * Sets the alpha of the activity's window, e.g. 0.5 to dim it behind a popup and 1 to restore it.
     */
    public static void setBgAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // Changes to the attributes take effect only once they are set back on the window.
        activity.getWindow().setAttributes(lp);
    }
}
