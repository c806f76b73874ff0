// Stand-in for the Aliyun live pusher's frame rates (host).
package com.alivc.live.pusher;

public enum AlivcFpsEnum { FPS_30 }
