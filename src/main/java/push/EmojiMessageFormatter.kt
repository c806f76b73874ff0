/*
 * Turns raw push message text into a short notification string. Bracketed emoji tokens are
 * replaced by localized string resources, and runs of whitespace collapse to single spaces. Text
 * that ends up blank falls back to a fixed default message, and text that is too long is truncated
 * with an ellipsis. The token table is compiled once into one alternation regex, and formatMessage
 * applies these steps in that order.
 */
package push

import android.content.Context
import app.resources.ResourceIds2

/**
 * formatMessage is a member extension, so callers need this object in scope as a receiver, for
 * example with(EmojiMessageFormatter) { text.formatMessage(context) }.
 */
internal object EmojiMessageFormatter {
    /**
     * Keys are exact, case-sensitive tokens including the brackets. Any token not listed is never
     * matched and stays in the text unchanged.
     */
    private val emojiResIds: Map<String, Int> = mapOf(
        "[TUIEmoji_Smile]" to ResourceIds2.push_emoji_smile,
        "[TUIEmoji_Expect]" to ResourceIds2.push_emoji_expect,
        "[TUIEmoji_Blink]" to ResourceIds2.push_emoji_blink,
        "[TUIEmoji_Guffaw]" to ResourceIds2.push_emoji_guffaw,
        "[TUIEmoji_KindSmile]" to ResourceIds2.push_emoji_kind_smile,
        "[TUIEmoji_Haha]" to ResourceIds2.push_emoji_haha,
        "[TUIEmoji_Cheerful]" to ResourceIds2.push_emoji_cheerful,
        "[TUIEmoji_Speechless]" to ResourceIds2.push_emoji_speechless,
        "[TUIEmoji_Amazed]" to ResourceIds2.push_emoji_amazed,
        "[TUIEmoji_Sorrow]" to ResourceIds2.push_emoji_sorrow,
        "[TUIEmoji_Complacent]" to ResourceIds2.push_emoji_complacent,
        "[TUIEmoji_Silly]" to ResourceIds2.push_emoji_silly,
        "[TUIEmoji_Lustful]" to ResourceIds2.push_emoji_lustful,
        "[TUIEmoji_Giggle]" to ResourceIds2.push_emoji_giggle,
        "[TUIEmoji_Kiss]" to ResourceIds2.push_emoji_kiss,
        "[TUIEmoji_Wail]" to ResourceIds2.push_emoji_wail,
        "[TUIEmoji_TearsLaugh]" to ResourceIds2.push_emoji_tears_laugh,
        "[TUIEmoji_Trapped]" to ResourceIds2.push_emoji_trapped,
        "[TUIEmoji_Mask]" to ResourceIds2.push_emoji_mask,
        "[TUIEmoji_Fear]" to ResourceIds2.push_emoji_fear,
        "[TUIEmoji_BareTeeth]" to ResourceIds2.push_emoji_bare_teeth,
        "[TUIEmoji_FlareUp]" to ResourceIds2.push_emoji_flare_up,
        "[TUIEmoji_Yawn]" to ResourceIds2.push_emoji_yawn,
        "[TUIEmoji_Tact]" to ResourceIds2.push_emoji_tact,
        "[TUIEmoji_Stareyes]" to ResourceIds2.push_emoji_stareyes,
        "[TUIEmoji_ShutUp]" to ResourceIds2.push_emoji_shut_up,
        "[TUIEmoji_Sigh]" to ResourceIds2.push_emoji_sigh,
        "[TUIEmoji_Hehe]" to ResourceIds2.push_emoji_hehe,
        "[TUIEmoji_Silent]" to ResourceIds2.push_emoji_silent,
        "[TUIEmoji_Surprised]" to ResourceIds2.push_emoji_surprised,
        "[TUIEmoji_Askance]" to ResourceIds2.push_emoji_askance,
        "[TUIEmoji_Ok]" to ResourceIds2.push_emoji_ok,
        "[TUIEmoji_Shit]" to ResourceIds2.push_emoji_shit,
        "[TUIEmoji_Monster]" to ResourceIds2.push_emoji_monster,
        "[TUIEmoji_Daemon]" to ResourceIds2.push_emoji_daemon,
        "[TUIEmoji_Rage]" to ResourceIds2.push_emoji_rage,
        "[TUIEmoji_Fool]" to ResourceIds2.push_emoji_fool,
        "[TUIEmoji_Pig]" to ResourceIds2.push_emoji_pig,
        "[TUIEmoji_Cow]" to ResourceIds2.push_emoji_cow,
        "[TUIEmoji_Ai]" to ResourceIds2.push_emoji_ai,
        "[TUIEmoji_Skull]" to ResourceIds2.push_emoji_skull,
        "[TUIEmoji_Bombs]" to ResourceIds2.push_emoji_bombs,
        "[TUIEmoji_Coffee]" to ResourceIds2.push_emoji_coffee,
        "[TUIEmoji_Cake]" to ResourceIds2.push_emoji_cake,
        "[TUIEmoji_Beer]" to ResourceIds2.push_emoji_beer,
        "[TUIEmoji_Flower]" to ResourceIds2.push_emoji_flower,
        "[TUIEmoji_Watermelon]" to ResourceIds2.push_emoji_watermelon,
        "[TUIEmoji_Rich]" to ResourceIds2.push_emoji_rich,
        "[TUIEmoji_Heart]" to ResourceIds2.push_emoji_heart,
        "[TUIEmoji_Moon]" to ResourceIds2.push_emoji_moon,
        "[TUIEmoji_Sun]" to ResourceIds2.push_emoji_sun,
        "[TUIEmoji_Star]" to ResourceIds2.push_emoji_star,
        "[TUIEmoji_RedPacket]" to ResourceIds2.push_emoji_red_packet,
        "[TUIEmoji_Celebrate]" to ResourceIds2.push_emoji_celebrate,
        "[TUIEmoji_Bless]" to ResourceIds2.push_emoji_bless,
        "[TUIEmoji_Fortune]" to ResourceIds2.push_emoji_fortune,
        "[TUIEmoji_Convinced]" to ResourceIds2.push_emoji_convinced,
        "[TUIEmoji_Prohibit]" to ResourceIds2.push_emoji_prohibit,
        "[TUIEmoji_666]" to ResourceIds2.push_emoji_666,
        "[TUIEmoji_857]" to ResourceIds2.push_emoji_857,
        "[TUIEmoji_Knife]" to ResourceIds2.push_emoji_knife,
        "[TUIEmoji_Like]" to ResourceIds2.push_emoji_like
    )

    /**
     * Regex.escape makes the brackets match literally. Every key ends with "]" and no key contains
     * "]" earlier, so no key is a prefix of another and the order of the alternatives cannot
     * change which token matches.
     */
    private val emojiRegex = Regex(emojiResIds.keys.joinToString("|") { Regex.escape(it) })

    fun String.formatMessage(context: Context, maxLength: Int = 120): String {
        // Every match is a map key, so the lookup succeeds and the ?: branch only guards the
        // types. The lambda form inserts the resource text literally, so "$" or "\" in a
        // translation is not treated as a group reference. Example: "Hi[TUIEmoji_Smile]" becomes
        // "Hi" followed by the text of push_emoji_smile.
        val withEmoji = emojiRegex.replace(this) { matchResult ->
            emojiResIds[matchResult.value]?.let(context::getString) ?: matchResult.value
        }
        // \s+ also matches newlines and tabs, so "a\n\n  b" becomes "a b". The order matters:
        // trimming before ifBlank means input made only of whitespace, or empty input, also gets
        // the default text.
        val normalized = withEmoji
            .replace(Regex("\\s+"), " ")
            .trim()
            .ifBlank { "你收到一条新消息" }
        // Length is counted in UTF-16 units and the ellipsis comes on top of maxLength. Example
        // with maxLength 120: a 120-unit text is returned unchanged, while a 130-unit text becomes
        // its first 120 units plus "...", 123 in total. A negative maxLength makes take throw.
        return if (normalized.length <= maxLength) normalized else normalized.take(maxLength) + "..."
    }
}
