package app.model

/**
 * Who may see a published post; [code] is the value the server takes (1 is the requests' default).
 */
enum class PostVisibility(val code: Int) {
    PUBLIC(1),
    FRIEND(2),
    PRIVATE(3)
}
