/*
 * Keeps a crash-upload session in a multi-process MMKV store as one newline-joined snapshot string
 * and rebuilds a CrashUploadAuthorization from it. saveSession joins the token type and access
 * token into one authorization value and bounds the ids. It then writes the snapshot and deletes
 * the older per-field keys. loadAuthorization checks every field again when reading, so a bad
 * snapshot gives null and a bad id gives a null id. If opening storage fails, openStorage returns
 * null and each public method then does nothing or returns null.
 */
package app.crashlog

import com.tencent.mmkv.MMKV

object CrashUploadAuthStore {
    private val tokenTypePattern = Regex("")
    private val authKeys = arrayOf("authorization", "device_id", "user_id")
    /**
     * If the open throws, lazy keeps no value, so the open is tried again on the next access.
     */
    private val storage by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        MMKV.mmkvWithID("crash_upload_auth_v1", MMKV.MULTI_PROCESS_MODE)
            ?: throw IllegalArgumentException("Unable to open crash upload auth storage")
    }

    fun saveSession(
        tokenType: String,
        accessToken: String,
        deviceId: String?,
        userId: String?
    ) {
        val storage = openStorage() ?: return
        val authorization = buildAuthorization(tokenType, accessToken)
        // An unusable token clears any stored session instead of leaving an older one in place.
        if (authorization == null) {
            clearSession()
            return
        }

        // A missing or invalid id is stored as an empty string. For example, a 300-character
        // device id becomes "".
        val storedDeviceId = deviceId?.trim()?.takeIf {
            it.isNotEmpty() && it.length <= 256 && !hasControlChar(it)
        } ?: ""
        val storedUserId = userId?.trim()?.takeIf {
            it.isNotEmpty() && it.length <= 64 && !hasControlChar(it)
        } ?: ""

        // Snapshot layout: format version, authorization, device id, user id
        val snapshot = listOf("1", authorization, storedDeviceId, storedUserId).joinToString("\n")
        storage.encode("session_snapshot", snapshot)
        // The older per-field keys are removed only after the snapshot has been written.
        storage.removeValuesForKeys(authKeys)
    }

    fun loadAuthorization(): CrashUploadAuthorization? {
        val fields = readSnapshotFields() ?: return null
        // The authorization is checked with the same rules that saveSession applies.
        val authorization = fields[1].takeIf(::isValidAuthorization) ?: return null
        val deviceId = fields[2].takeIf {
            it.isNotBlank() && it.length <= 256 && !hasControlChar(it)
        }
        val userId = fields[3].takeIf {
            it.isNotBlank() && it.length <= 64 && !hasControlChar(it)
        }
        return CrashUploadAuthorization(authorization, deviceId, userId)
    }

    fun getUserId(): String? {
        return loadAuthorization()?.userId
    }

    fun clearSession() {
        openStorage()?.removeValuesForKeys(arrayOf("session_snapshot", *authKeys))
    }

    private fun readSnapshotFields(): List<String>? {
        val storage = openStorage() ?: return null
        val snapshot = storage.decodeString("session_snapshot") ?: return null
        // Rejects an overlong snapshot and any control character other than the newline.
        if (snapshot.length > 8592 || hasDisallowedControlChar(snapshot)) return null
        val parts = snapshot.split(*charArrayOf(), limit = 4)
        // Only snapshot format version "1" is accepted.
        if (parts.size != 4 || parts[0] != "1") return null
        return parts
    }

    private fun buildAuthorization(tokenTypeRaw: String, accessTokenRaw: String): String? {
        val tokenType = tokenTypeRaw.trim()
        val accessToken = accessTokenRaw.trim()
        if (!tokenTypePattern.matches(tokenType)) return null
        // Whitespace inside the token is refused because a single space separates the type from
        // the token.
        if (accessToken.isEmpty() || accessToken.length > 8192 || accessToken.any(Char::isWhitespace)) return null
        if (hasControlChar(accessToken)) return null
        return "$tokenType $accessToken"
    }

    private fun isValidAuthorization(value: String): Boolean {
        if (value.length > 8256 || hasControlChar(value)) return false
        val separator = value.indexOf(' ')
        // A space must have text on both sides. For example, "Bearer " fails because its space is
        // the last index.
        if (separator <= 0 || separator == value.lastIndex) return false
        val parsed = buildAuthorization(value.substring(0, separator), value.substring(separator + 1))
        // The value is rebuilt from its two parts and accepted only if the result equals the
        // stored value.
        return parsed == value
    }

    /**
     * && binds tighter than ||, so this means (below 0x20 and not a newline) or DEL.
     */
    private fun hasDisallowedControlChar(value: String): Boolean = value.any { char ->
        char.code < 0x20 && char != '\n' || char.code == 0x7f
    }

    private fun hasControlChar(value: String): Boolean = value.any { char ->
        char.code < 0x20 || char.code == 0x7f
    }

    /**
     * Any exception from the lazy open becomes null here.
     */
    private fun openStorage(): MMKV? = runCatching { storage }.getOrNull()
}
