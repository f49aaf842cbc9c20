// Stand-in for the location SDK's (com.baidu.location) LocationClientOption, which is not served
// here: the coordinate type that LocationClient of stubs/ labels its locations with.
package com.baidu.location;

public class LocationClientOption {

    private String coorType;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }
}
