// Stand-in for the location SDK's (com.baidu.location) BDLocationListener, which is not served
// here: LocationClient of stubs/ hands each location it gives to it.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
