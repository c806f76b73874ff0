// Stand-in for TUICallKit (native RTC calls, host): keeps its settings; no call connects.
package com.tencent.qcloud.tuikit.tuicallkit

import android.content.Context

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

    companion object {
        private val instance = TUICallKit()

        @JvmStatic
        fun createInstance(context: Context): TUICallKit = instance
    }
}
