/*
 * Holds the token budgets for building context, checked when an instance is built so that a bad
 * combination throws.
 */
package app.pritarix.context

data class ContextConfig(
    val targetInputTokens: Int = 16000,
    val compressionTriggerTokens: Int = 24000,
    val serverHardLimitTokens: Int = 32000,
    val emergencyInputTokens: Int = 12000,
    private val systemPromptTokens: Int = 2000,
    val compressedContextTokens: Int = 4000,
    val recentMessagesTokens: Int = 8000,
    val currentMessageTokens: Int = 2000,
    val maxOutputTokens: Int = 8000
) {
    /**
     * Each require throws IllegalArgumentException on failure. The checks demand strictly rising
     * thresholds, as in the defaults 16000 < 24000 < 32000. Each part budget must lie in
     * 1..targetInputTokens.
     */
    init {
        require(targetInputTokens > 0)
        require(compressionTriggerTokens > targetInputTokens)
        require(serverHardLimitTokens > compressionTriggerTokens)
        require(emergencyInputTokens in 1..targetInputTokens)
        require(systemPromptTokens in 1..targetInputTokens)
        require(compressedContextTokens in 1..targetInputTokens)
        require(recentMessagesTokens in 1..targetInputTokens)
        require(currentMessageTokens in 1..targetInputTokens)
        require(maxOutputTokens > 0)
    }
}
