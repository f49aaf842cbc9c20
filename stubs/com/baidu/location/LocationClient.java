// Stand-in for the location SDK's (com.baidu.location) LocationClient, which is not served here.
// There is no GPS or location service: each start() gives the registered listeners, on the main
// Looper, the location that a setting holds. The setting is read from the app's SharedPreferences
// file "stub_location", or else from the system properties "stub.location.<key>", under the keys
// latitude and longitude (decimal degrees) and country, province, city, district, street, address,
// describe. With a latitude and longitude the location has type 61 (a fix); without them it has
// type 62 (no fix) and no coordinates.
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String PREFS_NAME = "stub_location";
    private static final String PROPERTY_PREFIX = "stub.location.";

    private static final int LOC_TYPE_FIX = 61;
    private static final int LOC_TYPE_NO_FIX = 62;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Reads the setting and reports it once to every listener registered when it is delivered.
     */
    public void start() {
        started = true;
        final BDLocation location = readLocation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation readLocation() {
        BDLocation location = new BDLocation();
        location.coorType = option.getCoorType();
        Double latitude = parse(setting("latitude"));
        Double longitude = parse(setting("longitude"));
        if (latitude == null || longitude == null) {
            location.locType = LOC_TYPE_NO_FIX;
            return location;
        }
        location.locType = LOC_TYPE_FIX;
        location.latitude = latitude;
        location.longitude = longitude;
        location.country = setting("country");
        location.province = setting("province");
        location.city = setting("city");
        location.district = setting("district");
        location.street = setting("street");
        location.addrStr = setting("address");
        location.locationDescribe = setting("describe");
        return location;
    }

    private String setting(String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, System.getProperty(PROPERTY_PREFIX + key));
    }

    private static Double parse(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
