// Stand-in for AtomicXCore's (TUIKit) call API types (outside SDK over the native call engine, not served).
package io.trtc.tuikit.atomicxcore.api.call

enum class CallMediaType { AUDIO, VIDEO }

data class CallParams(val roomID: String? = null, val timeout: Int = 30, val userData: String? = null)

data class CallInfo(val callId: String = "", val mediaType: CallMediaType = CallMediaType.AUDIO, val inviterId: String = "")

data class CallParticipantInfo(val id: String = "", val name: String = "", val avatarURL: String = "")

abstract class CallListener {
    open fun onCallStarted(callId: String, mediaType: CallMediaType) {}
    open fun onCallEnded(callId: String, mediaType: CallMediaType) {}
}
