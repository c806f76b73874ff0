// Stand-in for the Tencent LiteAV licence callback.
package com.tencent.rtmp;

public abstract class TXLiveBaseListener {
    public void onLicenceLoaded(int result, String reason) {}
}
