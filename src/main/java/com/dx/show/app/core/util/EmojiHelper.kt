/*
 * Turns emoji keys of the form [TUIEmoji_Name] in plain text into inline drawable spans, and helps
 * an input field treat each key as one unit. A fixed table of 62 entries yields EMOJIS, each entry
 * tied by index to a drawable in EMOJI_RES_IDS. A key lookup map and an alternation regex are
 * built from that table once, when the object initializes. findEmojiRange and
 * expandSelectionToEmoji scan the text with that regex to widen a cursor or selection to whole
 * tokens. buildEmojiText and replaceEmojiSpans attach EmojiSpan instances, which size the
 * drawables and centre them vertically against the surrounding font.
 */
package com.dx.show.app.core.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ReplacementSpan
import androidx.core.content.ContextCompat
import kotlin.math.max
import kotlin.math.min
import com.dx.show.R

/**
 * 自定义表情工具类。
 *
 * 职责：
 * 1. 将发送消息键（如 `[TUIEmoji_Smile]`）解析为本地 drawable 资源。
 * 2. 在输入框中渲染/回退删除含表情 key 的 token。
 * 3. 通过 [EMOJIS] 映射表为表情面板提供完整表情集合。
 */
object EmojiHelper {
    /**
     * 文本范围（用于表情 token 命中检测与整体删除）。
     */
    data class TextRange(
        val start: Int,
        val endExclusive: Int
    )

    /**
     * 表情索引 -> drawable 资源映射。
     */
    private object EmojiResources {
        /**
         * createEmojiItem indexes this array, so position n must hold the drawable for the EMOJIS
         * entry built with index n. Reordering it silently swaps icons.
         */
        val EMOJI_RES_IDS = intArrayOf(
            R.drawable.im_emoji_0,
            R.drawable.im_emoji_1,
            R.drawable.im_emoji_2,
            R.drawable.im_emoji_3,
            R.drawable.im_emoji_4,
            R.drawable.im_emoji_5,
            R.drawable.im_emoji_6,
            R.drawable.im_emoji_7,
            R.drawable.im_emoji_8,
            R.drawable.im_emoji_9,
            R.drawable.im_emoji_10,
            R.drawable.im_emoji_11,
            R.drawable.im_emoji_12,
            R.drawable.im_emoji_13,
            R.drawable.im_emoji_14,
            R.drawable.im_emoji_15,
            R.drawable.im_emoji_16,
            R.drawable.im_emoji_17,
            R.drawable.im_emoji_18,
            R.drawable.im_emoji_19,
            R.drawable.im_emoji_20,
            R.drawable.im_emoji_21,
            R.drawable.im_emoji_22,
            R.drawable.im_emoji_23,
            R.drawable.im_emoji_24,
            R.drawable.im_emoji_25,
            R.drawable.im_emoji_26,
            R.drawable.im_emoji_27,
            R.drawable.im_emoji_28,
            R.drawable.im_emoji_29,
            R.drawable.im_emoji_30,
            R.drawable.im_emoji_31,
            R.drawable.im_emoji_32,
            R.drawable.im_emoji_33,
            R.drawable.im_emoji_34,
            R.drawable.im_emoji_35,
            R.drawable.im_emoji_36,
            R.drawable.im_emoji_37,
            R.drawable.im_emoji_38,
            R.drawable.im_emoji_39,
            R.drawable.im_emoji_40,
            R.drawable.im_emoji_41,
            R.drawable.im_emoji_42,
            R.drawable.im_emoji_43,
            R.drawable.im_emoji_44,
            R.drawable.im_emoji_45,
            R.drawable.im_emoji_46,
            R.drawable.im_emoji_47,
            R.drawable.im_emoji_48,
            R.drawable.im_emoji_49,
            R.drawable.im_emoji_50,
            R.drawable.im_emoji_51,
            R.drawable.im_emoji_52,
            R.drawable.im_emoji_53,
            R.drawable.im_emoji_54,
            R.drawable.im_emoji_55,
            R.drawable.im_emoji_56,
            R.drawable.im_emoji_57,
            R.drawable.im_emoji_58,
            R.drawable.im_emoji_59,
            R.drawable.im_emoji_60,
            R.drawable.im_emoji_61
        )

        fun getEmojiResIds(): IntArray = EMOJI_RES_IDS
    }

    /**
     * 表情列表：
     * 每个条目绑定 faceId、展示名与发送 key，drawable 通过 [EmojiResources.getEmojiResIds] 获取。
     * 共 62 个表情。
     */
    val EMOJIS: List<TuiEmoji> = listOf(
        createEmojiItem("001", "Smile", 0),
        createEmojiItem("002", "Expect", 1),
        createEmojiItem("003", "Blink", 2),
        createEmojiItem("004", "Guffaw", 3),
        createEmojiItem("005", "KindSmile", 4),
        createEmojiItem("006", "Haha", 5),
        createEmojiItem("007", "Cheerful", 6),
        createEmojiItem("008", "Speechless", 7),
        createEmojiItem("009", "Amazed", 8),
        createEmojiItem("010", "Sorrow", 9),
        createEmojiItem("011", "Complacent", 10),
        createEmojiItem("012", "Silly", 11),
        createEmojiItem("013", "Lustful", 12),
        createEmojiItem("014", "Giggle", 13),
        createEmojiItem("015", "Kiss", 14),
        createEmojiItem("016", "Wail", 15),
        createEmojiItem("017", "TearsLaugh", 16),
        createEmojiItem("018", "Trapped", 17),
        createEmojiItem("019", "Mask", 18),
        createEmojiItem("020", "Fear", 19),
        createEmojiItem("021", "BareTeeth", 20),
        createEmojiItem("022", "FlareUp", 21),
        createEmojiItem("023", "Yawn", 22),
        createEmojiItem("024", "Tact", 23),
        createEmojiItem("025", "Stareyes", 24),
        createEmojiItem("026", "ShutUp", 25),
        createEmojiItem("027", "Sigh", 26),
        createEmojiItem("028", "Hehe", 27),
        createEmojiItem("029", "Silent", 28),
        createEmojiItem("030", "Surprised", 29),
        createEmojiItem("031", "Askance", 30),
        createEmojiItem("032", "Ok", 31),
        createEmojiItem("033", "Shit", 32),
        createEmojiItem("034", "Monster", 33),
        createEmojiItem("035", "Daemon", 34),
        createEmojiItem("036", "Rage", 35),
        createEmojiItem("037", "Fool", 36),
        createEmojiItem("038", "Pig", 37),
        createEmojiItem("039", "Cow", 38),
        createEmojiItem("040", "Ai", 39),
        createEmojiItem("041", "Skull", 40),
        createEmojiItem("042", "Bombs", 41),
        createEmojiItem("043", "Coffee", 42),
        createEmojiItem("044", "Cake", 43),
        createEmojiItem("045", "Beer", 44),
        createEmojiItem("046", "Flower", 45),
        createEmojiItem("047", "Watermelon", 46),
        createEmojiItem("048", "Rich", 47),
        createEmojiItem("049", "Heart", 48),
        createEmojiItem("050", "Moon", 49),
        createEmojiItem("051", "Sun", 50),
        createEmojiItem("052", "Star", 51),
        createEmojiItem("053", "RedPacket", 52),
        createEmojiItem("054", "Celebrate", 53),
        createEmojiItem("055", "Bless", 54),
        createEmojiItem("056", "Fortune", 55),
        createEmojiItem("057", "Convinced", 56),
        createEmojiItem("058", "Prohibit", 57),
        createEmojiItem("059", "666", 58),
        createEmojiItem("060", "857", 59),
        createEmojiItem("061", "Knife", 60),
        createEmojiItem("062", "Like", 61)
    )

    /**
     * 表情 key 正则：用于从纯文本中识别组件键片段。
     */
    private val EMOJI_REGEX: Regex
    /**
     * Keyed by the full bracketed key, so lookups need the exact token text, brackets included.
     */
    private val EMOJI_MAP: Map<String, TuiEmoji> =
        EMOJIS.associateBy { it.key }

    /**
     * This runs after EMOJIS and EMOJI_MAP are set, because initializers run in declaration order;
     * moving it above EMOJIS would read an uninitialized list. Keys are escaped because the
     * brackets are regex metacharacters. Every key ends in "]", so no key is a prefix of another
     * and the order of the alternatives does not change what matches.
     */
    init {
        EMOJI_REGEX = EMOJIS.joinToString("|") { Regex.escape(it.key) }.toRegex()
    }

    /**
     * 判断 [index] 是否命中已有表情 token，并返回命中范围。
     *
     * 命中策略：
     * - 命中表情 token 本体。
     * - 命中 token 的右边界边缘，便于“删除前移到前一个 token”的体验。
     */
    fun findEmojiRange(text: CharSequence, selectionStart: Int, selectionEnd: Int): TextRange? {
        // Negative positions or empty text mean there is nothing to hit, so the result is null
        // rather than an empty range.
        if (selectionStart < 0 || selectionEnd < 0 || text.isEmpty()) {
            return null
        }
        // Sorting the two ends and clamping them to the text lets reversed or overlong selections
        // be handled the same way.
        val start = minOf(selectionStart, selectionEnd).coerceIn(0, text.length)
        val end = maxOf(selectionStart, selectionEnd).coerceIn(0, text.length)

        val matches = EMOJI_REGEX.findAll(text)
            .filter { match ->
                val emojiStart = match.range.first
                // range.last is inclusive, so adding 1 gives the half-open end used everywhere in
                // TextRange.
                val emojiEnd = match.range.last + 1
                if (start == end) {
                    // For a bare cursor, a token matches when the cursor is inside it or just
                    // after it, but not just before it. In "a[TUIEmoji_Ok]" the token spans 1 to
                    // 14: a cursor at 14 hits, while a cursor at 1 does not.
                    emojiStart < start && emojiEnd >= start
                } else {
                    // For a real selection, this is the usual half-open overlap test, so tokens
                    // that only touch the selection edges are excluded.
                    emojiStart < end && emojiEnd > start
                }
            }
            .toList()
        if (matches.isEmpty()) {
            return null
        }

        // The result covers the selection together with every overlapping token, so a selection
        // that cuts through two tokens grows to cover both of them whole.
        val minStart = matches.minOf { it.range.first }
        val maxEnd = matches.maxOf { it.range.last + 1 }
        return TextRange(
            start = min(start, minStart),
            endExclusive = max(end, maxEnd)
        )
    }

    /**
     * 将选区扩展到整个 emoji 边界（若选区边缘命中 token）。
     */
    fun expandSelectionToEmoji(text: CharSequence, selectionStart: Int, selectionEnd: Int): TextRange {
        // Unlike findEmojiRange, a negative position is treated as the end of the text instead of
        // yielding no range.
        val safeStart = when {
            selectionStart < 0 -> text.length
            else -> selectionStart.coerceAtMost(text.length)
        }
        val safeEnd = when {
            selectionEnd < 0 -> text.length
            else -> selectionEnd.coerceAtMost(text.length)
        }
        val tokenRange = findEmojiRange(text, safeStart, safeEnd)
        // A bare cursor sitting exactly at a token's end is left unchanged: for the token at 1 to
        // 14 with the cursor at 14, the result is (14, 14). A cursor at 5 is widened to (1, 14).
        if (tokenRange != null && (safeStart != safeEnd || safeStart != tokenRange.endExclusive)) {
            return tokenRange
        }
        // With no token hit, the result is the ordered, clamped selection.
        return TextRange(min(safeStart, safeEnd), max(safeStart, safeEnd))
    }

    /**
     * 根据文本内容构建“纯文本 + 图片 span”展示文本。
     *
     * [text] 为纯文本时把表情 key 渲染成图片，不修改原始文本。
     */
    fun buildEmojiText(context: Context, text: CharSequence, emojiSizePx: Int): CharSequence {
        if (text.isEmpty()) return text
        // Text without the key prefix is returned as the same instance, so callers get no copy and
        // no spans are added.
        if (!text.contains("[TUIEmoji_")) return text
        // SpannableString copies the characters, so the caller's text is left untouched while
        // spans go onto the copy.
        val spannable = SpannableString(text)
        replaceEmojiSpans(context, spannable, emojiSizePx)
        return spannable
    }

    /**
     * 把纯文本中的 emoji key 替换成 span。
     *
     * [text] 仅适用于纯文本，如果已是自定义 span 文本则无需调用。
     * [emojiSizePx] emoji 尺寸（建议与字号相关控制）。
     */
    fun replaceEmojiSpans(context: Context, text: Spannable, emojiSizePx: Int) {
        // Existing EmojiSpans are removed first, so calling this again on the same text replaces
        // the spans instead of stacking them.
        text.getSpans(0, text.length, EmojiSpan::class.java).forEach { text.removeSpan(it) }

        EMOJI_REGEX.findAll(text).forEach { match ->
            val item = EMOJI_MAP[match.value] ?: return@forEach
            // If a drawable cannot be loaded, that key stays visible as plain bracketed text.
            val drawable = ContextCompat.getDrawable(context, item.drawableRes) ?: return@forEach
            // A zero or negative size is raised to 1 pixel, so bounds are never empty.
            val size = emojiSizePx.coerceAtLeast(1)
            // EmojiSpan reads these bounds for both measuring and drawing, so the size set here
            // becomes the span's width and height.
            drawable.setBounds(0, 0, size, size)
            // Exclusive on both ends, so characters typed right before or after a token do not
            // join its span.
            text.setSpan(
                EmojiSpan(drawable),
                match.range.first,
                match.range.last + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /** 自定义的emoji span类，用于在文本中绘制表情 drawable。 */
    private class EmojiSpan(private val drawable: Drawable) : ReplacementSpan() {
        /**
         * span 绘制逻辑：
         * - 根据 paint.fontMetricsInt 的行高定位 baseline；
         * - 调整 drawable 的垂直位置以匹配文字中心线位置；
         * - 确保 emoji 在行内垂直居中。
         */
        override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            val fm: Paint.FontMetricsInt = paint.fontMetricsInt
            // y is the baseline, and (ascent + descent) / 2 is the text's vertical centre relative
            // to it. With ascent -40, descent 10 and a 40-pixel drawable, desired = y - 15 - 20 =
            // y - 35, so the icon runs from y - 35 to y + 5, centred on y - 15.
            val desired = y + ((fm.ascent + fm.descent) / 2) - (drawable.bounds.height() / 2)

            // Saving and restoring the canvas keeps the translation from shifting whatever is
            // drawn after this span.
            canvas.save()
            canvas.translate(x, desired.toFloat())
            drawable.draw(canvas)
            canvas.restore()
        }

        /**
         * span 测量逻辑：
         * - 返回 drawable 本身宽度；
         * - 若提供 fontMetricsInt，则更新其 ascent/descent/top/bottom。
         */
        override fun getSize(
            paint: Paint,
            text: CharSequence?,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ): Int {
            if (fm != null) {
                val fmInt = paint.fontMetricsInt
                val drawableHeight = drawable.bounds.height()
                // This is the top the drawable needs when centred on the text's midline; (h + 1) /
                // 2 rounds half the height up. With ascent -40, descent 10 and height 60, it gives
                // -15 - 30 = -45.
                val adjustedAscent = (fmInt.descent + fmInt.ascent) / 2 - (drawableHeight + 1) / 2
                // The line metrics only ever grow. In that example ascent becomes -45 and descent
                // max(10, 15) = 15, so a tall emoji enlarges the line instead of being clipped.
                fm.ascent = min(fmInt.ascent, adjustedAscent)
                fm.descent = max(fmInt.descent, drawableHeight + adjustedAscent)
                // top and bottom are widened too, so they always enclose the adjusted ascent and
                // descent.
                fm.top = min(fmInt.top, fm.ascent)
                fm.bottom = max(fmInt.bottom, fm.descent)
            }
            // The width comes from the bounds set in replaceEmojiSpans, so the span advances by
            // exactly the emoji size.
            return drawable.bounds.width()
        }
    }

    /**
     * 根据索引构造表情项目（faceId、key、name、drawable）。
     */
    private fun createEmojiItem(faceId: String, name: String, index: Int): TuiEmoji {
        // An index outside 0..61 throws when the object initializes, which breaks every use of
        // EmojiHelper.
        val drawable = EmojiResources.getEmojiResIds()[index]
        // This bracketed form is what the regex, the map and the "[TUIEmoji_" check in
        // buildEmojiText all depend on.
        val key = "[TUIEmoji_$name]"
        // resourceName is built from the zero-based index, while faceId is the caller's
        // three-digit string, so the two differ by one: index 0 pairs with "001".
        return TuiEmoji(
            faceId = faceId,
            key = key,
            resourceName = "tui_emoji_$index",
            drawableRes = drawable
        )
    }

    /**
     * 允许调用侧按组件 key 快速取表情项，用于输入框 key 到图标的还原。
     */
    fun getEmojiItem(key: String): TuiEmoji? = EMOJI_MAP[key]

    /**
     * 聊天表情域入口：返回所有可展示的表情条目（包含 key/name/drawable）。
     */
    fun getEmojis(): List<TuiEmoji> = EMOJIS
}
