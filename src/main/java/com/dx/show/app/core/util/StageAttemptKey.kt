/*
 * Value key for one attempt at a stage; equality uses both fields.
 */
package com.dx.show.app.core.util

data class StageAttemptKey(val stageId: String, val attemptId: Long) {
    override fun toString(): String = "StrangerChatSend(stageId=$stageId, attemptId=$attemptId)"
}
