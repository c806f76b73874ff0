package app.model

/**
 * The follow button state shown for another user.
 */
enum class FollowRelation {
    FOLLOW,
    FOLLOW_BACK,
    CANCEL_FOLLOW,
    MUTUAL_FOLLOW
}
