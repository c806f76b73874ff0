package com.dx.show.app.core.util

/**
 * A group's current name, as the open group conversation shows it in its title.
 */
data class GroupName(
    val groupId: String,
    val name: String
)
