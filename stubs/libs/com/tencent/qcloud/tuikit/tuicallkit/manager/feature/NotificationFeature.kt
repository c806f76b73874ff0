// Stand-in for TUICallKit's notification settings (the channel its call notifications use).
package com.tencent.qcloud.tuikit.tuicallkit.manager.feature

object NotificationFeature {
    private var channel: String = ""

    @JvmStatic
    fun setChannelId(id: String) {
        channel = id
    }

    @JvmStatic
    fun getChannelId(): String = channel
}
