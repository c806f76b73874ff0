// Stand-in for the Tencent IM SDK (V2TIM): a location element.
package com.tencent.imsdk.v2;

public class V2TIMLocationElem {
    String desc;
    double longitude;
    double latitude;

    public V2TIMLocationElem() {}

    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
}
