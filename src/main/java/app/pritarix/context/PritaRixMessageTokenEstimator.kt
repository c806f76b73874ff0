/*
 * Estimates a message's tokens by summing its role, content, name and reasoning text. Each part
 * counts as its UTF-8 byte length divided by three and rounded up, and the message adds 12. A null
 * name or reasoning counts as zero.
 */
package app.pritarix.context

import com.dx.show.app.data.model.entities.PritaRixMessageRequest
import kotlin.math.ceil

/**
 * 本地启发式估算：按 UTF-8 字节数除以 3 向上取整，不依赖任何供应商 tokenizer。
 */
object PritaRixMessageTokenEstimator : MessageTokenEstimator {
    override fun estimateTokens(message: PritaRixMessageRequest): Int {
        var total = 0
        sequenceOf(
            message.role.value,
            message.content,
            message.name.orEmpty(),
            message.reasoningContent.orEmpty()
        ).forEach { fragment ->
            total += countTextTokens(fragment)
        }

        // 每条消息附加固定开销。
        return total + 12
    }

    fun countTextTokens(text: String): Int {
        if (text.isEmpty()) return 0

        var charCount = 0
        var index = 0
        while (index < text.length) {
            val current = text[index]
            // A valid surrogate pair is one code point of four UTF-8 bytes. A lone surrogate
            // counts as three.
            if (current.isHighSurrogate() &&
                index + 1 < text.length &&
                text[index + 1].isLowSurrogate()
            ) {
                charCount += 4
                index += 2
            } else {
                charCount += when {
                    current.code <= 0x7F -> 1
                    current.code <= 0x7FF -> 2
                    else -> 3
                }
                index += 1
            }
        }

        // For example, "héllo" is 6 bytes and gives 2. Rounding happens per fragment.
        return ceil(charCount / 3.0).toInt()
    }
}
