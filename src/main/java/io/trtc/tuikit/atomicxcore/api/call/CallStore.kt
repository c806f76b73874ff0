/*
 * Declares the call API as an abstract class whose single shared instance comes from
 * CallStoreImpl.getInstance(). Each action reports its outcome through an optional
 * CompletionHandler, and getObserverState returns the CallState flows to watch.
 */
package io.trtc.tuikit.atomicxcore.api.call

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.call.CallStoreImpl

abstract class CallStore {
    companion object {
        @JvmStatic
        val shared: CallStore = CallStoreImpl.getInstance()
    }

    abstract fun getObserverState(): CallState

    abstract fun calls(
        userIdList: List<String>,
        mediaType: CallMediaType,
        params: CallParams?,
        completion: CompletionHandler?
    )

    /**
     * accept, reject and hangup take no call id, so the implementation chooses which call they act
     * on.
     */
    abstract fun accept(completion: CompletionHandler?)

    abstract fun reject(completion: CompletionHandler?)

    abstract fun join(callId: String, completion: CompletionHandler?)

    abstract fun hangup(completion: CompletionHandler?)

    abstract fun invite(
        participantIds: List<String>,
        params: CallParams?,
        completion: CompletionHandler?
    )

    abstract fun queryRecentCalls(
        cursor: String,
        count: Int,
        completion: CompletionHandler?
    )

    abstract fun deleteRecentCalls(
        callIdList: List<String>,
        completion: CompletionHandler?
    )

    abstract fun addListener(listener: CallListener)

    abstract fun removeListener(listener: CallListener)
}
