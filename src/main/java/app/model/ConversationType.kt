package app.model

/**
 * An IM conversation: one-to-one (C2C) or a group. Stored by its enum name.
 */
enum class ConversationType {
    C2C,
    GROUP
}
