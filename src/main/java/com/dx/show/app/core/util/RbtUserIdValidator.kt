/*
 * Recognises user ids in the RBT form and reports whether calling is enabled.
 */
package com.dx.show.app.core.util

import kotlin.text.Regex
import kotlin.text.RegexOption

object RbtUserIdValidator {
    fun isRbtEnabled(): Boolean = AppParamConfigManager.isCallingEnabled()

    private val USER_ID_PATTERN = Regex("^@?RBT#.*$", RegexOption.IGNORE_CASE)

    fun isRbtId(userId: String): Boolean {
        val normalizedUserId = userId.trim()
        return USER_ID_PATTERN.matches(normalizedUserId)
    }

    fun isInvalidUserId(userId: String): Boolean {
        val normalizedUserId = userId.trim()
        return normalizedUserId.isBlank() || !isRbtId(normalizedUserId)
    }
}
