/*
 * Reacts to connectivity broadcasts. When the mobile or Wi-Fi network reports connected, it
 * refreshes the HttpDns API and asset addresses, but only if HttpDns is already initialised. It
 * also re-fetches the user info through UserHelper unless isZegoInitUserInfoSuccess reports true.
 * Without a ConnectivityManager it returns without doing anything.
 */
package com.pelvonor.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvonor.chat.UserHelper;
import com.pelvonor.common.http.HttpDns;
import com.pelvonor.common.log.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = null;
        NetworkInfo wifiNetInfo = null;
        if(connectivityManager != null) {
            mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } else {
            return;
        }
        // A network type with no NetworkInfo counts as connected, so on a device that reports no
        // mobile network this test is always true and the refresh below runs.
        boolean isMobConnected = (mobNetInfo != null) ? mobNetInfo.isConnected() : true;
        boolean isWifiConnected = (wifiNetInfo != null) ? wifiNetInfo.isConnected() : true;
        Log.w(TAG, "NetworkChange: mob: " + isMobConnected + " wifi: " + isWifiConnected);
        if (isMobConnected || isWifiConnected) {
            if(HttpDns.getInstance().isInited()) {
                HttpDns.getInstance().getApiIp(0);
                HttpDns.getInstance().getAssetIp(0);
            }

            if (!UserHelper.getInstance().isZegoInitUserInfoSuccess()) {
                UserHelper.getInstance().getUserInfo();
            }
        }
    }
}
