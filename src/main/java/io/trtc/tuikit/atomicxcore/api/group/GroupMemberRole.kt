/*
 * Maps group member roles to integer codes and back, falling back to MEMBER for any unknown code.
 */
package io.trtc.tuikit.atomicxcore.api.group

enum class GroupMemberRole(val value: Int) {
    ALL(0),
    MEMBER(200),
    ADMIN(300),
    OWNER(400);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): GroupMemberRole {
            return valueMap[value] ?: MEMBER
        }
    }
}
