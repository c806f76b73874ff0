// Stand-in for the Aliyun live pusher's push modes (host).
package com.alivc.live.annotations;

public enum AlivcLiveMode { AlivcLiveBasicMode, AlivcLiveInteractiveMode }
