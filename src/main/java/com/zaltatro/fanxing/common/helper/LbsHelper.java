package com.zaltatro.fanxing.common.helper;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

/**
 * Where the user is: the last position Android knows (when location permission is granted) and
 * the city code chosen for the user. Unknown coordinates are NaN, an unknown city code is "".
 */
public class LbsHelper {

    private static final String PREFS = "fx_lbs";
    private static final String KEY_CITY_CODE = "city_code";

    private static volatile LbsHelper instance;

    private final Context context;

    private LbsHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static LbsHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LbsHelper.class) {
                if (instance == null) {
                    instance = new LbsHelper(context);
                }
            }
        }
        return instance;
    }

    public String getCityCode() {
        return prefs().getString(KEY_CITY_CODE, "");
    }

    public void setCityCode(String cityCode) {
        prefs().edit().putString(KEY_CITY_CODE, cityCode == null ? "" : cityCode).apply();
    }

    public double getLatitude() {
        Location location = lastLocation();
        return location == null ? Double.NaN : location.getLatitude();
    }

    public double getLongitude() {
        Location location = lastLocation();
        return location == null ? Double.NaN : location.getLongitude();
    }

    private Location lastLocation() {
        if (!hasPermission()) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    private boolean hasPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
