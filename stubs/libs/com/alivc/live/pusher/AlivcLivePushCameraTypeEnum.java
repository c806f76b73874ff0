// Stand-in for the Aliyun live pusher's camera choice (host).
package com.alivc.live.pusher;

public enum AlivcLivePushCameraTypeEnum { CAMERA_TYPE_BACK, CAMERA_TYPE_FRONT }
