/*
 * Immutable value pairing a prompt stage with red-dot sequence counters and a next-prompt time.
 */
package com.dx.show.app.data.repository

data class NotificationPermissionPromptPolicyState(
    val stage: PromptStage,
    val redDotSequence: Long,
    val requiredRedDotSequence: Long,
    val nextPromptAtMillis: Long
)
