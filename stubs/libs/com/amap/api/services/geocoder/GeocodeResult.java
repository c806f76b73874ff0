// Stand-in for AMap's geocode result (host).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
