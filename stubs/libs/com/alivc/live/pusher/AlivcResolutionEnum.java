// Stand-in for the Aliyun live pusher's push resolutions (host): portrait sizes, short side as width; 480P is 4:3,
// the others 16:9.
package com.alivc.live.pusher;

import com.alivc.live.annotations.AlivcLiveMode;

public enum AlivcResolutionEnum {
    RESOLUTION_480P(480, 640),
    RESOLUTION_720P(720, 1280),
    RESOLUTION_1080P(1080, 1920);

    private final int width;
    private final int height;

    AlivcResolutionEnum(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static int getResolutionWidth(AlivcResolutionEnum resolution, AlivcLiveMode mode) { return resolution.width; }

    public static int getResolutionHeight(AlivcResolutionEnum resolution, AlivcLiveMode mode) { return resolution.height; }
}
