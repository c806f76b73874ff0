package app.model

/**
 * Whether the other side has read a message that asked for a read receipt.
 */
enum class ReadReceiptState {
    UNREAD,
    READ
}
