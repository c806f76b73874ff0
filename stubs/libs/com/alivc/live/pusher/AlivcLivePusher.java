// Stand-in for the Aliyun live pusher (camera capture, encoder and RTMP push; licensed, host): settings are kept
// and the camera can be switched, but no frame is captured, and starting a push reports an SDK error to the error
// listener on the main thread, as this host has no licence and no encoder.
package com.alivc.live.pusher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class AlivcLivePusher {
    public static final int ERROR_PUSH_REFUSED = 0x30020901;

    private final Handler main = new Handler(Looper.getMainLooper());
    private AlivcLivePushConfig config;
    private boolean previewing;
    private boolean mute;
    private AlivcLivePushInfoListener infoListener;
    private AlivcLivePushErrorListener errorListener;
    private AlivcLivePushNetworkListener networkListener;

    public void init(Context context, AlivcLivePushConfig config) { this.config = config; }

    public void setLivePushInfoListener(AlivcLivePushInfoListener l) { infoListener = l; }
    public void setLivePushErrorListener(AlivcLivePushErrorListener l) { errorListener = l; }
    public void setLivePushNetworkListener(AlivcLivePushNetworkListener l) { networkListener = l; }

    public void startPreview(Context context, FrameLayout container, boolean isAnchor) { startPreview(); }

    public void startPreview(SurfaceView surfaceView) { startPreview(); }

    /**
     * Unlike the Aliyun SDK, which opens the camera and calls onPreviewStarted, this stub only
     * marks the preview as running, so no listener hears of it and no frame is drawn.
     */
    private void startPreview() {
        if (config == null) throw new IllegalStateException("pusher not initialized");
        previewing = true;
    }

    public void stopPreview() {
        if (!previewing) return;
        previewing = false;
        AlivcLivePushInfoListener l = infoListener;
        if (l != null) l.onPreviewStopped(this);
    }

    public void switchCamera() {
        if (config == null) throw new IllegalStateException("pusher not initialized");
        config.setCameraType(config.getCameraType() == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT
                ? AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK : AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT);
    }

    public void changeResolution(AlivcResolutionEnum resolution) {
        if (config == null) throw new IllegalStateException("pusher not initialized");
        config.setResolution(resolution);
    }

    /**
     * This stub only stores the flag, whereas the SDK mutes the pushed audio.
     */
    public void setMute(boolean mute) { this.mute = mute; }

    public void startPushAsync(String url) {
        if (config == null) throw new IllegalStateException("pusher not initialized");
        main.post(() -> {
            AlivcLivePushErrorListener l = errorListener;
            if (l != null) l.onSDKError(this, new AlivcLivePushError(ERROR_PUSH_REFUSED, "push refused: no licence or encoder on this host"));
        });
    }

    /**
     * This stub always gives false, whereas the SDK gives true while a push is live.
     */
    public boolean isPushing() { return false; }

    public void stopPush() {
        if (config == null) throw new IllegalStateException("pusher not initialized");
    }

    public void sendMessage(String message, int repeatCount, int delayTime, boolean isKeyFrame) {
        throw new IllegalStateException("not pushing");
    }

    public void destroy() {
        previewing = false;
        config = null;
        infoListener = null;
        errorListener = null;
        networkListener = null;
    }
}
