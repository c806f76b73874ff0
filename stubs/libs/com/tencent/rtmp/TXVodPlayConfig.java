// Stand-in for LiteAV's VOD player settings.
package com.tencent.rtmp;

public class TXVodPlayConfig {
    /**
     * Only progressInterval is read; accurate seek and auto-rotate have no effect here.
     */
    boolean enableAccurateSeek;
    boolean autoRotate = true;
    int progressInterval;

    public void setEnableAccurateSeek(boolean enable) { enableAccurateSeek = enable; }
    public void setAutoRotate(boolean autoRotate) { this.autoRotate = autoRotate; }
    public void setProgressInterval(int intervalMs) { progressInterval = intervalMs; }
}
