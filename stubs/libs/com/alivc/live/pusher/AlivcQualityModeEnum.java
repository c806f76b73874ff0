// Stand-in for the Aliyun live pusher's encoder quality modes (host).
package com.alivc.live.pusher;

public enum AlivcQualityModeEnum { QM_RESOLUTION_FIRST }
