/*
 * Converts group-chat @mentions between styled text spans and a JSON list of ranges (user id,
 * name, start, end). On the sending side, insertMentions, removeInvalidSpans and extractMentions
 * keep UserNameSpan marks in an editable field in step with the text. shiftRanges and
 * writeCloudMentions then adjust the ranges and store them under "show_message_mentions" in custom
 * message data. On the receiving side, parseCloudMentions reads them back, and buildMentionText or
 * applySpans turns them into spans. Every path checks each range with isValidFor, so a range is
 * only used where the text it covers still reads exactly "@name".
 */
package com.dx.show.app.core.util

import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.logging.CrashLogger

object GroupMentionHelper {
    private val gson = Gson()
    /**
     * Gson needs this TypeToken to rebuild a generic List type that erasure would otherwise hide.
     */
    private val mentionListType = object : TypeToken<List<GroupMentionRange>>() {}.type
    private val mentionPattern = Regex("(?<![A-Za-z0-9._%+\\-])@[^\\s@]+")

    fun extractMentions(text: CharSequence?): List<GroupMentionRange> {
        val spanned = text as? Spanned ?: return emptyList()
        // getSpans gives no order guarantee, so spans whose text was edited away are dropped and
        // the rest are sorted by start.
        return spanned.getSpans(0, spanned.length, UserNameSpan::class.java)
            .map { span ->
                GroupMentionRange(
                    userId = span.userId,
                    name = span.name,
                    start = spanned.getSpanStart(span),
                    end = spanned.getSpanEnd(span),
                )
            }
            .filter { isValidFor(spanned, it) }
            .sortedWith(compareBy(GroupMentionRange::start))
    }

    fun parseRanges(value: String?): List<GroupMentionRange> {
        if (value.isNullOrBlank()) return emptyList()
        return try {
            // orEmpty covers a null result from Gson, and filterNotNull drops null elements in the
            // array.
            gson.fromJson<List<GroupMentionRange?>>(value, mentionListType).orEmpty().filterNotNull()
        } catch (e: JsonParseException) {
            CrashLogger.warn("GroupMentionText", "Invalid group mention ranges: ${e.javaClass.simpleName}")
            emptyList()
        }
    }

    fun toJson2(mentions: List<GroupMentionRange>): String = gson.toJson(mentions)

    fun insertMentions(
        text: Editable,
        start: Int,
        end: Int,
        targets: List<Pair<String, String>>,
        color: Int,
    ): Int? {
        // For targets [(u1,"Ann"),(u2,"Bo")] this builds "@Ann @Bo ".
        val insertion = targets.joinToString(separator = "") { (_, name) -> "@$name " }
        // Any filter that would alter the insertion (such as a length limit) aborts before the
        // edit, returning null with the text untouched.
        text.filters.forEach { filter ->
            if (filter.filter(insertion, 0, insertion.length, text, start, end) != null) return null
        }
        text.replace(start, end, insertion)
        var cursor = start
        // Spans cover only "@name" and leave out the trailing space. With start=5: Ann gets 5..9
        // and Bo gets 10..13, and the returned cursor is 14, just after the final space.
        targets.forEach { (userId, name) ->
            val mention = "@$name"
            text.setSpan(UserNameSpan(userId, name, color), cursor, cursor + mention.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Skip the separating space after each mention
            cursor += mention.length + 1
        }
        return cursor
    }

    fun isValidFor(text: CharSequence, mention: GroupMentionRange): Boolean {
        val validUserId = !mention.userId.isNullOrBlank()
        val validName = !mention.name.isNullOrBlank()
        val validRange = mention.start >= 0 && mention.end > mention.start && mention.end <= text.length
        // The validRange guard keeps subSequence from throwing on out-of-bounds indices.
        val matchesName = validName && validRange &&
            text.subSequence(mention.start, mention.end).toString() == "@${mention.name}"
        return validUserId && validName && validRange && matchesName
    }

    fun parseCloudMentions(cloudCustomData: String?): List<GroupMentionRange> {
        // Data without the key string is rejected before any JSON parsing.
        if (cloudCustomData.isNullOrBlank() || "show_message_mentions" !in cloudCustomData) return emptyList()
        return try {
            val root = JSONObject(cloudCustomData)
            // The array is turned back into text so Gson in parseRanges builds the objects.
            parseRanges(root.optJSONArray("show_message_mentions")?.toString())
        } catch (e: JSONException) {
            CrashLogger.warn("GroupMentionText", "Invalid group mention metadata: ${e.javaClass.simpleName}")
            emptyList()
        }
    }

    fun removeInvalidSpans(text: Editable) {
        text.getSpans(0, text.length, UserNameSpan::class.java).forEach { span ->
            val mention = GroupMentionRange(
                userId = span.userId,
                name = span.name,
                start = text.getSpanStart(span),
                end = text.getSpanEnd(span),
            )
            if (!isValidFor(text, mention)) text.removeSpan(span)
        }
    }

    fun buildMentionText(
        content: String,
        userIds: List<String>,
        ranges: List<GroupMentionRange>,
        onMentionClick: ((String) -> Unit)?,
    ): CharSequence {
        val spannable = SpannableString(content)
        // Stored ranges are honoured only for users listed in userIds. The all-members id is
        // bolded but never made clickable.
        if (ranges.isNotEmpty()) {
            ranges
                .filter { it.userId in userIds }
                .filter { isValidFor(content, it) }
                .forEach { mention ->
                    spannable.setSpan(StyleSpan(Typeface.BOLD), mention.start, mention.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    if (onMentionClick != null && mention.userId != "__kImSDK_MesssageAtALL__") {
                        spannable.setSpan(MentionClickSpan(onMentionClick, mention), mention.start, mention.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            return spannable
        }
        // Without stored ranges, bold anything that looks like an @mention
        mentionPattern.findAll(content).forEach { result ->
            spannable.setSpan(StyleSpan(Typeface.BOLD), result.range.first, result.range.last + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    fun applySpans(text: Spannable, mentions: List<GroupMentionRange>, color: Int) {
        mentions
            .filter { isValidFor(text, it) }
            .forEach { mention ->
                text.setSpan(UserNameSpan(mention.userId, mention.name, color), mention.start, mention.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
    }

    fun shiftRanges(content: String, ranges: List<GroupMentionRange>): List<GroupMentionRange> {
        // Ranges move left by the amount of leading whitespace removed by trimming
        val offset = content.length - content.trimStart().length
        val trimmed = content.trim()
        return ranges
            .map { mention -> mention.copy(start = mention.start - offset, end = mention.end - offset) }
            .filter { isValidFor(trimmed, it) }
    }

    @Throws(JSONException::class)
    fun writeCloudMentions(cloudCustomData: String?, ranges: List<GroupMentionRange>): String? {
        // With no ranges, the data is returned unchanged, null included.
        if (ranges.isEmpty()) return cloudCustomData
        // Non-object data throws JSONException, and an existing mentions key is overwritten.
        val root = JSONObject(cloudCustomData ?: "{}")
        root.put("show_message_mentions", JSONArray(toJson2(ranges)))
        return root.toString()
    }

    private class MentionClickSpan(
        private val onMentionClick: (String) -> Unit,
        private val mention: GroupMentionRange,
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            onMentionClick(mention.userId)
        }

        /**
         * super is not called, so the text keeps its own colour instead of ClickableSpan's default
         * link colour and underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }
}
