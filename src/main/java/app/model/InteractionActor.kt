package app.model

/**
 * A user who took part in an interaction (liked, commented, followed).
 */
data class InteractionActor(
    val userId: String,
    val nickname: String,
    val avatarUrl: String
)
