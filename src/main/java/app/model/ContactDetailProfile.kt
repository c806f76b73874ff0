/*
 * Immutable profile record for one user, with a flag for existing friendship.
 */
package app.model

data class ContactDetailProfile(
    val userId: String,
    val showId: String,
    val nickname: String,
    val avatarUrl: String,
    val isFriend: Boolean
)
