/*
 * Folds chat entries, passed one at a time to reduce, into flags that only ever turn true, and
 * reports a change when a self state notice arrives or when a successful self text follows a self
 * legacy rejection; snapshot reads the flags as they stand after the last entry.
 */
package com.dx.show.app.core.util

class ChatStateReducer {
    data class Entry(
        val id: String,
        val isSelf: Boolean,
        val isSuccessfulText: Boolean,
        val isPendingText: Boolean,
        val isStateNotice: Boolean,
        val localState: Int,
        val isLegacyRejection: Boolean
    )

    private var selfDelivered = false
    private var otherDelivered = false
    private var hasPendingSelf = false
    private var selfRejected = false

    /**
     * Order matters, since each entry only sees flags set by earlier ones; for example other text,
     * then self rejection, then self text returns Create(hasSent = true, hasReceived = true).
     */
    fun reduce(entry: Entry): StateChange? {
        if (entry.isSelf && entry.isStateNotice) {
            val state = StrangerChatState.create(entry.id, entry.localState)
            return StateChange.Existing(
                state.copy(hasSent = state.hasSent || selfDelivered, hasPendingSend = hasPendingSelf)
            )
        }
        if (entry.isSelf && entry.isLegacyRejection) selfRejected = true
        if (entry.isPendingText && entry.isSelf) hasPendingSelf = true
        if (entry.isSuccessfulText) {
            if (entry.isSelf) {
                selfDelivered = true
                if (selfRejected) return StateChange.Create(hasSent = true, hasReceived = otherDelivered)
            } else {
                otherDelivered = true
            }
        }
        return null
    }

    /**
     * Both values stay false unless a self legacy rejection was seen, and hasReceived also needs a
     * successful text from the other side.
     */
    fun snapshot(): StateChange.Create = StateChange.Create(
        hasSent = selfRejected,
        hasReceived = selfRejected && otherDelivered
    )

    sealed interface StateChange {
        data class Create(val hasSent: Boolean = false, val hasReceived: Boolean = false) : StateChange
        data class Existing(val state: StrangerChatState) : StateChange
    }
}
