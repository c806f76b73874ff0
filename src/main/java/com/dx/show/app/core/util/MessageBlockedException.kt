package com.dx.show.app.core.util

/**
 * Thrown when sending a message is blocked.
 */
class MessageBlockedException(val reason: BlockReason) :
    IllegalStateException("Message sending blocked: $reason")
