/*
 * Turns a ban notice into a fixed short form built from its captured action. A null or blank
 * message is replaced by the fallback, and text that does not match the pattern is returned
 * unchanged.
 */
package com.dx.show.app.live

import kotlin.text.Regex
import kotlin.text.RegexOption

object BannedNoticeUtils {
    private val bannedNoticePattern = Regex(
        pattern = "^(?:你|您)已被(?:该主播|主播)?(禁言|拉黑|移出直播间|封禁)(?:[，,。.!！：:].*)?$",
        option = RegexOption.DOT_MATCHES_ALL
    )

    fun normalizeNotice(message: String?, fallback: String): String {
        val normalized = message?.trim().takeUnless { it.isNullOrBlank() } ?: fallback
        // The pattern's single group holds one of four actions, and any text after the trailing
        // punctuation is dropped. One of those actions is shown as a different one.
        val actionText = bannedNoticePattern.matchEntire(normalized)?.groupValues?.get(1)
        if (actionText != null) {
            val displayAction = when (actionText) {
                "移出直播间" -> "拉黑"
                else -> actionText
            }
            return "您已被$displayAction"
        }
        return normalized
    }
}
