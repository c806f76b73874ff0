// Stand-in for TUICallKit's media state (host): microphone, camera and audio route.
package com.tencent.qcloud.tuikit.tuicallkit.state

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.trtc.tuikit.common.livedata.LiveData

class MediaState {
    val isMicrophoneMuted = LiveData(false)
    val isCameraOpened = LiveData(false)
    /** -1 until a device is chosen by the user. */
    val selectedAudioDevice = LiveData(-1)
    val audioPlayoutDevice = LiveData(TUICommonDefine.AudioPlaybackDevice.Earpiece)
}
