/*
 * Bundles a compressed context string, the sequence it extends to, token estimates, message and
 * round counts and mode flags into one immutable value, with a default for every field.
 */
package app.pritarix.context

data class PritaRixContextState(
    val compressedContext: String = "",
    val compressedUntilSequence: Long = 0L,
    val version: Int = 0,
    val compressedTokens: Int = 0,
    val updatedAtEpochMillis: Long = 0L,
    val inputTokenBudget: Int = 0,
    val estimatedInputTokens: Int = 0,
    val fullConversationEstimatedTokens: Int = 0,
    val totalMessageCount: Int = 0,
    val includedMessageCount: Int = 0,
    val droppedMessageCount: Int = 0,
    val includedRoundCount: Int = 0,
    val firstIncludedMessageSequence: Long? = null,
    val isCompressionApplied: Boolean = false,
    val isEmergencyRebuild: Boolean = false,
    val isLargeInputMode: Boolean = false,
    val currentMessageEstimatedTokens: Int = 0
) {
    companion object {
        /**
         * Shared all-defaults instance: empty context text, zero counts, false flags and no first
         * included sequence.
         */
        val EMPTY = PritaRixContextState()
    }
}
