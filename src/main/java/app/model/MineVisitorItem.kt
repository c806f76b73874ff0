package app.model

/**
 * Data class equality includes followed, so a toggled copy compares unequal.
 */
data class MineVisitorItem(
    val id: Long,
    val userId: String,
    val avatarRes: Int,
    val avatarUrl: String,
    val nickname: String,
    val followed: Boolean
)
