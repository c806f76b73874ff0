/*
 * Sealed set of render blocks: rich text, code with a language label, and tables of cell rows with
 * a column count.
 */
package com.dx.show.app.core.util

/** 结构化渲染块。 */
sealed class ContentBlock {
    data class RichText(
        val text: CharSequence,
    ) : ContentBlock()

    data class CodeBlock(
        val language: String,
        val code: String,
    ) : ContentBlock()

    data class Table(
        val rows: List<List<CharSequence>>,
        val columnCount: Int,
    ) : ContentBlock()
}
