/*
 * Holds flows for the message list and for whether older or newer messages remain to load.
 */
package io.trtc.tuikit.atomicxcore.api.message

import kotlinx.coroutines.flow.StateFlow

data class MessageListState(
    val messageList: StateFlow<List<MessageInfo>>,
    val hasMoreOlderMessage: StateFlow<Boolean>,
    val hasMoreNewerMessage: StateFlow<Boolean>,
)
