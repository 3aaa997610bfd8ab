/*
 * Reports whether location is switched on: true when the GPS or the network provider is enabled,
 * false only when both are off.
 */
package app.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

}
