// Stand-in for TUICallKit's call state (host).
package com.tencent.qcloud.tuikit.tuicallkit.state

import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import com.trtc.tuikit.common.livedata.LiveData

class CallState {
    var callId: String = ""
    val mediaType = LiveData(TUICallDefine.MediaType.Unknown)
    val scene = LiveData(TUICallDefine.Scene.SINGLE_CALL)
}
