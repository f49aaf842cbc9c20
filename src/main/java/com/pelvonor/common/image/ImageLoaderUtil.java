package com.pelvonor.common.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Entry point for image loads. The loader behind it is Universal Image Loader (UilImgLoader): the
 * screens read UIL's disk cache after a load, so every load goes through it.
 */
public class ImageLoaderUtil {

    /** Network types answered by getNetWorkType. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_4G = 3;
    public static final int NETWORK_WIFI = 4;

    /**
     * When on, a request with wifi strategy 1 downloads only on wifi. Off by default: every
     * request downloads.
     */
    public static boolean wifiFlag = false;

    private static ImageLoaderUtil instance;

    private final BaseImgLoader imgLoader;

    private ImageLoaderUtil() {
        imgLoader = new UilImgLoader();
    }

    public static ImageLoaderUtil getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderUtil.class) {
                if (instance == null) {
                    instance = new ImageLoaderUtil();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        imgLoader.init(context);
    }

    /**
     * Runs the request; the loader is set up first if init has not run yet.
     */
    public void loadImage(Context context, ImageLoader img) {
        if (!imgLoader.isInited()) {
            imgLoader.init(context.getApplicationContext());
        }
        imgLoader.loadImage(context, img);
    }

    /**
     * NETWORK_WIFI (4) on wifi, NETWORK_2G/3G/4G on mobile data by its class, NETWORK_NONE when
     * not connected.
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            default:
                return NETWORK_3G;
        }
    }
}
