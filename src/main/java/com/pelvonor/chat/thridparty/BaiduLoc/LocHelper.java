/*
 * Requests one location fix from a LocationService and, when the fix is usable, sends it to the
 * server as a signed GET request. It then tells an optional LocCallBack whether the whole round
 * trip worked. The constructor registers the inner listener once, and start applies the default
 * options and begins locating. The listener stops the service as soon as any result arrives. Call
 * setLocCallBack after start, because start clears it, and call destroy when finished so the
 * listener is unregistered.
 */
package com.pelvonor.chat.thridparty.BaiduLoc;

import android.Manifest;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LocHelper {

    /**
     * Permissions for callers to check before locating; nothing in this class requests or checks
     * them.
     */
    public String[] permissionMustNeedManifest = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    public LocationService locationService;
    private LocCallBack locCallBack;
    /**
     * One instance is created per helper and registered in the constructor, so destroy unregisters
     * this same object.
     */
    private LocHelper.MyLocationListener mListener = new LocHelper.MyLocationListener();

    public LocHelper() {
        locationService = new LocationService(MyApplication.applicationContext);
        locationService.registerListener(mListener);
    }

    public void start() {
        // Clears any callback from an earlier run, so a callback set before start is dropped and
        // must be set again afterwards.
        setLocCallBack(null);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();
    }

    public void setLocCallBack(LocCallBack locCallBack1) {
        this.locCallBack = locCallBack1;

    }

    public void stop() {
        locationService.stop();
    }

    public void destroy() {
        locationService.unregisterListener(mListener);
    }

    /**
     * Percent-encodes the value as UTF-8. String.valueOf turns a null field into the text null
     * instead of throwing, so missing address parts are sent as that word.
     */
    private static String enc(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * 实现定位回调
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * 定位结束之后的回调
         *
         * @param location
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.e("doRequestLoc", "onReceiveLocation: code :" + location.getLocType());
            // Stops the service on the first result, so each start gives one report whether the
            // fix worked or not.
            stop();
            try {
                int errorCode = location.getLocType(); //获取错误代码
                // Only these four location type codes count as a usable fix; every other code goes
                // straight to locFailed and sends no request.
                if (errorCode == 61 || errorCode == 66 || errorCode == 68 || errorCode == 161) {
                    double x, y;
                    String ad, country, province, city, district, street, locationDescribe;


                    x = location.getLatitude();            //获取纬度信息
                    y = location.getLongitude();             //获取经度信息
                    location.getRadius();                //获取定位精度
                    location.getCoorType();                //获取坐标类型
                    ad = location.getAddrStr();            //获取地址信息
                    country = location.getCountry();         //获取国家
                    province = location.getProvince();    //获取省份
                    city = location.getCity();            //获取城市
                    district = location.getDistrict();       //获取区县
                    street = location.getStreet();    //获取街道信息
                    locationDescribe = location.getLocationDescribe();  //获取位置描述


                    // Seconds since the epoch; this one value feeds both the key hash and the time
                    // field, so both must use the same variable.
                    long time = System.currentTimeMillis() / 1000;

                    // Concatenates a fixed prefix with latitude, longitude, province, city,
                    // address and time, with no separators, and hashes it. For example, latitude
                    // 39.9 and longitude 116.4 contribute 39.9116.4, and a null field contributes
                    // the text null.
                    String key = "locate!e_e.@—@" + x + y + province + city + ad + time;
                    key = OtherUtils.md5_code(key);

                    // Numeric fields go in raw and every text field passes through enc; the key
                    // covers only some of these fields.
                    String postData = "&x=" + x + "&y=" + y + "&address=" + enc(ad) + "&time=" + time + "&key=" + key + "&country=" + enc(country) + "&province=" + enc(province) + "&city=" + enc(city) + "&district=" + enc(district) + "&street=" + enc(street) + "&describe=" + enc(locationDescribe);
                    String reqUrl = ApiUtils.getApiUserLocate(postData);

                    // With a null body Volley issues a GET. locComplete fires only after the
                    // server returns JSON, so it means both locating and upload succeeded.
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(reqUrl, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                if (locCallBack != null) {
                                    locCallBack.locComplete();
                                }
                                Log.e("doRequestLoc", "onReceiveLocation:  locComplete");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // A network or parse failure after a good fix is reported to the
                            // caller in the same way as a failed fix.
                            if (locCallBack != null) {
                                locCallBack.locFailed();
                            }
                            Log.e("doRequestLoc", "onReceiveLocation: error :" + error.getMessage());

                        }
                    });

                    // The request runs asynchronously on the shared queue, so onReceiveLocation
                    // returns before either response listener runs.
                    MySingleton.getInstance().getRequestQueue().add(jsonRequest);


                } else {
                    if (locCallBack != null) {
                        locCallBack.locFailed();
                    }
                    Log.e("doRequestLoc", "onReceiveLocation:  locFailed");
                }


            } catch (Exception e) {
                // Any exception while building the request, such as from encoding, also ends in
                // locFailed.
                e.printStackTrace();

                if (locCallBack != null) {
                    locCallBack.locFailed();
                }
                Log.e("doRequestLoc", "onReceiveLocation:  locFailed " + e.getMessage());
            }


        }

    }

    /**
     * For each location result, at most one of these two methods is called.
     */
    public interface LocCallBack {
        /**
         * loc success and api response
         */
        void locComplete();

        /**
         * loc failed;
         */
        void locFailed();
    }

}
