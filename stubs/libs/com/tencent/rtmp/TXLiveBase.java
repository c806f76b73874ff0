// Stand-in for the Tencent LiteAV licence entry point: a licence service, so every licence load is refused.
package com.tencent.rtmp;

import android.content.Context;

public final class TXLiveBase {
    /** The result a refused licence load reports (any nonzero result is a failure). */
    public static final int LICENCE_REFUSED = -1;

    private static final TXLiveBase INSTANCE = new TXLiveBase();
    private static volatile TXLiveBaseListener listener;

    private TXLiveBase() {}

    public static TXLiveBase getInstance() { return INSTANCE; }

    public static void setListener(TXLiveBaseListener value) { listener = value; }

    public void setLicence(Context context, String url, String key) {
        TXLiveBaseListener current = listener;
        if (current != null) current.onLicenceLoaded(LICENCE_REFUSED, "licence refused");
    }
}
