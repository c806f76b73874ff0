package com.ixlabex.trustads.sdk.api;

/**
 * 广告事件类型。
 * <p>
 * 中文说明：
 * 该枚举定义 SDK 对外支持的广告事件类型（关闭、曝光、点击、下载、安装、打开、视频事件等），每个类型带有一个 code。
 *
 * English (for translation/documentation):
 * Ad event types. Each type provides a numeric code.
 */
public enum AdEventType {
    /**
     * Codes are not contiguous. VIDEO_PLAY has ordinal 6 but code 20, so use getCode() and never
     * ordinal().
     */
    CLOSE(0),
    IMPRESSION(1),
    CLICK(2),
    DOWNLOAD(3),
    INSTALL(4),
    OPEN(5),
    VIDEO_PLAY(20),
    VIDEO_CLOSE(21),
    VIDEO_COMPLETE(22);

    private final int code;

    AdEventType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
