package app.model

/**
 * The kind of a picked or published media file.
 */
enum class MediaType {
    IMAGE,
    VIDEO
}
