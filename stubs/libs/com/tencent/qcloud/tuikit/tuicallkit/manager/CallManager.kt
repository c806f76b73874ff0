// Stand-in for TUICallKit's CallManager (native RTC, host): the call state and device switches; nothing is streamed.
package com.tencent.qcloud.tuikit.tuicallkit.manager

import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.qcloud.tuikit.tuicallkit.state.CallState
import com.tencent.qcloud.tuikit.tuicallkit.state.MediaState
import com.tencent.qcloud.tuikit.tuicallkit.state.UserState

/**
 * Each method only sets the shared state objects and calls back success at once. Hangup and reject
 * reach no remote party, and no device is driven, unlike TUICallKit.
 */
class CallManager private constructor() {
    val userState = UserState()
    val callState = CallState()
    val mediaState = MediaState()

    fun hangup(callback: TUICommonDefine.Callback?) = endCall(callback)

    fun reject(callback: TUICommonDefine.Callback?) = endCall(callback)

    fun openMicrophone(callback: TUICommonDefine.Callback?) {
        mediaState.isMicrophoneMuted.set(false)
        callback?.onSuccess()
    }

    fun closeMicrophone() {
        mediaState.isMicrophoneMuted.set(true)
    }

    fun closeCamera() {
        mediaState.isCameraOpened.set(false)
    }

    fun selectAudioPlaybackDevice(device: TUICommonDefine.AudioPlaybackDevice) {
        mediaState.audioPlayoutDevice.set(device)
    }

    private fun endCall(callback: TUICommonDefine.Callback?) {
        userState.selfUser.get().callStatus.set(TUICallDefine.Status.None)
        userState.remoteUserList.set(LinkedHashSet())
        callState.callId = ""
        callback?.onSuccess()
    }

    companion object {
        @JvmStatic
        val instance = CallManager()
    }
}
