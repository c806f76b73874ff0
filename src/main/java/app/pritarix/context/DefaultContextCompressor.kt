package app.pritarix.context

import com.dx.show.app.data.model.entities.PritaRixChatRole
import com.dx.show.app.data.model.entities.PritaRixMessageRequest

/**
 * The local rolling summary: the previous summary followed by one line per compressed message
 * ("用户：…" / "助手：…"). When that is over the budget the oldest text goes first, so the summary
 * keeps the newest exchanges. The budget covers the whole summary message as the builder sends it
 * (a system message with a short name).
 */
class DefaultContextCompressor(
    private val tokenEstimator: MessageTokenEstimator,
) : ContextSummarizer {

    override fun summarize(
        existingContext: String,
        messages: List<PritaRixConversationMessage>,
        maxTokens: Int,
    ): String {
        val lines = buildList {
            existingContext.trim().takeIf { it.isNotEmpty() }?.let { add(it) }
            messages.forEach { stored ->
                val who = if (stored.message.role == PritaRixChatRole.USER) "用户" else "助手"
                add("$who：${stored.message.content.trim()}")
            }
        }
        var text = lines.joinToString("\n")
        while (text.isNotEmpty() && estimate(text) > maxTokens) {
            val cut = text.indexOf('\n')
            // Drops the oldest line; a single line left over the budget loses its oldest characters.
            text = if (cut >= 0) text.substring(cut + 1) else text.substring(maxOf(1, text.length / 8))
        }
        return text
    }

    private fun estimate(text: String): Int =
        tokenEstimator.estimateTokens(PritaRixMessageRequest(PritaRixChatRole.SYSTEM, text, name = NAME_ALLOWANCE))

    private companion object {
        /** Stands for the summary message's name, which the estimate counts. */
        const val NAME_ALLOWANCE = "local_compressed_context_name"
    }
}
