/*
 * Turns stored conversation messages into a request message list whose estimated token count fits
 * a budget, and keeps a rolling summary of older exchanges between calls. buildContext trims the
 * messages and checks the final user message against hard limits. It then groups earlier
 * user/assistant pairs into rounds and picks one of two paths. The first keeps the newest rounds
 * that fit. The second folds older rounds into a summary through the ContextSummarizer and keeps
 * the newest rounds beside it. assembleResult orders the request, checks its estimate against the
 * budget and returns it with a new PritaRixContextState. That state's compressedUntilSequence and
 * summary text are fed back on the next call.
 */
package app.pritarix.context

import com.dx.show.app.data.model.entities.PritaRixChatRole
import com.dx.show.app.data.model.entities.PritaRixMessageRequest

/**
 * Builds a Smart Answer request context that fits the configured token budgets.
 */
class ConversationContextBuilder(
  val config: ContextConfig = ContextConfig(),
  private val tokenEstimator: MessageTokenEstimator = PritaRixMessageTokenEstimator,
  private val contextCompressor: ContextSummarizer =
    DefaultContextCompressor(tokenEstimator),
  private val clock: Clock = Clock(System::currentTimeMillis),
) {
  /** Performs the full normalization, compression and rolling-summary update pipeline. */
  fun buildContext(
    messages: List<PritaRixConversationMessage>,
    previousState: PritaRixContextState,
    isEmergencyRebuild: Boolean,
  ): ContextBuildResult {
    // Trims content, name and reasoning content. Messages with empty content after trimming are
    // removed here, so they count toward no total, including droppedMessageCount.
    val normalizedMessages =
      messages.mapNotNull { stored ->
        normalizeMessage(stored.message)?.let { normalized ->
          stored.copy(message = normalized)
        }
      }
    // The last remaining message must be a USER message. An empty list, or one whose messages are
    // all blank, also fails with CURRENT_MESSAGE_MISSING.
    val currentUserMessage =
      normalizedMessages.lastOrNull()?.takeIf { it.message.role == PritaRixChatRole.USER }
        ?: throw ContextBudgetException(
          reason = ContextBudgetException.ErrorReason.CURRENT_MESSAGE_MISSING,
          requiredTokens = 0,
          availableTokens = config.targetInputTokens,
        )
    val currentMessageTokens = currentUserMessage.estimateTokens()
    // A current message above the server hard limit cannot fit under any budget, so the build
    // fails before any round selection.
    if (currentMessageTokens > config.serverHardLimitTokens) {
      throw ContextBudgetException(
        requiredTokens = currentMessageTokens,
        availableTokens = config.serverHardLimitTokens,
        reason = ContextBudgetException.ErrorReason.CURRENT_MESSAGE_TOO_LARGE,
      )
    }
    // Large input mode forces the incremental path below, even when the full conversation is under
    // the compression trigger.
    val isLargeInputMode = currentMessageTokens > config.currentMessageTokens

    val systemMessages = normalizedMessages.filter { it.message.role == PritaRixChatRole.SYSTEM }
    // System messages plus the current user message are always sent. The same +4 is added to every
    // whole-request estimate in this class, so fixed, full and after-build totals compare on equal
    // terms.
    val fixedTokens = systemMessages.plus(currentUserMessage).sumOf { it.estimateTokens() } + 4
    val fullEstimatedTokens =
      normalizedMessages.sumOf { it.estimateTokens() } + 4
    // Rounds come only from non-system messages whose sequence is lower than the current message's
    // sequence.
    val eligibleRounds =
      groupIntoRounds(
        normalizedMessages.filter { stored ->
          stored.sequence < currentUserMessage.sequence &&
            stored.message.role != PritaRixChatRole.SYSTEM
        }
      )
    // A stored state is kept only if it does not claim coverage beyond the newest eligible round.
    // For example, a state compressed until 40 is reset to EMPTY when the last eligible assistant
    // reply is 30. With no rounds at all, only a state at 0 or below passes.
    val previousStateIsUsable =
      previousState.compressedUntilSequence <= (eligibleRounds.lastOrNull()?.assistant?.sequence ?: 0L)
    val selectedPreviousState =
      if (previousStateIsUsable) previousState else PritaRixContextState.EMPTY
    // Compression runs for an emergency rebuild, large input, an existing summary position above
    // 0, or a full estimate at or above the trigger. Otherwise the uncompressed path is used.
    val incrementalNeeded =
      isEmergencyRebuild ||
        isLargeInputMode ||
        selectedPreviousState.compressedUntilSequence > 0 ||
        fullEstimatedTokens >= config.compressionTriggerTokens
    // Both paths get the budget raised to at least fixedTokens. For example, a budget of 8000 with
    // fixed 9000 becomes 9000, leaving 0 for history.
    val selectedBudget = if (isEmergencyRebuild) config.emergencyInputTokens else config.targetInputTokens
    if (fixedTokens > config.serverHardLimitTokens) {
      throw ContextBudgetException(
        reason = ContextBudgetException.ErrorReason.FIXED_CONTEXT_TOO_LARGE,
        requiredTokens = fixedTokens,
        availableTokens = config.serverHardLimitTokens,
      )
    }
    return if (incrementalNeeded) {
      buildIncremental(
        normalizedMessages = normalizedMessages,
        systemMessages = systemMessages,
        currentUser = currentUserMessage,
        eligibleRounds = eligibleRounds,
        previousState = selectedPreviousState,
        inputTokenBudget = selectedBudget.coerceAtLeast(fixedTokens),
        fixedTokens = fixedTokens,
        estimatedTokensBeforeBuild = fullEstimatedTokens,
        isEmergencyRebuild = isEmergencyRebuild,
        isLargeInputMode = isLargeInputMode,
        currentMessageEstimatedTokens = currentMessageTokens,
      )
    } else {
      buildWithoutCompression(
        normalizedMessages = normalizedMessages,
        systemMessages = systemMessages,
        currentUser = currentUserMessage,
        eligibleRounds = eligibleRounds,
        previousState = selectedPreviousState,
        inputTokenBudget = selectedBudget.coerceAtLeast(fixedTokens),
        fixedTokens = fixedTokens,
        estimatedTokensBeforeBuild = fullEstimatedTokens,
        isEmergencyRebuild = isEmergencyRebuild,
        isLargeInputMode = isLargeInputMode,
        currentMessageEstimatedTokens = currentMessageTokens,
      )
    }
  }

  /** Builds the regular request context using the normal target-token budget. */
  fun buildRegular(
    messages: List<PritaRixConversationMessage>,
    previousState: PritaRixContextState,
  ): ContextBuildResult = buildContext(messages, previousState, isEmergencyRebuild = false)

  /** Rebuilds the request context using the stricter emergency-token budget. */
  fun rebuildEmergency(
    messages: List<PritaRixConversationMessage>,
    previousState: PritaRixContextState,
  ): ContextBuildResult = buildContext(messages, previousState, isEmergencyRebuild = true)

  /**
   * Reached only when the selected state's compressedUntilSequence is 0 or less. Rounds older than
   * the kept suffix are simply left out. No summary message is sent, and the previous state's
   * summary, position, version and timestamp pass through unchanged.
   */
  private fun buildWithoutCompression(
    normalizedMessages: List<PritaRixConversationMessage>,
    systemMessages: List<PritaRixConversationMessage>,
    currentUser: PritaRixConversationMessage,
    eligibleRounds: List<MessageRound>,
    previousState: PritaRixContextState,
    inputTokenBudget: Int,
    fixedTokens: Int,
    estimatedTokensBeforeBuild: Int,
    isEmergencyRebuild: Boolean,
    isLargeInputMode: Boolean,
    currentMessageEstimatedTokens: Int,
  ): ContextBuildResult {
    val recentBudget = minOf(
      config.recentMessagesTokens,
      inputTokenBudget - fixedTokens,
    )
    val selectedRounds = selectRecentRounds(eligibleRounds, recentBudget)
    return assembleResult(
      normalizedMessages = normalizedMessages,
      systemMessages = systemMessages,
      selectedRounds = selectedRounds,
      currentUser = currentUser,
      runtimeCompressedContext = "",
      stateCompressedContext = previousState.compressedContext,
      compressedUntilSequence = previousState.compressedUntilSequence,
      version = previousState.version,
      updatedAtEpochMillis = previousState.updatedAtEpochMillis,
      inputTokenBudget = inputTokenBudget,
      estimatedTokensBeforeBuild = estimatedTokensBeforeBuild,
      isEmergencyRebuild = isEmergencyRebuild,
      isLargeInputMode = isLargeInputMode,
      currentMessageEstimatedTokens = currentMessageEstimatedTokens,
    )
  }

  private fun buildIncremental(
    normalizedMessages: List<PritaRixConversationMessage>,
    systemMessages: List<PritaRixConversationMessage>,
    currentUser: PritaRixConversationMessage,
    eligibleRounds: List<MessageRound>,
    previousState: PritaRixContextState,
    inputTokenBudget: Int,
    fixedTokens: Int,
    estimatedTokensBeforeBuild: Int,
    isEmergencyRebuild: Boolean,
    isLargeInputMode: Boolean,
    currentMessageEstimatedTokens: Int,
  ): ContextBuildResult {
    // The summary takes the first share of what remains after the fixed part, and recent rounds
    // get the rest. For example, budget 12000, fixed 2000, summary cap 3000 and recent cap 6000
    // give 3000 and 6000. With only 2500 remaining, the summary gets 2500 and recent rounds get 0.
    val summaryBudget = minOf(
      config.compressedContextTokens,
      inputTokenBudget - fixedTokens,
    )
    val recentBudget = minOf(
      config.recentMessagesTokens,
      (inputTokenBudget - fixedTokens - summaryBudget).coerceAtLeast(0),
    )
    // Rounds whose assistant reply is at or below compressedUntilSequence are already in the
    // summary and are neither resent nor summarized again.
    val compressionCandidateRounds =
      eligibleRounds.filter { it.assistant.sequence > previousState.compressedUntilSequence }
    val selectedRounds = selectRecentRounds(compressionCandidateRounds, recentBudget)
    // selectRecentRounds returns a contiguous newest suffix, so taking the size difference yields
    // exactly the older prefix. For example, with 5 candidates and 2 kept, the first 3 are
    // compressed.
    val roundsToCompress = compressionCandidateRounds.take(
      compressionCandidateRounds.size - selectedRounds.size
    )
    val messagesToCompress = roundsToCompress.flatMap(MessageRound::messages)
    // The summarizer is called whenever there is new material or an existing summary to carry
    // forward. With neither, no summary message is built.
    val rollingSummary =
      if (messagesToCompress.isNotEmpty() || previousState.compressedContext.isNotBlank()) {
        contextCompressor.summarize(
          existingContext = previousState.compressedContext,
          messages = messagesToCompress,
          maxTokens = summaryBudget,
        )
      } else {
        ""
      }
    // If rounds were due for compression but the summarizer returned blank text, the position does
    // not advance. Those rounds stay candidates next time, although they are still left out of
    // this request.
    val safeSummaryCoveredMessages =
      messagesToCompress.isEmpty() || rollingSummary.isNotBlank()
    val stateCompressedUntil =
      if (safeSummaryCoveredMessages) {
        roundsToCompress.lastOrNull()?.assistant?.sequence ?: previousState.compressedUntilSequence
      } else {
        previousState.compressedUntilSequence
      }
    // A blank result keeps the earlier text in the state. The request itself uses rollingSummary,
    // so in that case it carries no summary message.
    val stateCompressedContext =
      if (rollingSummary.isNotBlank()) rollingSummary else previousState.compressedContext
    // The version rises by exactly one, and the timestamp is refreshed from the clock, only when
    // the position or the text changed.
    val stateChanged =
      stateCompressedUntil != previousState.compressedUntilSequence ||
          stateCompressedContext != previousState.compressedContext
    return assembleResult(
      normalizedMessages = normalizedMessages,
      systemMessages = systemMessages,
      selectedRounds = selectedRounds,
      currentUser = currentUser,
      runtimeCompressedContext = rollingSummary,
      stateCompressedContext = stateCompressedContext,
      compressedUntilSequence = stateCompressedUntil,
      version = previousState.version + if (stateChanged) 1 else 0,
      updatedAtEpochMillis =
        if (stateChanged) clock.currentTimeMillis() else previousState.updatedAtEpochMillis,
      inputTokenBudget = inputTokenBudget,
      estimatedTokensBeforeBuild = estimatedTokensBeforeBuild,
      isEmergencyRebuild = isEmergencyRebuild,
      isLargeInputMode = isLargeInputMode,
      currentMessageEstimatedTokens = currentMessageEstimatedTokens,
    )
  }

  private fun assembleResult(
    normalizedMessages: List<PritaRixConversationMessage>,
    systemMessages: List<PritaRixConversationMessage>,
    selectedRounds: List<MessageRound>,
    currentUser: PritaRixConversationMessage,
    runtimeCompressedContext: String,
    stateCompressedContext: String,
    compressedUntilSequence: Long,
    version: Int,
    updatedAtEpochMillis: Long,
    inputTokenBudget: Int,
    estimatedTokensBeforeBuild: Int,
    isEmergencyRebuild: Boolean,
    isLargeInputMode: Boolean,
    currentMessageEstimatedTokens: Int,
  ): ContextBuildResult {
    val selectedMessages = selectedRounds.flatMap(MessageRound::messages)
    val compressedContextMessage =
      runtimeCompressedContext.takeIf { it.isNotBlank() }?.let(::createCompressedContextMessage)
    // The order is system messages, then the summary, then kept rounds oldest first, then the
    // current user message.
    val requestMessages =
      buildList {
        addAll(systemMessages)
        compressedContextMessage?.let { add(it) }
        addAll(selectedMessages)
        add(currentUser)
      }.map { it.message }
    // The summary message is not measured before this point, so the check relies on the summarizer
    // keeping to maxTokens. Exceeding the budget throws IllegalStateException.
    val estimatedTokensAfterBuild = requestMessages.sumOf { tokenEstimator.estimateTokens(it) } + 4
    check(estimatedTokensAfterBuild <= inputTokenBudget) {
      "Built Smart Answer context exceeds configured token budget"
    }

    // The summary message's sequence is never added here. Messages folded into the summary, or
    // left out, therefore count as dropped.
    val retainedSequences =
      buildSet {
        systemMessages.forEach { add(it.sequence) }
        selectedMessages.forEach { add(it.sequence) }
        add(currentUser.sequence)
      }
    // Measured on the summary wrapped as a named system message, so the figure includes whatever
    // the estimator charges beyond the bare text.
    val compressedTokens =
      stateCompressedContext.takeIf(String::isNotBlank)
        ?.let(::createCompressedContextMessage)
        ?.let { it.estimateTokens() }
        ?: 0
    val droppedMessageCount = normalizedMessages.count { it.sequence !in retainedSequences }
    return ContextBuildResult(
      messages = requestMessages,
      state =
        PritaRixContextState(
          compressedContext = stateCompressedContext,
          compressedUntilSequence = compressedUntilSequence,
          version = version,
          compressedTokens = compressedTokens,
          updatedAtEpochMillis = updatedAtEpochMillis,
          inputTokenBudget = inputTokenBudget,
          fullConversationEstimatedTokens = estimatedTokensBeforeBuild,
          estimatedInputTokens = estimatedTokensAfterBuild,
          totalMessageCount = normalizedMessages.size,
          includedMessageCount = requestMessages.size,
          droppedMessageCount = droppedMessageCount,
          includedRoundCount = selectedRounds.size,
          firstIncludedMessageSequence =
            selectedMessages.firstOrNull()?.sequence ?: currentUser.sequence,
          isCompressionApplied = compressedContextMessage != null,
          isEmergencyRebuild = isEmergencyRebuild,
          isLargeInputMode = isLargeInputMode,
          currentMessageEstimatedTokens = currentMessageEstimatedTokens,
        ),
    )
  }

  /**
   * Returns null when the content is empty after trimming. Blank name or reasoning content becomes
   * null rather than an empty string.
   */
  private fun normalizeMessage(message: PritaRixMessageRequest): PritaRixMessageRequest? {
    val normalizedContent = message.content.trim()
    if (normalizedContent.isEmpty()) {
      return null
    }
    return message.copy(
      content = normalizedContent,
      name = message.name?.trim()?.takeIf(String::isNotEmpty),
      reasoningContent = message.reasoningContent?.trim()?.takeIf(String::isNotEmpty),
    )
  }

  /**
   * A USER followed by an ASSISTANT forms a round. A newer USER replaces an unanswered one, so for
   * U1, U2, A1 only the round (U2, A1) exists and U1 is excluded. An ASSISTANT with no pending
   * user is skipped, and a trailing unanswered USER never forms a round.
   */
  private fun groupIntoRounds(
    messages: List<PritaRixConversationMessage>,
  ): List<MessageRound> {
    val rounds = mutableListOf<MessageRound>()
    var pendingUser: PritaRixConversationMessage? = null
    for (message in messages) {
      when (message.message.role) {
        PritaRixChatRole.USER -> pendingUser = message

        PritaRixChatRole.ASSISTANT -> {
          val user = pendingUser ?: continue
          rounds += MessageRound(user = user, assistant = message)
          pendingUser = null
        }

        PritaRixChatRole.SYSTEM -> Unit
      }
    }
    return rounds
  }

  /**
   * Walks from the newest round and stops at the first one that would exceed the budget, never
   * skipping ahead to smaller older rounds. For example, with a budget of 100 and rounds of 30, 80
   * and 40 tokens (oldest first), only the 40-token round is kept, because adding the 80 reaches
   * 120. A budget of 0 or less returns nothing.
   */
  private fun selectRecentRounds(
    rounds: List<MessageRound>,
    tokenBudget: Int,
  ): List<MessageRound> {
    if (tokenBudget <= 0) return emptyList()
    var currentTokens = 0
    val reversedRounds = mutableListOf<MessageRound>()
    for (round in rounds.asReversed()) {
      val roundTokens = round.messages.sumOf { it.estimateTokens() }
      currentTokens += roundTokens
      if (currentTokens > tokenBudget) break
      reversedRounds += round
    }
    return reversedRounds.asReversed()
  }

  /**
   * Wraps the summary as a SYSTEM message carrying the summary name. Its sequence is
   * Long.MAX_VALUE, and only its message part reaches the request.
   */
  private fun createCompressedContextMessage(content: String): PritaRixConversationMessage =
    PritaRixConversationMessage(
      sequence = Long.MAX_VALUE,
      message = PritaRixMessageRequest(
        role = PritaRixChatRole.SYSTEM,
        content = content,
        name = CONTEXT_SUMMARY_MESSAGE_NAME,
      ),
    )

  private fun PritaRixConversationMessage.estimateTokens(): Int =
    tokenEstimator.estimateTokens(message)

  /** Represents one complete user-assistant exchange kept or compressed as a unit. */
  private data class MessageRound(
    val user: PritaRixConversationMessage,
    val assistant: PritaRixConversationMessage,
  ) {
    // User first, then assistant, so flattening rounds preserves conversation order.
    val messages: List<PritaRixConversationMessage>
      get() = listOf(user, assistant)
  }

  companion object {
    /**
     * Name attached to the summary message, which separates it from the stored system messages in
     * the request.
     */
    private const val CONTEXT_SUMMARY_MESSAGE_NAME = "local_compressed_context_v1"
  }
}
