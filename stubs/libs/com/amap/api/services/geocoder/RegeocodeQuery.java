// Stand-in for AMap's reverse-geocode query (host).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * GeocodeSearch here never reads the query; its values change nothing.
 */
public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;
    private String extensions = "base";

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public void setExtensions(String extensions) { this.extensions = extensions; }

    public LatLonPoint getPoint() { return point; }
}
