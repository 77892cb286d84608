package com.renvonia.bluetooth.utils;

import android.content.Context;
import android.location.LocationManager;

public class Permission {
    /**
     * Whether location is on, through GPS or the network provider; discovery needs it.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on is enough. With both off, the connect button shows a dialog
        // instead of searching.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
