// Stand-in for TUICallKit (native RTC calls, host): keeps its settings; no call connects.
package com.tencent.qcloud.tuikit.tuicallkit

import android.content.Context
import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import com.tencent.qcloud.tuikit.tuicallkit.manager.CallManager

class TUICallKit private constructor() {
    var incomingCallInterceptor: IncomingCallInterceptor? = null
        private set
    var floatWindowEnabled = false
        private set
    var incomingBannerEnabled = false
        private set

    fun setIncomingCallInterceptor(interceptor: IncomingCallInterceptor?) {
        incomingCallInterceptor = interceptor
    }

    fun enableFloatWindow(enable: Boolean) {
        floatWindowEnabled = enable
    }

    fun enableIncomingBanner(enable: Boolean) {
        incomingBannerEnabled = enable
    }

    /** Calls one user: the call state shows it waiting for the callee (no call connects here). */
    fun call(userId: String, mediaType: TUICallDefine.MediaType) {
        val manager = CallManager.instance
        manager.callState.callId = userId
        manager.callState.mediaType.set(mediaType)
        manager.userState.selfUser.get().callStatus.set(TUICallDefine.Status.Waiting)
    }

    companion object {
        private val instance = TUICallKit()

        @JvmStatic
        fun createInstance(context: Context): TUICallKit = instance
    }
}
