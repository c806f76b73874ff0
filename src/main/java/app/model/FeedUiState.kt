package app.model

/**
 * How a message points at an earlier one: a quote or a reply.
 */
enum class FeedUiState {
    QUOTE,
    REPLY
}
