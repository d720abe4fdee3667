/*
 * Reports whether location is on, by asking Android's LocationManager about its GPS and network
 * providers.
 */
package com.cyvilor.voicebox.util;

import android.content.Context;
import android.location.LocationManager;

public class LocalServiceUtils {

    /**
     * GPS或网络定位打开其一即可
     */
    public static boolean isOpenLocalService(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being enabled is enough to return true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
