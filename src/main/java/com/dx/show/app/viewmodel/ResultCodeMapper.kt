/*
 * Maps send outcomes to localized UI text and result code strings to progress events.
 */
package com.dx.show.app.viewmodel

import app.resources.StringIds
import wechat.transfer.SendResult
import ui.UiText

/**
 * This is the public entry point, and the mapping lives in the private toUiText.
 */
fun SendResult.Outcome.toDisplayText(): UiText = toUiText()

/**
 * Only the two listed codes are recognized; null or any other code becomes PROGRESS_EVENT.
 */
fun parseProgressEvent(code: String?): ProgressEvent = when (code) {
    "600000" -> ProgressEvent.TOKEN_READY
    "600024" -> ProgressEvent.ENVIRONMENT_READY
    else -> ProgressEvent.PROGRESS_EVENT
}

private fun SendResult.Outcome.toUiText(): UiText = UiText(
    messageRes = when (this) {
        SendResult.Cancelled -> StringIds.cancelledMessage
        SendResult.Denied -> StringIds.deniedMessage
        SendResult.NotConfigured -> StringIds.notConfiguredMessage
        SendResult.NotInstalled -> StringIds.notInstalledMessage
        SendResult.Unsupported -> StringIds.unsupportedMessage
        SendResult.SendFailed -> StringIds.sendFailedMessage
        SendResult.TimedOut -> StringIds.timedOutMessage
        // InvalidResponse shares the generic failure message with Failed.
        SendResult.InvalidResponse,
        SendResult.Failed -> StringIds.failedMessage
    },
)
