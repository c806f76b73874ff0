package com.dx.show.app.core.util

/** Why [MessageSendGate] refused a send. */
enum class BlockReason {
    /** A non-friend may only be sent text. */
    NON_FRIEND_TEXT_ONLY,
    /** A stranger may send one message per stage until the relation is mutual. */
    NON_FRIEND_LIMIT,
    TEEN_MODE
}
