/*
 * Turns Markdown into an ordered list of ContentBlock values. parseBlocks walks the lines, cuts
 * fenced code into CodeBlock entries and hands the text between fences to parseWithTables.
 * parseWithTables lifts pipe tables (header, delimiter row, body) into Table blocks and renders
 * the remaining text as RichText with one lazily built Markwon instance. findStableSplitIndex is a
 * separate entry point: it scans text with InlineMarkupState to find a line boundary that does not
 * cut through an open fence or inline span.
 */
package com.dx.show.app.core.util

import android.content.Context
import io.noties.markwon.Markwon
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.linkify.LinkifyPlugin

/**
 * Splits Markdown into rendered text blocks, fenced code blocks and pipe tables.
 */
object MarkdownBlockParser {
    /**
     * Volatile so that the unlocked read in getMarkwon sees an instance that was fully built under
     * the lock.
     */
    @Volatile
    private var markwon: Markwon? = null

    // A delimiter cell: dashes, a colon at either end for the alignment ("---", ":--", "--:", ":-:").
    private val tableDelimiterRegex = Regex(":?-+:?")

    // Shared Markwon instance, built once with double-checked locking.
    private fun getMarkwon(context: Context): Markwon {
        markwon?.let { return it }
        return synchronized(this) {
            // The null check is repeated inside the lock so that concurrent first callers build
            // only one instance; only the application context is passed to Markwon.
            markwon ?: Markwon.builder(context.applicationContext)
                .usePlugin(StrikethroughPlugin.create())
                .usePlugin(TablePlugin.create(context.applicationContext))
                .usePlugin(HtmlPlugin.create())
                .usePlugin(LinkifyPlugin.create())
                .build()
                .also { markwon = it }
        }
    }

    /**
     * Returns the index just after the last line at which no code fence or inline markup
     * is left open, or [minIndex] clamped to the text when no such line exists.
     */
    fun findStableSplitIndex(markdown: CharSequence, minIndex: Int): Int {
        if (markdown.isEmpty()) return 0
        // minIndex is the fallback result, clamped to the text: minIndex 50 on 20 chars gives 20,
        // and -3 gives 0.
        var splitIndex = minIndex.coerceIn(0, markdown.length)
        var state = InlineMarkupState()
        var inFence = false
        var fence = ""
        var start = 0
        while (start < markdown.length) {
            val end = indexOfChar(markdown, '\n', start).takeIf { it >= 0 } ?: markdown.length
            val line = markdown.subSequence(start, end).toString()
            // next is the offset just past this line's newline, or the text length for a last line
            // with no trailing newline.
            val next = if (end < markdown.length) end + 1 else end
            start = end + 1
            if (inFence) {
                // Inside a fence only the matching closing marker ends the block
                if (!line.trimStart().startsWith(fence)) continue
                // The closing fence line falls through to become a split point, and inline state
                // starts fresh after the block.
                state = InlineMarkupState()
                inFence = false
                fence = ""
            } else {
                val marker = fenceMarker(line)
                // An opening fence line is never a split point.
                if (marker != null) {
                    inFence = true
                    fence = marker
                    continue
                }
                state.consume(line)
                // Only a blank line with every inline span closed is a split point; non-blank
                // lines carry their state into the next line. For "Hi\n\nBye" the blank line gives
                // 4, and "Bye" adds none.
                if (line.isNotBlank() || !state.isBalanced()) continue
                state = InlineMarkupState()
            }
            // Each stable line overwrites the result, so the last one wins, even when it is below
            // minIndex.
            splitIndex = next
        }
        return splitIndex
    }

    /**
     * Splits [markdown] into blocks: fenced code blocks (``` or ~~~) become code blocks,
     * the remaining text is rendered with Markwon and pipe tables are extracted from it.
     */
    fun parseBlocks(context: Context, markdown: String): List<ContentBlock> {
        // Blank input returns early without building Markwon.
        if (markdown.isBlank()) return emptyList()
        val markwon = getMarkwon(context)
        val blocks = mutableListOf<ContentBlock>()
        val plain = StringBuilder()
        var codeBuilder: StringBuilder? = null
        var codeLanguage = ""
        var codeFence = ""

        fun flushPlainText() {
            val text = plain.toString().trim(*charArrayOf())
            // Whitespace-only buffers produce no block.
            if (text.isNotBlank()) blocks.addAll(parseWithTables(markwon, text))
            plain.clear()
        }

        fun flushCode() {
            val code = codeBuilder?.toString()?.trim(*charArrayOf()).orEmpty()
            if (code.isNotBlank()) {
                blocks.add(ContentBlock.CodeBlock(codeLanguage.ifBlank { "Plain text" }, code))
            }
            // Clearing codeBuilder makes the next fence line an opener again.
            codeBuilder = null
            codeLanguage = ""
            codeFence = ""
        }

        markdown.lineSequence().forEach { rawLine ->
            val line = rawLine.trimEnd()
            val fence = fenceMarker(line)
            when {
                // Inside code only a marker of the same kind closes, so a ~~~ line within ``` code
                // stays code. The opener's tail is the language: "```kotlin" gives "kotlin", a
                // bare "```" gives "Plain text".
                fence != null && (codeBuilder == null || fence == codeFence) ->
                    if (codeBuilder == null) {
                        // Pending text is emitted first so that block order follows the source.
                        flushPlainText()
                        codeFence = fence
                        codeLanguage = line.trimStart()
                            .removePrefix(fence)
                            .trim()
                            .ifBlank { "Plain text" }
                        codeBuilder = StringBuilder()
                    } else {
                        flushCode()
                    }
                codeBuilder != null -> codeBuilder?.append(rawLine)?.append('\n')
                else -> plain.append(line).append('\n')
            }
        }
        // An unclosed fence at the end is still emitted as code.
        if (codeBuilder != null) flushCode()
        flushPlainText()
        return blocks
    }

    /**
     * Returns the exclusive end of a table starting at startIndex, or startIndex when there is
     * none. A table needs a header of at least two cells and a matching delimiter row. For
     * ["|a|b|", "|--|:-:|", "|1|2|", "text"] with start 0, the result is 3.
     */
    private fun findTableEnd(lines: List<String>, startIndex: Int): Int {
        if (startIndex + 1 >= lines.size) return startIndex
        val headers = splitTableRow(lines[startIndex])
        if (headers.size < 2 || !isDelimiterRow(lines[startIndex + 1], headers.size)) return startIndex
        var index = startIndex + 2
        while (index < lines.size) {
            val cells = splitTableRow(lines[index])
            // Body ends at a line without at least two pipe cells, or at a further delimiter row.
            if (cells.isEmpty() || isDelimiterRow(lines[index], headers.size)) break
            index++
        }
        return index
    }

    private fun parseWithTables(markwon: Markwon, markdown: String): List<ContentBlock> {
        val blocks = mutableListOf<ContentBlock>()
        val text = StringBuilder()
        val lines = markdown.lines()
        var index = 0
        while (index < lines.size) {
            val end = findTableEnd(lines, index)
            if (end > index) {
                // Text gathered before the table is rendered first to keep order.
                flushRenderedText(text, blocks, markwon)
                buildTable(markwon, lines.subList(index, end))?.let { blocks.add(it) }
                index = end
            } else {
                text.append(lines[index]).append('\n')
                index++
            }
        }
        flushRenderedText(text, blocks, markwon)
        return blocks
    }

    /**
     * Every row is padded or cut to the header width, so a "|x|y|" row under three headers becomes
     * ["x", "y", ""]. Non-blank cells are rendered with Markwon.
     */
    private fun buildTable(markwon: Markwon, tableLines: List<String>): ContentBlock.Table? {
        if (tableLines.size < 2) return null
        val headers = splitTableRow(tableLines.first())
        if (headers.size < 2) return null
        val bodyRows = tableLines.drop(2).map(::splitTableRow).filter { it.isNotEmpty() }
        val rows = (listOf(headers) + bodyRows).map { row ->
            List(headers.size) { column ->
                val cell = row.getOrNull(column).orEmpty().trim()
                if (cell.isBlank()) "" else markwon.toMarkdown(cell)
            }
        }
        return ContentBlock.Table(rows, headers.size)
    }

    /**
     * Drops one outer pipe on each side and splits on unescaped pipes; a backslash keeps the next
     * char and is itself dropped. "| a \| b | c |" gives ["a | b", "c"]. Rows with fewer than two
     * cells return empty, which marks a non-table line.
     */
    private fun splitTableRow(row: String): List<String> {
        val trimmed = row.trim()
        if ('|' !in trimmed || trimmed.isBlank()) return emptyList()
        val withoutOuter = trimmed.removePrefix("|").removeSuffix("|")
        val cells = mutableListOf<String>()
        val buffer = StringBuilder()
        var escaped = false
        withoutOuter.forEach { char ->
            when {
                escaped -> { buffer.append(char); escaped = false }
                char == '\\' -> escaped = true
                char == '|' -> { cells.add(buffer.toString()); buffer.clear() }
                else -> buffer.append(char)
            }
        }
        // A trailing lone backslash is kept as text.
        if (escaped) buffer.append('\\')
        cells.add(buffer.toString())
        return if (cells.size >= 2) cells.map(String::trim) else emptyList()
    }

    private fun isDelimiterRow(row: String, expectedColumnCount: Int): Boolean {
        val cells = splitTableRow(row)
        // Requires the header's cell count, and each whole cell must match, such as ":-:", while
        // "- -" fails.
        return cells.size == expectedColumnCount && cells.all { it.trim().matches(tableDelimiterRegex) }
    }

    private fun indexOfChar(text: CharSequence, char: Char, startIndex: Int): Int {
        for (index in startIndex until text.length) {
            if (text[index] == char) return index
        }
        return -1
    }

    /**
     * Leading whitespace is ignored, and longer runs such as "````" still report the three-char
     * marker.
     */
    private fun fenceMarker(line: String): String? {
        val trimmed = line.trimStart()
        return when {
            trimmed.startsWith("```") -> "```"
            trimmed.startsWith("~~~") -> "~~~"
            else -> null
        }
    }

    private fun flushRenderedText(
        text: StringBuilder,
        blocks: MutableList<ContentBlock>,
        markwon: Markwon,
    ) {
        val value = text.toString().trim(*charArrayOf())
        if (value.isNotBlank()) blocks.add(ContentBlock.RichText(markwon.toMarkdown(value)))
        text.clear()
    }

    /** Tracks inline Markdown constructs that are still open across consumed lines. */
    class InlineMarkupState {
        /**
         * Length of the backtick run that opened inline code, 0 when outside code.
         */
        private var codeRun = 0
        private var bold = false
        private var italic = false
        private var inLinkText = false
        private var inLinkTarget = false

        fun consume(text: String) {
            var index = 0
            while (index < text.length) {
                val char = text[index]
                // At the line end this may step past the length, which simply ends the loop.
                if (char == '\\') {
                    // Skip the escaped character
                    index += 2
                    continue
                }
                if (codeRun > 0) {
                    // Inside inline code only a backtick run of the same length closes it
                    if (char == '`') {
                        // For "``a`b``" the opening run is 2, the single backtick is skipped, and
                        // the closing run of 2 closes it.
                        val run = runLength(text, index, '`')
                        if (run == codeRun) codeRun = 0
                        index += run
                    } else {
                        index++
                    }
                    continue
                }
                when (char) {
                    ')' -> {
                        inLinkTarget = false
                        index++
                    }
                    '*' -> if (isSurroundedByWhitespace(text, index)) {
                        index++
                    } else {
                        val run = runLength(text, index, '*')
                        // A run of 3 toggles bold and italic, 2 only bold, 1 only italic, and 4
                        // toggles bold once.
                        if (run >= 2) bold = !bold
                        if (run % 2 == 1) italic = !italic
                        index += run
                    }
                    '[' -> {
                        inLinkText = true
                        index++
                    }
                    ']' -> if (inLinkText && text.getOrNull(index + 1) == '(') {
                        inLinkText = false
                        inLinkTarget = true
                        index += 2
                    } else {
                        inLinkText = false
                        index++
                    }
                    '`' -> {
                        val run = runLength(text, index, '`')
                        codeRun = run
                        index += run
                    }
                    else -> index++
                }
            }
        }

        private fun runLength(text: String, startIndex: Int, target: Char): Int {
            var index = startIndex
            while (index < text.length && text[index] == target) index++
            return index - startIndex
        }

        private fun isSurroundedByWhitespace(text: String, index: Int): Boolean {
            val whitespaceBefore = index == 0 || text[index - 1].isWhitespace()
            val whitespaceAfter = text.getOrNull(index + 1)?.isWhitespace() == true
            return whitespaceBefore && whitespaceAfter
        }

        fun isBalanced(): Boolean =
            codeRun == 0 && !bold && !italic && !inLinkText && !inLinkTarget
    }
}
