/*
 * Declares one call that takes existing context text, messages and a token limit and returns a
 * string.
 */
package app.pritarix.context

interface ContextSummarizer {
    fun summarize(
        existingContext: String,
        messages: List<PritaRixConversationMessage>,
        maxTokens: Int
    ): String
}
