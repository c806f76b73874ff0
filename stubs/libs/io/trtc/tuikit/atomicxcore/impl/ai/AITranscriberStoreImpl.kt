// Stand-in for AtomicXCore's (TUIKit) AI transcriber store (outside SDK over a cloud speech service,
// not served): no transcription starts.
package io.trtc.tuikit.atomicxcore.impl.ai

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.ai.AITranscriberStore
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberConfig
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberMessage
import io.trtc.tuikit.atomicxcore.api.ai.TranscriberState
import kotlinx.coroutines.flow.MutableStateFlow

internal class AITranscriberStoreImpl : AITranscriberStore() {
    override val transcriberState = TranscriberState(MutableStateFlow(emptyList<TranscriberMessage>()))
    override fun startRealtimeTranscriber(config: TranscriberConfig, completion: CompletionHandler?) {
        completion?.onFailure(-1, "transcriber not available")
    }
    override fun stopRealtimeTranscriber(completion: CompletionHandler?) { completion?.onSuccess() }
    override fun updateRealtimeTranscriber(config: TranscriberConfig, completion: CompletionHandler?) {
        completion?.onFailure(-1, "transcriber not available")
    }
}
