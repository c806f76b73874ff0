package app.model

/**
 * Forward each message on its own, or merged into one record.
 */
enum class ForwardMode {
    INDIVIDUAL,
    MERGED
}
