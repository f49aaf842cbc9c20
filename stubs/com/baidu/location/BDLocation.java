// Stand-in for the location SDK's (com.baidu.location) BDLocation, which is not served here: one
// location that LocationClient of stubs/ gives, with its type (61 a fix, 62 no fix), coordinates
// and address parts.
package com.baidu.location;

public class BDLocation {

    int locType;
    double latitude;
    double longitude;
    float radius;
    String coorType;
    String addrStr;
    String country;
    String province;
    String city;
    String district;
    String street;
    String locationDescribe;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
