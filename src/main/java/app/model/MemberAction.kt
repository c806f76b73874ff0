/*
 * Models entries of a member list: a member with removal permission, or an add or remove action.
 */
package app.model

sealed interface MemberAction {
    data class MemberInfo(
        val userId: String,
        val displayName: String,
        val avatarUrl: String,
        val avatarRes: Int?,
        val canRemove: Boolean
    ) : MemberAction
    data object AddAction : MemberAction
    data object RemoveAction : MemberAction
}
