/*
 * Reads the device's last known position without requesting a new fix. getLastLocation checks for
 * either location permission and returns the first cached location from the providers. getLocation
 * turns it into coordinate strings, and getCity turns it into a locality name through Geocoder.
 */
package com.weldeno.moduel.init;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * 设备位置信息（经纬度、城市）
 */
public class InitRequestApi {
    /**
     * The order sets the priority: the first provider that holds a cached location wins.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    /**
     * @return {latitude, longitude}, or null without permission or fix
     */
    public static String[] getLocation(Context context) {
        Location location = getLastLocation(context);
        if (location == null) {
            return null;
        }
        return new String[]{String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())};
    }

    public static String getCity(Context context) {
        try {
            Location location = getLastLocation(context);
            // Only one address is requested. With no location, no address, no locality or any
            // exception, the result is the empty string rather than null.
            if (location != null) {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
                    return addresses.get(0).getLocality();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    private static Location getLastLocation(Context context) {
        // Either fine or coarse permission is enough. A null context, or neither permission,
        // returns null before the location service is touched.
        if (context == null
                || (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return null;
        }
        // Exceptions from the location service are swallowed and treated as no location.
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : PROVIDERS) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
