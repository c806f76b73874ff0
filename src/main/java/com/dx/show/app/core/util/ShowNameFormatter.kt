/*
 * Builds user display names: a trimmed nickname when there is one, else a show-id label from
 * string resources, or a fallback label when no id is known.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.UserRelationUser
import com.dx.show.app.data.model.entities.UserSummaryVO
import app.init.ApplicationHolder
import app.resources.ResourceIds2

/**
 * Gives null for null, empty or whitespace-only input; "  ab " gives "ab".
 */
fun trimToNull(value: String?): String? {
    if (value == null) return null
    val trimmed = value.trim()
    return trimmed.ifBlank { null }
}

/**
 * The JVM name keeps this from clashing with the top-level trimToNull, since both would compile to
 * a static method taking one String.
 */
@JvmName("trimToNullOf")
fun String?.trimToNull(): String? = trimToNull(this)

fun formatShowIdText(showId: String?): String {
    val normalizedShowId = trimToNull(showId)
    return if (normalizedShowId != null) {
        ApplicationHolder.getApplication().getString(ResourceIds2.showIdLabel, normalizedShowId)
    } else {
        ApplicationHolder.getApplication().getString(ResourceIds2.showIdFallbackLabel)
    }
}

fun getRelationUserName(user: UserRelationUser): String {
    val nickname = trimToNull(user.nickname)
    if (nickname != null) return nickname
    // A blank showId falls through to userId.
    val fallbackShowId = trimToNull(user.showId?.toString()) ?: trimToNull(user.userId?.toString())
    return formatShowIdText(fallbackShowId)
}

fun getUserSummaryName(user: UserSummaryVO?, fallbackShowId: String): String {
    val nickname = trimToNull(user?.nickname)
    if (nickname != null) return nickname
    // fallbackShowId is passed on untrimmed, but formatShowIdText trims it, so a blank one yields
    // the fallback label.
    val normalizedFallback = trimToNull(user?.showId?.toString()) ?: fallbackShowId
    return formatShowIdText(normalizedFallback)
}

/**
 * The functions above, for callers that reach them as members of ShowNameFormatter.
 */
object ShowNameFormatter {
    fun trimToNull(value: String?): String? = com.dx.show.app.core.util.trimToNull(value)

    fun formatShowIdText(showId: String?): String = com.dx.show.app.core.util.formatShowIdText(showId)

    fun getRelationUserName(user: UserRelationUser): String = com.dx.show.app.core.util.getRelationUserName(user)

    fun getUserSummaryName(user: UserSummaryVO?, fallbackShowId: String): String =
        com.dx.show.app.core.util.getUserSummaryName(user, fallbackShowId)
}
