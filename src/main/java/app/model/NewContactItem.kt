/*
 * Immutable record for one new-contact entry and whether it was agreed.
 */
package app.model

/**
 * avatarUrl, gender, userId, source and addTime have defaults, so callers may omit them.
 */
data class NewContactItem(
    val id: String,
    val avatarRes: Int,
    val avatarUrl: String = "",
    val nickname: String,
    val content: String,
    val agreed: Boolean,
    val gender: String = "",
    val userId: String = "",
    val source: String = "",
    val addTime: Long = 0
)
