package auth

import android.content.Context
import com.dx.show.R

/** Turns a failed carrier one-tap token result into the message shown to the user. */
object AuthMessageFormatter {
    fun format(
        context: Context,
        code: String?,
        msg: String?,
        vendorName: String?,
        carrierFailedResultData: String?,
    ): String {
        // The SDK message wins; the carrier's raw failure data is the fallback, then the code.
        val reason = msg?.takeIf { it.isNotBlank() }
            ?: carrierFailedResultData?.takeIf { it.isNotBlank() }
            ?: code.orEmpty()
        val carrier = vendorName?.takeIf { it.isNotBlank() }?.let { "[$it] " }.orEmpty()
        return context.getString(R.string.one_tap_auth_failed, carrier + reason)
    }
}
