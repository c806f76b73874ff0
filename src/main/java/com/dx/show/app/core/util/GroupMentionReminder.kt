package com.dx.show.app.core.util

data class GroupMentionReminder(
    val atMe: Boolean = false,
    val atAll: Boolean = false
) {
    companion object {
        // 1 = @me, 2 = @all, 3 = @me and @all
        fun fromTypes(types: List<Int>): GroupMentionReminder {
            // Type 3 sets both flags; unknown codes and an empty list leave both false.
            val hasMe = types.any { it == 1 || it == 3 }
            val hasAll = types.any { it == 2 || it == 3 }
            return GroupMentionReminder(hasMe, hasAll)
        }
    }
}
