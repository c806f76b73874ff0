package app.model

/**
 * Where forward targets are listed from.
 */
enum class ForwardSource {
    RECENT,
    FRIENDS,
    GROUPS
}
