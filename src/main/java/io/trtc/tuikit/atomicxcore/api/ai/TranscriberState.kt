package io.trtc.tuikit.atomicxcore.api.ai

import kotlinx.coroutines.flow.StateFlow

/**
 * Transcriber state object (TranscriberState)
 *
 * Contains the reactive list of real-time transcription messages as a StateFlow
 * that can be collected directly.
 *
 * [realtimeMessageList] List of real-time transcription messages;
 *   isCompleted=true marks a final result.
 */
data class TranscriberState(
    val realtimeMessageList: StateFlow<List<TranscriberMessage>>
)
