/*
 * Immutable chat message value holding display colors and optional sender details.
 */
package app.model

import androidx.annotation.ColorInt

/**
 * displayNickname equals nickname unless passed explicitly, so callers can show a different name.
 */
data class LiveChatItem(
    val id: String,
    val nickname: String,
    val content: String,
    @ColorInt val nicknameColor: Int,
    @ColorInt val contentColor: Int,
    val userId: String = "",
    val avatar: String = "",
    val showNicknameSeparator: Boolean = true,
    val displayNickname: String = nickname
)
