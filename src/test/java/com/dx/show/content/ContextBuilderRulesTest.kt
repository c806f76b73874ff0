/*
 * Runs the conversation context builder with a tiny token budget, so that a ten-round chat already
 * forces a summary. Each test builds a synthetic conversation and passes it in with a prior
 * context state. It then checks the messages produced, the returned state or the budget error
 * thrown. The compression test chains two calls, feeding the first result's state into the second,
 * so the order of those calls matters.
 */
package com.dx.show.content

import app.pritarix.context.ContextBudgetException
import app.pritarix.context.ContextConfig
import app.pritarix.context.ConversationContextBuilder
import app.pritarix.context.PritaRixContextState
import app.pritarix.context.PritaRixConversationMessage
import com.dx.show.app.data.model.entities.PritaRixChatRole
import com.dx.show.app.data.model.entities.PritaRixMessageRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the smart-answer request context rests on: what is sent verbatim, summarized or refused. */
class ContextBuilderRulesTest {
    /**
     * The budgets are small, so ten rounds of the padded messages below are enough to force a
     * summary, while one round is sent unchanged.
     */
    private val config = ContextConfig(
        targetInputTokens = 200, compressionTriggerTokens = 300, serverHardLimitTokens = 400,
        emergencyInputTokens = 100, systemPromptTokens = 10, compressedContextTokens = 60,
        recentMessagesTokens = 100, currentMessageTokens = 50, maxOutputTokens = 100,
    )
    /**
     * A fixed clock makes every call see the same time, 1_000L.
     */
    private val builder = ConversationContextBuilder(config, clock = { 1_000L })

    /**
     * Every history message gets the same length: text("q1") is "q1 " plus 56 x's, 59 characters.
     * The space after the tag lets assertions tell q1 from q10.
     */
    private fun text(tag: String) = "$tag " + "x".repeat(56)

    /** [rounds] question/answer pairs (sequences 1, 2, 3...) followed by the current question. */
    private fun conversation(rounds: Int, current: String = "current question"): List<PritaRixConversationMessage> =
        (1..rounds).flatMap { round ->
            listOf(
                PritaRixConversationMessage(2L * round - 1, PritaRixMessageRequest(PritaRixChatRole.USER, text("q$round"))),
                PritaRixConversationMessage(2L * round, PritaRixMessageRequest(PritaRixChatRole.ASSISTANT, text("a$round"))),
            )
        } + PritaRixConversationMessage(2L * rounds + 1, PritaRixMessageRequest(PritaRixChatRole.USER, current))

    @Test fun aShortConversationIsSentAsItIs() {
        val result = builder.buildRegular(conversation(1), PritaRixContextState.EMPTY)
        assertEquals(listOf(text("q1"), text("a1"), "current question"), result.messages.map { it.content })
        assertFalse(result.state.isCompressionApplied)
    }

    @Test fun aLongConversationKeepsTheNewestRoundAndSummarizesTheOlderOnes() {
        val result = builder.buildRegular(conversation(10), PritaRixContextState.EMPTY)
        val summary = result.messages.first()
        assertEquals(PritaRixChatRole.SYSTEM to "local_compressed_context_v1", summary.role to summary.name)
        assertTrue(summary.content.contains("a9 ") && !summary.content.contains("q1 "))
        assertEquals(listOf(text("q10"), text("a10"), "current question"), result.messages.drop(1).map { it.content })
        // Sequence 18 is a9, the last answer of round 9. Rounds 1 to 9 are folded into the
        // summary, round 10 (sequences 19 and 20) stays verbatim, and this first summary has
        // version 1.
        assertEquals(18L to 1, result.state.compressedUntilSequence to result.state.version)

        // The next question goes on from the stored summary: the rounds it covers are not compressed again.
        val next = builder.buildRegular(
            conversation(11, current = "next question"),
            result.state,
        )
        // With eleven rounds the boundary moves to 20 (a10), and the version rises to 2 because
        // this call builds on the state of version 1.
        assertEquals(20L to 2, next.state.compressedUntilSequence to next.state.version)
        assertEquals(listOf(text("q11"), text("a11"), "next question"), next.messages.drop(1).map { it.content })
    }

    @Test fun aQuestionOverTheHardLimitOrNoQuestionIsRefused() {
        // Casting exceptionOrNull() makes the test fail if the call returns normally, since a null
        // result cannot be cast.
        val tooLarge = runCatching { builder.buildRegular(conversation(1, current = "y".repeat(1500)), PritaRixContextState.EMPTY) }
        assertEquals(ContextBudgetException.ErrorReason.CURRENT_MESSAGE_TOO_LARGE, (tooLarge.exceptionOrNull() as ContextBudgetException).reason)
        // Dropping the last message leaves the list ending on the assistant answer a1, with no
        // current question.
        val noQuestion = runCatching { builder.buildRegular(conversation(1).dropLast(1), PritaRixContextState.EMPTY) }
        assertEquals(ContextBudgetException.ErrorReason.CURRENT_MESSAGE_MISSING, (noQuestion.exceptionOrNull() as ContextBudgetException).reason)
    }
}
