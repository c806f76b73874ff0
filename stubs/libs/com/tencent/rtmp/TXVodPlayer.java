// Stand-in for LiteAV's VOD player (native decoder, host): keeps its settings and draws nothing, but goes through the
// events the app waits for: prepared (2013, or begin at once with auto-play), begin (2004), first frame (2003),
// progress by the clock (2005), end (2006, at the duration Android's MediaMetadataRetriever reads, when it reads one).
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

public class TXVodPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private TXVodPlayConfig config;
    private ITXVodPlayListener listener;
    private Surface surface;
    private boolean autoPlay = true;
    private boolean loop;
    /**
     * Mute, render mode and audio focus have no effect, as no sound is played; the real player
     * applies them.
     */
    private boolean mute;
    private float rate = 1f;
    private int renderMode;
    private float startTime;
    private boolean requestAudioFocus = true;
    private String url;
    private long durationMs;
    private long positionMs;
    private long playingSince = -1;
    private boolean begun;

    public TXVodPlayer(Context context) {}

    public void setConfig(TXVodPlayConfig config) { this.config = config; }
    public void setVodListener(ITXVodPlayListener listener) { this.listener = listener; }
    public void setSurface(Surface surface) { this.surface = surface; }
    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
    public void setLoop(boolean loop) { this.loop = loop; }
    public void setMute(boolean mute) { this.mute = mute; }
    public void setRate(float rate) { positionMs = position(); if (playingSince >= 0) playingSince = SystemClock.uptimeMillis(); this.rate = rate; }
    public void setRenderMode(int mode) { renderMode = mode; }
    public void setStartTime(float seconds) { startTime = seconds; }
    public void setRequestAudioFocus(boolean request) { requestAudioFocus = request; }

    /**
     * Returns 0 and sends no error event even when the url cannot be read, unlike the real player;
     * the duration is then 0, so progress runs on without bound and 2006 never comes.
     */
    public int startVodPlay(String url) {
        stopPlay(true);
        this.url = url;
        durationMs = readDuration(url);
        positionMs = (long) (startTime * 1000);
        begun = false;
        main.post(() -> { if (autoPlay) resume(); else event(2013, new Bundle()); });
        return 0;
    }

    public void pause() {
        if (playingSince < 0) return;
        positionMs = position();
        playingSince = -1;
        main.removeCallbacks(tick);
    }

    public void resume() {
        if (url == null || playingSince >= 0) return;
        playingSince = SystemClock.uptimeMillis();
        if (!begun) {
            begun = true;
            event(2004, new Bundle());
            event(2003, new Bundle());
        }
        main.post(tick);
    }

    public void seek(float seconds, boolean accurate) {
        positionMs = (long) (seconds * 1000);
        if (playingSince >= 0) playingSince = SystemClock.uptimeMillis();
        event(2019, new Bundle());
    }

    public int stopPlay(boolean clearLastFrame) {
        main.removeCallbacksAndMessages(null);
        url = null;
        playingSince = -1;
        positionMs = 0;
        return 0;
    }

    /**
     * Always 0 here, whereas the real player reports the video's size once it is known.
     */
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public float getCurrentPlaybackTime() { return position() / 1000f; }
    public float getDuration() { return durationMs / 1000f; }

    private long position() {
        long at = playingSince < 0 ? positionMs : positionMs + (long) ((SystemClock.uptimeMillis() - playingSince) * rate);
        return durationMs > 0 ? Math.min(at, durationMs) : at;
    }

    private void tick() {
        if (playingSince < 0) return;
        Bundle progress = new Bundle();
        progress.putInt("EVT_PLAY_PROGRESS_MS", (int) position());
        progress.putInt("EVT_PLAY_DURATION_MS", (int) durationMs);
        event(2005, progress);
        if (durationMs > 0 && position() >= durationMs) {
            if (loop) {
                positionMs = 0;
                playingSince = SystemClock.uptimeMillis();
            } else {
                positionMs = durationMs;
                playingSince = -1;
                event(2006, new Bundle());
                return;
            }
        }
        int interval = config != null && config.progressInterval > 0 ? config.progressInterval : 500;
        main.postDelayed(tick, interval);
    }

    /**
     * Only onPlayEvent is used; onNetStatus is never called by this stub.
     */
    private void event(int event, Bundle param) {
        ITXVodPlayListener l = listener;
        if (l != null) l.onPlayEvent(this, event, param);
    }

    private static long readDuration(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http")) retriever.setDataSource(url, new java.util.HashMap<>()); else retriever.setDataSource(url);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try { retriever.release(); } catch (Exception ignored) {}
        }
    }
}
