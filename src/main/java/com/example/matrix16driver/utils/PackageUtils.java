package com.example.matrix16driver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class PackageUtils {
    /**
     * The Activity behind a context, unwrapping ContextWrappers; null when there is none.
     */
    public static Activity scanForActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            // Follows base contexts until it finds an Activity or a context that is no wrapper.
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
