package app.model

/**
 * Which publisher a draft belongs to.
 */
enum class DraftKind {
    SHORT_VIDEO,
    SOCIAL
}
