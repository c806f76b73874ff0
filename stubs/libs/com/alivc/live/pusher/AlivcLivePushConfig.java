// Stand-in for the Aliyun live pusher's push settings (host): the settings are kept.
package com.alivc.live.pusher;

import com.alivc.live.annotations.AlivcLiveMode;

public class AlivcLivePushConfig {
    private AlivcLiveMode livePushMode = AlivcLiveMode.AlivcLiveBasicMode;
    private AlivcResolutionEnum resolution = AlivcResolutionEnum.RESOLUTION_720P;
    private AlivcFpsEnum fps = AlivcFpsEnum.FPS_30;
    private AlivcFpsEnum minFps = AlivcFpsEnum.FPS_30;
    private boolean enableAutoResolution;
    private boolean enableBitrateControl = true;
    private AlivcQualityModeEnum qualityMode = AlivcQualityModeEnum.QM_RESOLUTION_FIRST;
    private AlivcLivePushCameraTypeEnum cameraType = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT;
    private boolean audioOnly;
    private AlivcPreviewOrientationEnum previewOrientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT;
    private AlivcPreviewDisplayMode previewDisplayMode = AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL;

    public AlivcLiveMode getLivePushMode() { return livePushMode; }
    public void setLivePushMode(AlivcLiveMode mode) { livePushMode = mode; }
    public AlivcResolutionEnum getResolution() { return resolution; }
    public void setResolution(AlivcResolutionEnum resolution) { this.resolution = resolution; }
    public void setFps(AlivcFpsEnum fps) { this.fps = fps; }
    public void setMinFps(AlivcFpsEnum minFps) { this.minFps = minFps; }
    public boolean isEnableAutoResolution() { return enableAutoResolution; }
    public void setEnableAutoResolution(boolean enable) { enableAutoResolution = enable; }
    public boolean isEnableBitrateControl() { return enableBitrateControl; }
    public void setEnableBitrateControl(boolean enable) { enableBitrateControl = enable; }
    public AlivcQualityModeEnum getQualityMode() { return qualityMode; }
    public void setQualityMode(AlivcQualityModeEnum mode) { qualityMode = mode; }
    public AlivcLivePushCameraTypeEnum getCameraType() { return cameraType; }
    public void setCameraType(AlivcLivePushCameraTypeEnum type) { cameraType = type; }
    public boolean isAudioOnly() { return audioOnly; }
    public void setAudioOnly(boolean audioOnly) { this.audioOnly = audioOnly; }
    public AlivcPreviewOrientationEnum getPreviewOrientation() { return previewOrientation; }
    public void setPreviewOrientation(AlivcPreviewOrientationEnum orientation) { previewOrientation = orientation; }
    public AlivcPreviewDisplayMode getPreviewDisplayMode() { return previewDisplayMode; }
    public void setPreviewDisplayMode(AlivcPreviewDisplayMode mode) { previewDisplayMode = mode; }
}
