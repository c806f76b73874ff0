// Stand-in for LiteAV's VOD player (native decoder, host): keeps its settings; playback is refused (no decoder here).
package com.tencent.rtmp;

import android.content.Context;
import android.view.Surface;

public class TXVodPlayer {
    /** What startVodPlay answers: this host has no video decoder. */
    public static final int ERR_NO_DECODER = -1;

    private TXVodPlayConfig config;
    private ITXVodPlayListener listener;
    private Surface surface;
    private boolean autoPlay = true;
    private boolean loop;
    private boolean mute;
    private float rate = 1f;
    private int renderMode;
    private float startTime;
    private boolean requestAudioFocus = true;

    public TXVodPlayer(Context context) {}

    public void setConfig(TXVodPlayConfig config) { this.config = config; }
    public void setVodListener(ITXVodPlayListener listener) { this.listener = listener; }
    public void setSurface(Surface surface) { this.surface = surface; }
    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
    public void setLoop(boolean loop) { this.loop = loop; }
    public void setMute(boolean mute) { this.mute = mute; }
    public void setRate(float rate) { this.rate = rate; }
    public void setRenderMode(int mode) { renderMode = mode; }
    public void setStartTime(float seconds) { startTime = seconds; }
    public void setRequestAudioFocus(boolean request) { requestAudioFocus = request; }

    public int startVodPlay(String url) { return ERR_NO_DECODER; }

    public void pause() {}
    public void resume() {}
    public void seek(float seconds, boolean accurate) {}
    public int stopPlay(boolean clearLastFrame) { return 0; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public float getCurrentPlaybackTime() { return 0f; }
    public float getDuration() { return 0f; }
}
