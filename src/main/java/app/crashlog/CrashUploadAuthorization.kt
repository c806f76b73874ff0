/*
 * Holds an authorization value and optional ids, and hides all of them in toString.
 */
package app.crashlog

class CrashUploadAuthorization(
    val value: String,
    val deviceId: String?,
    val userId: String?
) {
    override fun toString(): String = "CrashUploadAuthorization([REDACTED])"
}
