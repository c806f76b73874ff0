// Stand-in for the Aliyun live pusher's preview orientations (host).
package com.alivc.live.pusher;

public enum AlivcPreviewOrientationEnum { ORIENTATION_PORTRAIT }
