package app.model

/**
 * Whose follow and fan lists are shown: the signed-in user's, or another user's profile.
 */
enum class RelationScope {
    MINE,
    USER_PROFILE
}
