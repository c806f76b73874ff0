/*
 * A notification-permission prompt policy as a state machine: nextOpportunity maps the current
 * stage to the prompt allowed now, and advance returns the state after that prompt is used. Stages
 * move INITIAL to WAITING_FOR_RED_DOT to COOLDOWN, which repeats after each settings guide;
 * neither function sets COMPLETED.
 */
package com.dx.show.app.data.repository

fun advance(
    state: NotificationPermissionPromptPolicyState,
    opportunity: NotificationOpportunity,
    nowMillis: Long
): NotificationPermissionPromptPolicyState {
    return when (opportunity) {
        NotificationOpportunity.INITIAL_REQUEST -> {
            state.copy(
                stage = PromptStage.WAITING_FOR_RED_DOT,
                requiredRedDotSequence = if (state.redDotSequence == Long.MAX_VALUE) {
                    Long.MAX_VALUE
                } else {
                    state.redDotSequence + 1L
                }
            )
        }

        NotificationOpportunity.RED_DOT_REQUEST,
        NotificationOpportunity.SETTINGS_GUIDE -> {
            // Wait four hours before the next prompt.
            state.copy(
                stage = PromptStage.COOLDOWN,
                nextPromptAtMillis = nowMillis + 14400000L
            )
        }

        NotificationOpportunity.NONE -> state
    }
}

fun nextOpportunity(
    state: NotificationPermissionPromptPolicyState,
    loginSessionReady: Boolean,
    nowMillis: Long
): NotificationOpportunity {
    return when (state.stage) {
        PromptStage.INITIAL -> {
            if (loginSessionReady) {
                NotificationOpportunity.INITIAL_REQUEST
            } else {
                NotificationOpportunity.NONE
            }
        }

        PromptStage.WAITING_FOR_RED_DOT -> {
            // Example: a sequence of 5 at the initial request makes the requirement 6, so this
            // fires once the sequence reaches 6.
            if (state.redDotSequence >= state.requiredRedDotSequence) {
                NotificationOpportunity.RED_DOT_REQUEST
            } else {
                NotificationOpportunity.NONE
            }
        }

        PromptStage.COOLDOWN -> {
            if (nowMillis >= state.nextPromptAtMillis) {
                NotificationOpportunity.SETTINGS_GUIDE
            } else {
                NotificationOpportunity.NONE
            }
        }

        PromptStage.COMPLETED -> NotificationOpportunity.NONE
    }
}
