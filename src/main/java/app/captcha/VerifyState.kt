/*
 * Outcomes of a verification step: a challenge with its image, sent, or cancelled.
 */
package app.captcha

import android.graphics.Bitmap

sealed class VerifyState {
    data class SystemChallengeRequired(val key: String, val image: Bitmap) : VerifyState()
    data object Sent : VerifyState()
    data object Cancelled : VerifyState()
}
