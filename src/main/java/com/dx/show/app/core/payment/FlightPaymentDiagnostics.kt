/*
 * Writes one-line key=value log records for a single payment flow to CrashLogger, as warnings for
 * events and as errors carrying the exception for failures. Each instance fixes a random flow id,
 * a hashed order reference and a start time when it is created, so all of its records share them.
 */
package com.dx.show.app.core.payment

import android.os.SystemClock
import app.logging.CrashLogger
import java.security.MessageDigest
import java.util.UUID

internal class FlightPaymentDiagnostics(
    orderId: String,
    private val method: String
) {
    val flowId: String = UUID.randomUUID().toString()
    /**
     * The raw order id is never stored here; only its shortened hash reaches the log.
     */
    private val orderRef: String = anonymousOrderRef(orderId)
    /**
     * elapsedRealtime is monotonic, so elapsedMs is not affected by changes to the wall clock.
     */
    private val startedAt: Long = SystemClock.elapsedRealtime()

    fun event(name: String, vararg fields: Pair<String, Any?>) {
        CrashLogger.warn(TAG, format(name, fields))
    }

    fun failure(name: String, error: Exception, vararg fields: Pair<String, Any?>) {
        CrashLogger.error(TAG, format(name, fields), error)
    }

    private fun format(name: String, fields: Array<out Pair<String, Any?>>): String {
        return buildString {
            append("flow=").append(flowId)
            append(" orderRef=").append(orderRef)
            append(" method=").append(method)
            append(" event=").append(name)
            append(" elapsedMs=").append(SystemClock.elapsedRealtime() - startedAt)
            // Extra fields follow the fixed ones in call order, and a null value prints as "null".
            fields.forEach { (key, value) ->
                append(' ').append(key).append('=').append(value)
            }
        }
    }

    companion object {
        internal const val TAG = "FlightPayment"

        // Hex of the first 8 bytes of the SHA-256 of the trimmed order id.
        internal fun anonymousOrderRef(orderId: String): String {
            // Blank ids give "none" instead of a hash, and trimming means " A1 " and "A1" get the
            // same reference.
            if (orderId.isBlank()) return "none"
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(orderId.trim().toByteArray(Charsets.UTF_8))
            // Eight bytes become 16 lowercase hex characters; negative bytes format as unsigned,
            // so -1 gives "ff".
            return digest.take(8).joinToString("") { byte -> "%02x".format(byte) }
        }

        // Only a four-digit ASCII status code is passed through.
        internal fun alipayResultCode(result: Map<String, String>?): String {
            // A missing map or key also gives "unknown"; for example "9000" passes, while "900"
            // and "90a0" do not.
            return result?.get("resultStatus")?.takeIf { it.length == 4 && it.all { c -> c in '0'..'9' } }
                ?: "unknown"
        }
    }
}
