package app.pritarix.context

/**
 * Thrown by ConversationContextBuilder when the question itself, or the fixed context around it,
 * cannot be sent within the token limits.
 */
class ContextBudgetException(
    val reason: ErrorReason,
    val requiredTokens: Int,
    val availableTokens: Int,
) : IllegalStateException("Smart Answer context: $reason (required $requiredTokens, available $availableTokens)") {

    enum class ErrorReason { CURRENT_MESSAGE_MISSING, CURRENT_MESSAGE_TOO_LARGE, FIXED_CONTEXT_TOO_LARGE }
}

/** The time source of the context builder (System::currentTimeMillis in the app). */
fun interface Clock {
    fun currentTimeMillis(): Long
}
