package com.pelvonor.chat.thridparty.BaiduLoc;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Holds the one location client of the app: listeners are registered on it, an option is set
 * while it is stopped, and start/stop run a location request.
 */
public class LocationService {
    private final Object lock = new Object();
    private LocationClient client;
    private LocationClientOption defaultOption;

    public LocationService(Context context) {
        synchronized (lock) {
            if (client == null) {
                client = new LocationClient(context);
                client.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    /**
     * False for a null listener.
     */
    public boolean registerListener(BDLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * The option takes effect only while the client is stopped; a running client keeps the one
     * it started with. False when it was not set.
     */
    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        if (client.isStarted()) {
            client.stop();
        }
        client.setLocOption(option);
        return true;
    }

    /**
     * Coordinates in the map's own latitude/longitude system (bd09ll), which the locate API takes.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setCoorType("bd09ll");
        }
        return defaultOption;
    }

    public void start() {
        synchronized (lock) {
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }
}
