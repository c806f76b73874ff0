// Stand-in for the Aliyun live/VOD player (native decoder, host): settings and state are kept; preparing a
// stream reports an error, as this host has no decoder.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

public class AliPlayer implements IPlayer {
    public static final int ERROR_NO_DECODER = 0x20030001;

    private final Handler main = new Handler(Looper.getMainLooper());
    private PlayerConfig config = new PlayerConfig();
    private int playerStatus = idle;
    private boolean autoPlay;
    private boolean mute;
    private ScaleMode scaleMode = ScaleMode.SCALE_ASPECT_FIT;
    private UrlSource source;
    private Surface surface;
    private OnInfoListener infoListener;
    private OnLoadingStatusListener loadingListener;
    private OnPreparedListener preparedListener;
    private OnStateChangedListener stateListener;
    private OnRenderingStartListener renderingStartListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnSeiDataListener seiDataListener;

    AliPlayer() {}

    public PlayerConfig getConfig() { return config; }
    public void setConfig(PlayerConfig config) { this.config = config; }
    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
    public void setMute(boolean mute) { this.mute = mute; }
    public void setScaleMode(ScaleMode mode) { scaleMode = mode; }
    public void setSurface(Surface surface) { this.surface = surface; }
    public void surfaceChanged() {}
    public int getPlayerStatus() { return playerStatus; }

    public void setOnInfoListener(OnInfoListener l) { infoListener = l; }
    public void setOnLoadingStatusListener(OnLoadingStatusListener l) { loadingListener = l; }
    public void setOnPreparedListener(OnPreparedListener l) { preparedListener = l; }
    public void setOnStateChangedListener(OnStateChangedListener l) { stateListener = l; }
    public void setOnRenderingStartListener(OnRenderingStartListener l) { renderingStartListener = l; }
    public void setOnErrorListener(OnErrorListener l) { errorListener = l; }
    public void setOnCompletionListener(OnCompletionListener l) { completionListener = l; }
    public void setOnSeiDataListener(OnSeiDataListener l) { seiDataListener = l; }

    public void setDataSource(UrlSource source) {
        this.source = source;
        setState(initalized);
    }

    public void prepare() {
        main.post(() -> {
            setState(error);
            OnErrorListener l = errorListener;
            if (l != null) l.onError(new ErrorInfo(ERROR_NO_DECODER, "no decoder on this host"));
        });
    }

    public void start() {}

    public void pause() {
        if (playerStatus == started) setState(paused);
    }

    public void stop() {
        if (playerStatus != idle) setState(stopped);
    }

    public void release() {
        playerStatus = idle;
        infoListener = null;
        loadingListener = null;
        preparedListener = null;
        stateListener = null;
        renderingStartListener = null;
        errorListener = null;
        completionListener = null;
        seiDataListener = null;
    }

    private void setState(int state) {
        if (playerStatus == state) return;
        playerStatus = state;
        OnStateChangedListener l = stateListener;
        if (l != null) l.onStateChanged(state);
    }
}
