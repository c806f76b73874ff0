package app.model

/**
 * Delivery state of an outgoing chat message.
 */
enum class SendState {
    SENDING,
    SUCCESS,
    FAILED
}
