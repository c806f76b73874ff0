// Stand-in for AMap's reverse-geocoded address (host).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    String formatAddress;
    String city;
    String district;
    String township;

    public String getFormatAddress() { return formatAddress; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getTownship() { return township; }
}
