/*
 * Turns a numeric code and optional raw text into display text, preferring the raw text unless
 * ErrorResourceMapper hides it or it fails the sensitivity screen.
 */
package app.error

import app.init.ApplicationHolder
import app.resources.StringIds as CommonStrings

object ErrorMessageResolver {
    fun resolveMessage(code: Int, rawMessage: String?): String {
        val messageResId = ErrorResourceMapper.resolveStringRes(code, rawMessage) ?: CommonStrings.requestFailed
        // If reading from the application fails, the text comes from the built-in table instead.
        val mappedMessage = runCatching {
            ApplicationHolder.getApplication().getString(messageResId)
        }.getOrElse {
            ErrorTextUtils.lookupMessage(messageResId)
        }
        val messageForDisplay = if (ErrorResourceMapper.shouldHideRawMessage(code, rawMessage)) null else rawMessage
        return ErrorTextUtils.pickMessage(messageForDisplay, mappedMessage)
    }
}
