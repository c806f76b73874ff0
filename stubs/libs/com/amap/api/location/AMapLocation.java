// Stand-in for AMap's location result (GPS and vendor service, host).
package com.amap.api.location;

/**
 * A plain holder here, whereas AMap's class extends Android's Location.
 */
public class AMapLocation {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_CONNECTION = 4;

    int errorCode;
    String errorInfo;
    String province;
    String city;
    String district;
    double latitude;
    double longitude;

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
