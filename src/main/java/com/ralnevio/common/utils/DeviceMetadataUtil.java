package com.ralnevio.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device values that the SDK sends with its sessions.
 */
public final class DeviceMetadataUtil {

    /**
     * Id of the camera the capture screen has open.
     */
    public static String CURRENT_CAMERA;

    private static Location lastLocation;

    private DeviceMetadataUtil() {
    }

    /**
     * @return the screen brightness setting, 0 to 255, or -1 when it cannot be read
     */
    public static int getDisplayBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /**
     * @return the battery charge in percent, or -1 when it is unknown
     */
    public static int getBatteryPercentage(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int capacity = manager == null ? -1 : manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return capacity == Integer.MIN_VALUE ? -1 : capacity;
    }

    /**
     * Keeps the last known location when the app may read it; without the permission nothing is
     * tracked.
     */
    public static void initLocationTracker(Context context) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            lastLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * @return the device, its brightness and battery, the open camera and the last known location
     */
    public static JSONObject getMetadataInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("device", Build.MANUFACTURER + " " + Build.MODEL)
                    .put("os", "Android " + Build.VERSION.RELEASE)
                    .put("displayBrightness", getDisplayBrightness(context))
                    .put("batteryLevel", getBatteryPercentage(context))
                    .put("camera", CURRENT_CAMERA);
            if (lastLocation != null) {
                json.put("latitude", lastLocation.getLatitude()).put("longitude", lastLocation.getLongitude());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
