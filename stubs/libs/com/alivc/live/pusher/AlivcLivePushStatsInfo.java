// Stand-in for the Aliyun live pusher's push statistics (host).
package com.alivc.live.pusher;

public class AlivcLivePushStatsInfo {
    public int videoEncodingWidth;
    public int videoEncodingHeight;
    public int videoUploadFps;
    public int videoPacketsInUploadBuffer;
}
