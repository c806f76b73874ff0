// Stand-in for AMap's geocoder (vendor service, host): the service cannot be reached from here, so each
// request reports a connection failure code.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {
    public static final int CODE_CONNECTION_FAILED = 1806;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws Exception {}

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) { this.listener = listener; }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        OnGeocodeSearchListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onRegeocodeSearched(null, CODE_CONNECTION_FAILED));
    }
}
