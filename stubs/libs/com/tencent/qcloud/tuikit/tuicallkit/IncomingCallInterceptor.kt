// Stand-in for TUICallKit's incoming-call interceptor hook.
package com.tencent.qcloud.tuikit.tuicallkit

import com.tencent.cloud.tuikit.engine.call.TUICallDefine

interface IncomingCallInterceptor {
    fun shouldAllowIncomingCall(
        callerId: String,
        mediaType: TUICallDefine.MediaType?,
        isGroupCall: Boolean,
        result: (Boolean) -> Unit
    )
}
