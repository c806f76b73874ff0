// Stand-in for AMap's reverse-geocode result (host).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    RegeocodeAddress regeocodeAddress;

    public RegeocodeAddress getRegeocodeAddress() { return regeocodeAddress; }
}
