// Stand-in for AtomicXCore's (TUIKit) call store (outside SDK over the native call engine, not served):
// holds the call state; no call can be placed or answered.
package io.trtc.tuikit.atomicxcore.impl.call

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParams
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo
import io.trtc.tuikit.atomicxcore.api.call.CallState
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import kotlinx.coroutines.flow.MutableStateFlow

internal class CallStoreImpl private constructor() : CallStore() {
    private val listeners = mutableListOf<CallListener>()
    private val state = CallState(
        MutableStateFlow(CallInfo()), MutableStateFlow(LinkedHashSet()), MutableStateFlow(""),
        MutableStateFlow(CallParticipantInfo()), MutableStateFlow(LinkedHashSet()),
        MutableStateFlow(emptyMap<String, Int>()), MutableStateFlow(emptyMap<String, NetworkQuality>()),
    )
    private fun refuse(completion: CompletionHandler?) = completion?.onFailure(-1, "call engine not available")

    override fun getObserverState() = state
    override fun calls(userIdList: List<String>, mediaType: CallMediaType, params: CallParams?, completion: CompletionHandler?) { refuse(completion) }
    override fun accept(completion: CompletionHandler?) { refuse(completion) }
    override fun reject(completion: CompletionHandler?) { refuse(completion) }
    override fun join(callId: String, completion: CompletionHandler?) { refuse(completion) }
    override fun hangup(completion: CompletionHandler?) { refuse(completion) }
    override fun invite(participantIds: List<String>, params: CallParams?, completion: CompletionHandler?) { refuse(completion) }
    override fun queryRecentCalls(cursor: String, count: Int, completion: CompletionHandler?) { completion?.onSuccess() }
    override fun deleteRecentCalls(callIdList: List<String>, completion: CompletionHandler?) { completion?.onSuccess() }
    override fun addListener(listener: CallListener) { listeners += listener }
    override fun removeListener(listener: CallListener) { listeners -= listener }

    companion object {
        private val single by lazy { CallStoreImpl() }
        fun getInstance(): CallStore = single
    }
}
